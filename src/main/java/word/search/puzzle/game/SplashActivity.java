package word.search.puzzle.game;

import android.content.Intent;

import ads.GdprManager;
import ads.InterstitialAd;
import app.common.Endpoints;
import word.search.puzzle.DeviceMessaging.MessagingTokenSync;

/**
 * The launcher. Its start is the game's first GameActivity start, which sets the process up; it then
 * starts the services nothing else starts and opens the theme list, passing on the launch extras
 * (push data, tracking id, theme referral). A screen's openSplash() brings it back to open the list
 * again; when the list is left with back it shows AppExit, whose answer ends the game.
 */
public class SplashActivity extends GameActivity {
	static final int EXIT_REQUEST = 10001;

	private boolean firstStart = true;
	private boolean openList = true;

	@Override
	public void init() {
		if (!firstStart)
			return;
		firstStart = false;
		GdprManager.getInstance().initAds(this, () -> GdprManager.getInstance().checkAndShowConsent(this));
		InterstitialAd.initWithKeys(this, "https://www.puzzle-server.example/super/engine/" + Endpoints.indexPage,
				getResources().getString(R.string.interstitial_ad_unit_id));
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
		super.onResume();
		if (isFinishing())
			return;
		if (openList) {
			openList = false;
			gameIntent = new Intent(this, MainActivity.class).putExtras(getIntent());
			gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gameIntent);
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
