// Stand-in for Play game services' achievement, as GamesClient's stand-in reports it.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;

	private final String achievementId;
	private final String name;
	private final int state;

	public Achievement(String achievementId, String name, int state) {
		this.achievementId = achievementId;
		this.name = name;
		this.state = state;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}
}
