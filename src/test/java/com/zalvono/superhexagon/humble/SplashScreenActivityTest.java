/*
 * Runs SplashScreenActivity against a fresh app and checks when it unpacks the game data to
 * external storage. It must unpack on first launch and again when the marker file is missing or
 * partial, and not at all when both the flag and the marker are present. Every test goes through
 * launch, which waits for OFActivity to be started and the splash to finish. Tests then check the
 * marker file, the progress dialog and the stored flag.
 */
package com.zalvono.superhexagon.humble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
	/**
	 * Preference key under SuperHexagon_settings that the tests expect to be true only after a
	 * successful unpack.
	 */
	private static final String FLAG = "assets_unzipped_v1_0_2";

	private final Context context = RuntimeEnvironment.getApplication();
	private final File dataRoot = new File(Environment.getExternalStorageDirectory(),
			"Android/data/" + context.getPackageName());
	/**
	 * The splash takes the presence of this file as proof that the data is unpacked, checked
	 * alongside the flag.
	 */
	private final File marker = new File(dataRoot, "data/music/music5.ogg");

	private SharedPreferences settings() {
		return context.getSharedPreferences("SuperHexagon_settings", Context.MODE_PRIVATE);
	}

	/** Starts the splash and waits for it to start the game, as the unzip runs on its own thread. */
	private SplashScreenActivity launch() throws InterruptedException {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Waits at most 10 s; if nothing was started by then, started below is null and
		// getComponent fails the test.
		long deadline = System.currentTimeMillis() + 10000;
		while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// Runs what the unpack thread posted to the main thread, such as closing the dialog and
		// finishing, before asserting.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(OFActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchUnzipsDataThenStartsGame() throws Exception {
		launch();

		assertTrue(marker.isFile());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(settings().getBoolean(FLAG, false));
	}

	@Test
	public void unwritableDataLeavesFlagFalseAndStillStartsGame() throws Exception {
		dataRoot.mkdirs();
		// A plain file named data stops the data directory from being made, so the unpack fails.
		assertTrue(new File(dataRoot, "data").createNewFile());

		launch();

		// The default true means only a stored false passes.
		assertFalse(settings().getBoolean(FLAG, true));
	}

	@Test
	public void relaunchAfterFailedUnzipRewritesPartialFile() throws Exception {
		marker.getParentFile().mkdirs();
		try (FileOutputStream partial = new FileOutputStream(marker)) {
			// Five bytes, a cut-off prefix of the full content, as a failed run would leave; the
			// full rewrite proves existing files are overwritten, not skipped.
			partial.write("place".getBytes());
		}

		launch();

		assertEquals("placeholder game data\n", new String(Files.readAllBytes(marker.toPath())));
		assertTrue(settings().getBoolean(FLAG, false));
	}

	@Test
	public void laterLaunchStartsGameWithoutUnzip() throws Exception {
		settings().edit().putBoolean(FLAG, true).commit();
		marker.getParentFile().mkdirs();
		assertTrue(marker.createNewFile());

		launch();

		// No dialog at all means that no unpack ran.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void missingMarkerUnzipsAgainDespiteFlag() throws Exception {
		settings().edit().putBoolean(FLAG, true).commit();

		launch();

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(marker.isFile());
	}
}
