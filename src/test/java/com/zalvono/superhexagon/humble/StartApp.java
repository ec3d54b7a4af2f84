/*
 * Follows the manifest's launcher intent and builds that activity, then waits until it starts
 * another. It then builds the started one with its intent and prints its class name.
 */
package com.zalvono.superhexagon.humble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would on a clean first launch: its launcher
 * activity, then the activity that it starts. The README's start command runs it; the test run
 * leaves it out, as its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = launch(intent);
		// Polls every 10 ms with no time limit, since the first activity may start the next from
		// its own thread, and idling the looper alone would not wait for that.
		while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
			Thread.sleep(10);
		}
		// Runs what was posted to the main thread before the second activity is built.
		shadowOf(Looper.getMainLooper()).idle();
		launch(intent);
		System.out.println("Started " + intent.getComponent().getClassName());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// Loads the class named by the intent's component; asSubclass throws ClassCastException if
		// it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is passed on so the activity sees the one it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
