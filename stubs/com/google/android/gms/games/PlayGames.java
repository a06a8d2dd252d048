// Stand-in for Google Play Games services (needs the Play Games app and a console project): hands out
// the clients below, for which no player is ever signed in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity) {
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
		return new LeaderboardsClient();
	}
}
