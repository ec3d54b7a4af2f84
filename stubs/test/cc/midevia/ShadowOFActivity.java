// Stand-in for the game's native library under Robolectric: OFActivity's native methods, backed
// by the game's six local unlock flags and a count of Back presses.
package cc.midevia;

import android.util.Log;

import com.zalvono.superhexagon.humble.OFActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(OFActivity.class)
public class ShadowOFActivity extends ShadowActivity {
	private static final boolean[] unlocked = new boolean[6];
	private static int backPresses = 0;

	@Implementation
	protected static boolean getUnlockState(int mode) {
		return unlocked[mode];
	}

	@Implementation
	protected static void restoreAchievements(int point, int line, int triangle, int square, int pentagon, int hexagon) {
		int[] states = {point, line, triangle, square, pentagon, hexagon};
		for (int i = 0; i < states.length; i++) {
			unlocked[i] = states[i] == 1;
		}
	}

	@Implementation
	protected static void pressBack() {
		backPresses++;
		Log.i("NativeGame", "pressBack " + backPresses);
	}

	public static int getBackPresses() {
		return backPresses;
	}

	/** Robolectric runs no resetter of a shadow that only a config names: tests call this. */
	public static void reset() {
		java.util.Arrays.fill(unlocked, false);
		backPresses = 0;
	}
}
