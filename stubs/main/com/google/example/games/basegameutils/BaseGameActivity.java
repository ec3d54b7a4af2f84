// Stand-in for Play game services' sign-in helper: an activity with one GamesClient whose
// user-initiated sign-in always succeeds.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity {
	private final GamesClient gamesClient = new GamesClient();
	private boolean signedIn = false;

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		// Always succeeds at once; the real helper connects asynchronously.
		signedIn = true;
		onSignInSucceeded();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
