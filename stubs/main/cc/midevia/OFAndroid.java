// Stand-in for the game engine's Java side, which these machines cannot have: it consumes no
// input and only logs what the activities hand it.
package cc.midevia;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

public class OFAndroid {
	private static final String TAG = "OFAndroid";

	public OFAndroid(String packageName, Activity activity) {
		Log.i(TAG, "engine created for " + packageName);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public static boolean keyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "keyDown " + keyCode);
		return false;
	}

	public static boolean keyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "keyUp " + keyCode);
		return false;
	}

	public static boolean menuItemSelected(int id) {
		Log.d(TAG, "menuItemSelected " + id);
		return false;
	}

	public static String getRealExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
