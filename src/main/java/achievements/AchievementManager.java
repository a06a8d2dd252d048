package achievements;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;

import app.common.GameConfig;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SettingsActivity;

/**
 * The game's Play Games services: sign-in, the achievement at index GameActivity.hintCount of
 * R.array.achievement_ids, and the total score on the leaderboard GameConfig.encodedKey. The games
 * screens answer with request codes 5001 (achievements) and 33 (leaderboard).
 */
public class AchievementManager {
	private static AchievementManager instance = null;
	private GameActivity activity;
	private boolean signedIn = false;

	public static AchievementManager getInstance(GameActivity activity) {
		if (instance == null)
			instance = new AchievementManager();
		instance.activity = activity;
		return instance;
	}

	public static AchievementManager forContext(GameActivity activity) {
		return getInstance(activity);
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void handleEvent(GameConfig.ServiceEvent event) {
		if (event == GameConfig.ServiceEvent.google_initialize) {
			PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnSuccessListener(r -> signedIn = r.isAuthenticated());
		} else if (!signedIn) {
			// a games screen asked for while signed out: sign in, then let Settings replay its request
			final GameActivity host = activity;
			PlayGames.getGamesSignInClient(host).signIn().addOnSuccessListener(r -> {
				signedIn = r.isAuthenticated();
				if (signedIn && host instanceof SettingsActivity)
					((SettingsActivity) host).openGameServices();
			});
		} else if (event == GameConfig.ServiceEvent.google_showAchievements) {
			PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(show(5001));
		} else if (event == GameConfig.ServiceEvent.google_scoreSubmit) {
			PlayGames.getLeaderboardsClient(activity).submitScore(GameConfig.encodedKey, activity.storage.getProvider().getTotalScore());
			PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(GameConfig.encodedKey).addOnSuccessListener(show(33));
		} else {
			PlayGames.getAchievementsClient(activity).unlock(activity.getResources().getStringArray(R.array.achievement_ids)[GameActivity.hintCount]);
		}
	}

	public void unlock(GameConfig.ServiceEvent event) {
		handleEvent(event);
	}

	public void report(GameConfig.ServiceEvent event) {
		handleEvent(event);
	}

	// the player may have signed out on a games screen
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5001 || requestCode == 33)
			handleEvent(GameConfig.ServiceEvent.google_initialize);
	}

	private OnSuccessListener<Intent> show(final int requestCode) {
		final GameActivity host = activity;
		return intent -> host.startActivityForResult(intent, requestCode);
	}
}
