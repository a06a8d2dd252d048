// Stand-in for Google Play Games services: without a signed-in player nothing is unlocked and there
// is no achievements screen to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

	public void unlock(String id) {
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forException(new IllegalStateException("not signed in"));
	}
}
