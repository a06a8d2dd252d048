// Stand-in for Google Play Games services: without a signed-in player no score is kept and there is
// no leaderboard screen to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

	public void submitScore(String leaderboardId, long score) {
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forException(new IllegalStateException("not signed in"));
	}
}
