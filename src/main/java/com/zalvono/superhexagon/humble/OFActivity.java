/*
 * Hosts the native game inside an Android activity and links it to Google Play Games. The
 * OFAndroid instance created in onCreate is paused and resumed with the activity, and key, menu
 * and back events go to the native side first. Native methods expose the local achievement state
 * and accept a merged one. The public report and show methods submit scores, unlock achievements
 * or open Play Games screens only when signed in, and the show methods fall back to a sign-in
 * prompt when signed out. After each successful sign-in, achievements unlocked locally but missing
 * online are resubmitted, and the combined state is pushed back to native code.
 */
package com.zalvono.superhexagon.humble;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.midevia.OFAndroid;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * Inherits the sign-in lifecycle from BaseGameActivity, which supplies isSignedIn,
 * beginUserInitiatedSignIn, getGamesClient and the onSignInSucceeded and onSignInFailed callbacks
 * overridden below.
 */
public class OFActivity extends BaseGameActivity {
	/**
	 * Created in onCreate and used by onPause and onResume, so those callbacks depend on onCreate
	 * having run first.
	 */
	OFAndroid ofApp; 
    final int RC_RESOLVE = 5000;
    /**
     * Request code passed with every Play Games screen launched by showLeaderboard and
     * showAchievements.
     */
    final int RC_UNUSED = 5001;
 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Must exist before onResume runs, because onResume calls ofApp.resume() unconditionally.
        ofApp = new OFAndroid(getPackageName(),this);
	}
    
    @Override
    @TargetApi(19)
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags exist only from API 19, so older devices keep the default system
        // bars; on newer ones the flags are set again each time the window regains focus.
        if(Build.VERSION.SDK_INT>=19) {
            // immersive sticky fullscreen with hidden navigation
            if(hasFocus) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
	
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    protected void onPause(){
        super.onPause(); 
        // Pauses the native app after the base class has handled its own pause.
        ofApp.pause();
    }

	protected void onResume(){
        super.onResume();
        
        // Private preferences hold a single flag recording whether the sign-in prompt has already
        // been offered.
        SharedPreferences settings = getSharedPreferences("SuperHexagon_settings",MODE_PRIVATE);
        boolean isFirstLaunch = settings.getBoolean("is_first_launch",true);
        // Defaults to true when the key is absent, so a fresh install shows the prompt once; the
        // flag is written false before the dialog appears, so later resumes skip it even if the
        // user dismisses it.
        if(isFirstLaunch) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("is_first_launch",false);
            // commit writes synchronously, so the flag is stored before the dialog is built.
            editor.commit();
            // show alert 
            alertGooglePlayServices();
        }
        
        // show() does not block, so the native app resumes while the first-launch dialog is on
        // screen.
        ofApp.resume();
	}

    /**
     * The native layer sees each key press first; returning true consumes it, otherwise the
     * default Activity handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(OFAndroid.keyDown(keyCode, event)){
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same pass-through rule as onKeyDown, applied to key releases.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		
		if(OFAndroid.keyUp(keyCode, event)){
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected (MenuItem item) {
		// Menu selections go to native code by item id and fall back to the default handling when
		// it returns false.
		if(OFAndroid.menuItemSelected(item.getItemId())){
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu (Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * Native query: given an achievement index 0 to 5, numbered Point to Hexagon as in
     * onSignInSucceeded, reports whether it is unlocked locally.
     */
    public static native boolean getUnlockState(int mode);
    /**
     * Native setter taking one 0 or 1 flag per achievement in that same order; onSignInSucceeded
     * passes the merged online and local state.
     */
    public static native void restoreAchievements(int point,int line,int triangle,int square,int pentagon, int hexagon);
    /**
     * Native back handler, the only action taken by onBackPressed.
     */
    public static native void pressBack();

    /**
     * Offers sign-in on the first launch, and whenever a leaderboard or the achievements screen is
     * requested while signed out; choosing No does nothing.
     */
    private void alertGooglePlayServices() {
        new AlertDialog.Builder(this)
        .setTitle("Google Play Game Services")
        .setMessage("To share high scores and achievements online, you will need to login using G+. Would you like to do that now?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, 
                    int which) {
                // Skips starting a new sign-in if the user became signed in while the dialog was
                // open.
                if(! isSignedIn()) beginUserInitiatedSignIn();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {}
        })
        .show();
    }
    
    /**
     * Turns the value into a leaderboard score whose last two digits hold the remainder under 60
     * and whose higher digits count whole 60s, then posts it to the board chosen by mode.
     */
    private void submitScore(double result, int mode) {

        Log.i("SuperHexagonOFActivity", "submitScore() result: "+result+" mode: " + mode);
        
        // Whole 60-blocks: for 125, 125 % 60 = 5 and (125 - 5) / 60 = 2.
        double result_seconds = (result - result % 60.0) / 60.0;
        // The remainder moved two decimal places down: 5 / 100 = 0.05.
        double result_digits = (result % 60.0) / 100.0;
        
        // (2 + 0.05) * 100 = 205, so 125 becomes 205; a remainder below 60 never reaches the
        // hundreds digit.
        double converResult = (result_seconds + result_digits) * 100.0;
        
        Log.i("SuperHexagonOFActivity", "converResult: "+ converResult);
        
        // Rounding absorbs floating-point error such as 204.99999; a fractional input like 125.6
        // gives 205.6, which rounds to 206.
        long finalScore = Math.round(converResult);
        
        Log.i("SuperHexagonOFActivity", "Score to submit to Google Play Game Services: " + finalScore);
        
        // Modes 0 to 5 each pick one of six leaderboard ids from string resources; any other mode
        // submits nothing.
        switch(mode) {
            case 0: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hexagon), finalScore);
                break;
            case 1: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hexagoner), finalScore);
                break;
            case 2: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hexagonest), finalScore);
                break;
            case 3: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hyper_hexagon), finalScore);
                break;
            case 4: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hyper_hexagoner), finalScore);
                break;
            case 5: 
                getGamesClient().submitScore(getString(R.string.leaderboard_hyper_hexagonest), finalScore);
                break;
        }
    }
    
    /**
     * Unlocks one achievement by index in the order Point, Line, Triangle, Square, Pentagon,
     * Hexagon; indices outside 0 to 5 do nothing, and both callers reach it only after sign-in.
     */
    private void submitAchievement(int mode){
        Log.i("SuperHexagonOFActivity", "void submitAchievement() mode: " + mode);
        
        switch(mode) {
            case 0:
                getGamesClient().unlockAchievement(getString(R.string.achievement_point));
                break;
            case 1:
                getGamesClient().unlockAchievement(getString(R.string.achievement_line));
                break;
            case 2:
                getGamesClient().unlockAchievement(getString(R.string.achievement_triangle));
                break;
            case 3:
                getGamesClient().unlockAchievement(getString(R.string.achievement_square));
                break;
            case 4:
                getGamesClient().unlockAchievement(getString(R.string.achievement_pentagon));
                break;
            case 5:
                getGamesClient().unlockAchievement(getString(R.string.achievement_hexagon));
                break;
        }
    }
    
    /**
     * Skips super.onBackPressed, so the activity is not finished by default; the back key's effect
     * rests entirely on the native handler.
     */
    @Override
    public void onBackPressed(){
        pressBack();
    }
    
    /**
     * Reports made while signed out are dropped without prompting. The int score widens to double
     * for submitScore, so the remainder step there always yields a whole number.
     */
    public void reportScore(final int mode, final int score) {
        Log.i("SuperHexagonOFActivity", "void reportScore() mode: " + mode + " score: " + score);
        
        // The submission is posted to the UI thread through runOnUiThread rather than run on the
        // calling thread.
        if(isSignedIn()) runOnUiThread(new Runnable() {
            public void run() {
                // submitScore takes the score first and the mode second.
                submitScore(score, mode);
            }
        });
    }
    
    /**
     * Follows the same pattern as reportScore: unlocks only when signed in, on the UI thread, and
     * silently does nothing otherwise.
     */
    public void reportAchievement(final int mode) {
        
        Log.i("SuperHexagonOFActivity", "void reportAchievement() mode: " + mode);
        
        if(isSignedIn()) runOnUiThread(new Runnable() {
            public void run() {
                submitAchievement(mode);
            }
        });
    }
    
    /**
     * Opens the board for mode 0 to 5 when signed in; other modes open nothing.
     */
    public void showLeaderboard(final int mode) {
        if(isSignedIn()) {
            switch(mode) {
                case 0: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hexagon)),
                            RC_UNUSED);
                    break;
                case 1: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hexagoner)),
                        RC_UNUSED);
                    break;
                case 2: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hexagonest)),
                        RC_UNUSED);
                    break;
                case 3: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hyper_hexagon)),
                            RC_UNUSED);
                    break;
                case 4: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hyper_hexagoner)),
                        RC_UNUSED);
                    break;
                case 5: 
                    startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hyper_hexagonest)),
                        RC_UNUSED);
                    break;
            }
        } else {
            // Shows the sign-in prompt instead; the requested board is not opened afterwards, even
            // if sign-in then succeeds.
            alertGooglePlayServices();
        }
    }
    
    /**
     * Opens the combined achievements screen, or the sign-in prompt when signed out.
     */
    public void showAchievements() {
        if(isSignedIn()) {
            startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
        } else {
            alertGooglePlayServices();
        }
    }
    
    /**
     * A failed sign-in is not reported; the user can retry through the prompt shown by
     * showLeaderboard or showAchievements.
     */
    @Override
    public void onSignInFailed() {
    }
    
    @Override
    public void onSignInSucceeded() {
        // Indices passed to getUnlockState and submitAchievement, matching the case order in
        // submitAchievement.
        final int Point = 0; final int Line = 1; final int Triangle = 2;
        final int Square = 3; final int Pentagon = 4; final int Hexagon = 5;
        
        // Sync achievements: resubmit locally unlocked ones missing online, then store the merged state
        getGamesClient().loadAchievements(new OnAchievementsLoadedListener() {
            
            // The true flag passed with this listener asks the games client to reload rather than
            // use cached data, so the comparison sees the current online state.
            public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
                // On any other status nothing is resubmitted and native state is left unchanged;
                // the buffer is still closed below.
                if(statusCode == GamesClient.STATUS_OK) {
                    Log.d("SuperHexagonOFActivity", "Check online achievements");
                    int achievementsCount = buffer.getCount();
                    int G_Point = 0, G_Line = 0, G_Triangle = 0, G_Square = 0, G_Pentagon = 0, G_Hexagon = 0;
                    // Each loaded achievement is matched against the six resource ids, and ids
                    // that match none are ignored; a flag stays 0 if its achievement is locked or
                    // absent from the buffer.
                    for(int i = 0; i < achievementsCount; i++) {
                        Achievement achievement = buffer.get(i);
                        if(getString(R.string.achievement_point).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Point = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        } else if(getString(R.string.achievement_line).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Line = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        } else if(getString(R.string.achievement_triangle).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Triangle = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        } else if(getString(R.string.achievement_square).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Square = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        } else if(getString(R.string.achievement_pentagon).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Pentagon = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        } else if(getString(R.string.achievement_hexagon).equals(achievement.getAchievementId())) {
                            if(achievement.getState() == Achievement.STATE_UNLOCKED){
                                Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Unlocked");
                                G_Hexagon = 1;
                            } else Log.d("SuperHexagonOFActivity", "G+: " + achievement.getName() + " - Locked");
                        }
                    }
                    
                    Log.d("SuperHexagonOFActivity", "Check local achievements");
                    int L_Point = 0, L_Line = 0, L_Triangle = 0, L_Square = 0, L_Pentagon = 0, L_Hexagon = 0;
                    
                    // Local flags come from native code, one call per index.
                    if(getUnlockState(Point)) {
                        Log.d("SuperHexagonOFActivity", "Local: Point - Unlocked");
                        L_Point = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Point - Locked");
                    
                    if(getUnlockState(Line)){
                        Log.d("SuperHexagonOFActivity", "Local: Line - Unlocked");
                        L_Line = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Line - Locked");
                    
                    if(getUnlockState(Triangle)){
                        Log.d("SuperHexagonOFActivity", "Local: Triangle - Unlocked");
                        L_Triangle = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Triangle - Locked");
                    
                    if(getUnlockState(Square)) {
                        Log.d("SuperHexagonOFActivity", "Local: Square - Unlocked");
                        L_Square = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Square - Locked");
                    
                    if(getUnlockState(Pentagon)) {
                        Log.d("SuperHexagonOFActivity", "Local: Pentagon - Unlocked");
                        L_Pentagon = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Pentagon - Locked");
                    
                    if(getUnlockState(Hexagon)) {
                        Log.d("SuperHexagonOFActivity", "Local: Hexagon - Unlocked");
                        L_Hexagon = 1;
                    } else Log.d("SuperHexagonOFActivity", "Local: Hexagon - Locked");
                    
                    Log.d("SuperHexagonOFActivity", "Resubmit missing achievements");
                    // Only a local unlock missing online is sent; an online unlock missing locally
                    // is not resubmitted, but it still reaches native code through
                    // restoreAchievements.
                    if(L_Point > G_Point){
                        Log.d("SuperHexagonOFActivity", "Resubmit: Point achievement");
                        submitAchievement(Point);
                        // Raising the online flag makes each pair the OR of both sides. For
                        // example, online Point and Line with local Line and Triangle submits only
                        // Triangle and restores 1,1,1,0,0,0.
                        G_Point = L_Point;
                    }
                    if(L_Line > G_Line) {
                        Log.d("SuperHexagonOFActivity", "Resubmit: Line achievement");
                        submitAchievement(Line);
                        G_Line = L_Line;
                    }
                    if(L_Triangle > G_Triangle) {
                        Log.d("SuperHexagonOFActivity", "Resubmit: Triangle achievement");
                        submitAchievement(Triangle);
                        G_Triangle = L_Triangle;
                    }
                    if(L_Square > G_Square) {
                        Log.d("SuperHexagonOFActivity", "Resubmit: Square achievement");
                        submitAchievement(Square);
                        G_Square = L_Square;
                    }
                    if(L_Pentagon > G_Pentagon) {
                        Log.d("SuperHexagonOFActivity", "Resubmit: Pentagon achievement");
                        submitAchievement(Pentagon);
                        G_Pentagon = L_Pentagon;
                    }
                    if(L_Hexagon > G_Hexagon) {
                        Log.d("SuperHexagonOFActivity", "Resubmit: Hexagon achievement");
                        submitAchievement(Hexagon);
                        G_Hexagon = L_Hexagon;
                    }
                    
                    Log.d("SuperHexagonOFActivity", "Update local state and savefile");
                    // The merged flags are passed in Point-to-Hexagon order, matching the native
                    // parameter list.
                    restoreAchievements(G_Point, G_Line, G_Triangle, G_Square, G_Pentagon, G_Hexagon);
                }
                // Runs on both the success and failure paths, so the buffer is released either
                // way; nothing read from it is used after this point.
                buffer.close(); 
            }
        }, true);
    }
}
