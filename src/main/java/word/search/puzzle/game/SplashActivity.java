package word.search.puzzle.game;

import android.content.Intent;

import ads.GdprManager;
import ads.InterstitialAd;
import app.common.Endpoints;
import prefs.Prefs;
import word.search.puzzle.DeviceMessaging.MessagingTokenSync;

/**
 * The launcher. Its start is the game's first GameActivity start, which sets the process up; it then
 * starts the services nothing else starts. It stays on screen until the ad SDK has started (and the
 * consent flow it asks for has ended) and no stored popup waits for its answer; then it opens the
 * theme list, passing on the "data" extra that the later screens read, and above it the theme of the
 * invite link that installed the game, on its first start. A screen's openSplash() brings
 * it back to open the list again; when the list is left with back it shows AppExit, whose answer ends
 * the game.
 */
public class SplashActivity extends GameActivity {
	static final int EXIT_REQUEST = 10001;

	private boolean firstStart = true;
	private boolean openList = true;
	private boolean adsReady = false;
	private boolean popupsAnswered = false;

	@Override
	public void init() {
		if (!firstStart)
			return;
		firstStart = false;
		GdprManager.getInstance().initAds(this, () -> {
			// the interstitials load once the ad SDK has started
			InterstitialAd.initWithKeys(this, "https://www.puzzle-server.example/super/engine/" + Endpoints.indexPage,
					getResources().getString(R.string.interstitial_ad_unit_id));
			GdprManager.getInstance().checkAndShowConsent(this, () -> {
				adsReady = true;
				openNextScreen();
			});
		});
		checkPurchaseTimer();
		MessagingTokenSync.uploadTokenIfNeeded(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openList = true;
	}

	@Override
	protected void onResume() {
		popupsAnswered = false;
		super.onResume(); // shows the stored popups; onPopupsAnswered once none waits
		getIntent().removeExtra("tracking_id"); // logged once a launch
	}

	@Override
	public void onPopupsAnswered() {
		popupsAnswered = true;
		openNextScreen();
	}

	@Override
	public void onPushMessage(String message) {
		if (message.equals("settings")) {
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class)); // the list opens when it is left
			overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		} else {
			onPopupsAnswered();
		}
	}

	// once a resume: the theme list once a start, AppExit when the list has been left
	private void openNextScreen() {
		if (!adsReady || !popupsAnswered || isFinishing())
			return;
		popupsAnswered = false;
		if (openList) {
			openList = false;
			gameIntent = new Intent(this, MainActivity.class).putExtra("data", getIntent().getStringExtra("data"));
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gameIntent);
			String sharedTheme = Prefs.getString(this, "referrer_theme_id", ""); // an invite link's theme
			if (sharedTheme.length() > 0) {
				Prefs.putString(this, "referrer_theme_id", "");
				startActivity(new Intent(this, UserThemeListActivity.class).putExtra("themeid", sharedTheme));
			}
		} else {
			startActivityForResult(new Intent(this, AppExit.class), EXIT_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EXIT_REQUEST)
			finish();
	}
}
