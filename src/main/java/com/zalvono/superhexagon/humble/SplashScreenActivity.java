package com.zalvono.superhexagon.humble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cc.midevia.OFAndroid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashScreenActivity extends Activity {

	private String NB_EXTERNAL_SDCARD;
	private ProgressDialog mProgressDialog;
	private AtomicBoolean busy = new AtomicBoolean(false);

	private int mSplashTime = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		Log.d("SuperHexagonSplash", "Launching SuperHexagon splashscreen");

		final SharedPreferences settings = getSharedPreferences(
				"SuperHexagon_settings", Context.MODE_PRIVATE);
		final String packageName = getPackageName();

		// setup sdcard location
		setSDCardLocation();

		// check if assets has already been copied
		boolean assetsIsUnzipped = settings.getBoolean("assets_unzipped_v1_0_2",
				false);

		File file = new File(NB_EXTERNAL_SDCARD + "/Android/data/"
				+ packageName + "/data/music/music5.ogg");

		boolean filesExist = file.exists();

		// Extraction is skipped only when the saved flag is set and the marker file exists, so
		// clearing either one forces a fresh unzip on the next launch.
		if (!(assetsIsUnzipped && filesExist)) {
			busy.set(true);
			// init progress bar with its title and max
			mProgressDialog = new ProgressDialog(SplashScreenActivity.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle("Copying data files");
			mProgressDialog.setCancelable(false);
			// Progress advances by one for each zip entry, directories included.
			mProgressDialog.setMax(28);
			mProgressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					Log.i("SuperHexagonSplash", "Unzipping assets");
					// Get assets from zip
					String unzipLocation = NB_EXTERNAL_SDCARD + "/Android/data/"
							+ packageName + "/";
					Log.v("SuperHexagonSplash", "unzipLocation: " + unzipLocation);
					Decompress d = new Decompress(unzipLocation);
					boolean succeed = d.unzip();
					// update settings
					SharedPreferences.Editor editor = settings.edit();
					// The flag stores the unzip result, so a failed extraction leaves it false and
					// the next launch tries again.
					editor.putBoolean("assets_unzipped_v1_0_2", succeed);
					editor.commit();

					// hide the progress bar since we're done
					mProgressDialog.dismiss();
					
					busy.set(false);
					
					// The game is launched whether or not the unzip succeeded.
					launchSuperHexagon(false);
				}
			}).start();
		}
		
		else {
			Log.i("SuperHexagonSplash", "Assets already unzipped");
			// just launch super hexagon since we're done
			launchSuperHexagon(false);
		}

	}

	// Launch main activity, optionally after the splash delay
	public void launchSuperHexagon(boolean timerEnabled) {
		if (timerEnabled) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// Start super hexagon activity
					finish();
					Intent intent = new Intent();
					intent.setClassName(SplashScreenActivity.this,
							"com.zalvono.superhexagon.humble.OFActivity");
					startActivity(intent);
				}
			}, mSplashTime);
		} else {
			// Finishing the splash first keeps it off the back stack, so Back from the game does
			// not return here.
			finish();
			Intent intent = new Intent();
			intent.setClassName(this,
					"com.zalvono.superhexagon.humble.OFActivity");
			startActivity(intent);
		}
	}

	// store sdcard info in a global
	public void setSDCardLocation() {
		
		// This must run before any data path is built in onCreate, since those paths start with
		// this directory.
		NB_EXTERNAL_SDCARD = OFAndroid.getRealExternalStorageDirectory();

		Log.d("SuperHexagonSplash", "NB_EXTERNAL_SDCARD is set to: "
				+ NB_EXTERNAL_SDCARD);
	}

	// This class unzips the raw data resource into the sdcard location
	public class Decompress {
		private String unzipLocation;

		public Decompress(String location) {
			unzipLocation = location;

			// Creates the unzip root so that top-level entries have a parent directory.
			dirChecker("");
		}

		private boolean unzip() {
			int counter=1;
			InputStream fileInputStream = SplashScreenActivity.this.getResources().openRawResource(R.raw.data);
				
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fileInputStream));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = ze.getName();
					File unzipFile = new File(unzipLocation + path);

					// log for monitoring unzip operation
					Log.v("SuperHexagonSplash", counter+". Unzipping "+ path);
					counter++;
					// Directories already on disk are kept, but files are always written again, so a
					// file left partial by an earlier failed unzip is replaced. Nested files need
					// their parent directory to exist already.
					if (!ze.isDirectory() || !unzipFile.exists()) {

						if (ze.isDirectory()) {
							unzipFile.mkdirs();
						} else {
							byte[] buffer = new byte[4096]; //buffer size for unzipping
							FileOutputStream fout = new FileOutputStream(
									unzipFile);
							BufferedOutputStream bufferOut = new BufferedOutputStream(
									fout, buffer.length);
							int size;

							try {
								// A return of -1 marks the end of the current entry, not of the
								// whole archive.
								while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
									bufferOut.write(buffer, 0, size);
								}

								bufferOut.flush();
							} finally {
								bufferOut.close();
							}
						}
					}

					// increment the progress
					mProgressDialog.incrementProgressBy(1);
				}
				zin.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("SuperHexagonSplash", "unzip", e);
				// Any I/O failure returns false so the completion flag is not set.
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("SuperHexagonSplash", "unzip", e);
				return false;
			} finally {
				try {
					zin.close();
				} catch (IOException e) {
					Log.e("SuperHexagonSplash", "unzip", e);
				}
			}
			return true;
		}

		private void dirChecker(String dir) {
			File f = new File(unzipLocation + dir);

			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}
	}

}
