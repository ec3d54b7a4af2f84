/*
 * Drives OFActivity under Robolectric against the stubbed engine, game-services and native code,
 * checking the immersive window, the first-launch sign-in prompt and Back handling. It also checks
 * that scores, achievements and their screens reach the GamesClient only when signed in. Each test
 * builds fresh activities through start, which seeds the first-launch preference first, and
 * signedIn adds the stub's sign-in on top. Native state lives in ShadowOFActivity's static fields,
 * so it is cleared before every test and read back through its accessors.
 */
package com.zalvono.superhexagon.humble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cc.midevia.ShadowOFActivity;

import com.google.android.gms.games.GamesClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OFActivityTest {

	/**
	 * Unlock flags and the Back count are static in the shadow, so without this a Back press or
	 * unlock from one test would show up in the next.
	 */
	@Before
	public void resetNativeGame() {
		ShadowOFActivity.reset();
	}

	/**
	 * The flag is written with commit, which stores it before returning, so the value is in place
	 * before setup runs the activity through create, start and resume.
	 */
	private static ActivityController<OFActivity> start(boolean firstLaunch) {
		RuntimeEnvironment.getApplication().getSharedPreferences("SuperHexagon_settings", Context.MODE_PRIVATE)
				.edit().putBoolean("is_first_launch", firstLaunch).commit();
		return Robolectric.buildActivity(OFActivity.class).setup();
	}

	/**
	 * Sign-in in the stubbed BaseGameActivity succeeds at once and calls onSignInSucceeded, so the
	 * returned activity is already signed in.
	 */
	private static OFActivity signedIn() {
		OFActivity activity = start(false).get();
		activity.beginUserInitiatedSignIn();
		return activity;
	}

	/**
	 * Idling the main looper runs the work the click posted there, so the dialog's handler has
	 * acted before the test asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameScreenCreatesEngineAndGoesImmersiveOnFocus() {
		ActivityController<OFActivity> controller = start(false);
		assertNotNull(controller.get().ofApp);

		controller.windowFocusChanged(true);

		// The flags are asserted only after focus is gained, pinning the exact value the activity
		// sets for it.
		assertEquals(0x1706, controller.get().getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void firstLaunchPromptShowsOnceAndNoLeavesSignedOut() {
		ActivityController<OFActivity> controller = start(true);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		// A pause and resume must not show the prompt again, so the latest dialog must still be
		// the first one.
		controller.pause().resume();

		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(controller.get().isSignedIn());
	}

	@Test
	public void backKeyGoesToNativeGameAndKeepsActivity() {
		OFActivity activity = start(false).get();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// One down and one up count as a single press handed to the native side, and the activity
		// keeps running instead of finishing as Back would by default.
		assertEquals(1, ShadowOFActivity.getBackPresses());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void scoreIsSubmittedOnlyWhenSignedInAndForAKnownMode() {
		OFActivity signedOut = start(false).get();
		signedOut.reportScore(1, 125);
		// Each activity has its own GamesClient, so an empty map here shows that nothing was
		// submitted while signed out.
		assertTrue(signedOut.getGamesClient().getScores().isEmpty());

		OFActivity activity = signedIn();
		// Mode 6 has no leaderboard, so only mode 1's call is stored: the map holds one entry, 205
		// under leaderboard_hexagoner, which is what the activity submits for 125 in mode 1.
		activity.reportScore(6, 125);
		activity.reportScore(1, 125);

		assertEquals(Collections.singletonMap(activity.getString(R.string.leaderboard_hexagoner), 205L),
				activity.getGamesClient().getScores());
	}

	@Test
	public void achievementIsUnlockedOnlyWhenSignedIn() {
		OFActivity signedOut = start(false).get();
		signedOut.reportAchievement(4);
		assertTrue(signedOut.getGamesClient().getUnlockedAchievements().isEmpty());

		OFActivity activity = signedIn();
		// Index 4 maps to achievement_pentagon, the fifth of the six flags that
		// restoreAchievements takes.
		activity.reportAchievement(4);

		assertEquals(Collections.singleton(activity.getString(R.string.achievement_pentagon)),
				activity.getGamesClient().getUnlockedAchievements());
	}

	@Test
	public void leaderboardOpensWhenSignedInElsePrompts() {
		OFActivity signedOut = start(false).get();
		signedOut.showLeaderboard(3);
		// Signed out, nothing is started and a dialog is shown instead.
		assertNull(shadowOf(signedOut).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		OFActivity activity = signedIn();
		activity.showLeaderboard(3);

		// Mode 3 opens leaderboard_hyper_hexagon, read back from the intent's leaderboard extra.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getString(R.string.leaderboard_hyper_hexagon),
				started.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void achievementsScreenOpensWhenSignedInElsePrompts() {
		OFActivity signedOut = start(false).get();
		signedOut.showAchievements();
		assertNull(shadowOf(signedOut).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		OFActivity activity = signedIn();
		activity.showAchievements();

		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void signInFromPromptMergesLocalAndOnlineAchievements() {
		// Set after the reset in resetNativeGame and before start, so the activity begins with
		// only the local point flag.
		OFActivity.restoreAchievements(1, 0, 0, 0, 0, 0);
		ActivityController<OFActivity> controller = start(true);
		OFActivity activity = controller.get();
		String point = activity.getString(R.string.achievement_point);
		String hexagon = activity.getString(R.string.achievement_hexagon);
		// The stub client accepts unlocks before sign-in, which seeds hexagon as an online-only
		// achievement.
		activity.getGamesClient().unlockAchievement(hexagon);

		// The positive button of the first-launch prompt is the one that signs in.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.isSignedIn());
		// After the merge each side holds both: point has been pushed online, and hexagon, index
		// 5, has been set locally.
		assertEquals(new HashSet<String>(Arrays.asList(point, hexagon)),
				activity.getGamesClient().getUnlockedAchievements());
		boolean[] local = new boolean[6];
		for (int i = 0; i < 6; i++) local[i] = OFActivity.getUnlockState(i);
		assertTrue(Arrays.equals(new boolean[] {true, false, false, false, false, true}, local));
	}
}
