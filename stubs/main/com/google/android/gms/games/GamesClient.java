// Stand-in for Play game services' client, which these machines cannot reach: it keeps scores
// and unlocked achievements in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	public static final int STATUS_OK = 0;
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

	private final Map<String, Long> scores = new LinkedHashMap<String, Long>();
	private final Set<String> unlockedAchievements = new LinkedHashSet<String>();

	public void submitScore(String leaderboardId, long score) {
		// Keeps only the last score per leaderboard; Play game services keeps the player's best.
		scores.put(leaderboardId, score);
	}

	public void unlockAchievement(String id) {
		unlockedAchievements.add(id);
	}

	public Intent getLeaderboardIntent(String id) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public void loadAchievements(OnAchievementsLoadedListener listener, boolean forceReload) {
		// Reports at once and only unlocked achievements; the real client loads all of them
		// asynchronously.
		List<Achievement> achievements = new ArrayList<Achievement>();
		for (String id : unlockedAchievements) {
			achievements.add(new Achievement(id, id, Achievement.STATE_UNLOCKED));
		}
		listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(achievements));
	}

	public Map<String, Long> getScores() {
		return scores;
	}

	public Set<String> getUnlockedAchievements() {
		return unlockedAchievements;
	}
}
