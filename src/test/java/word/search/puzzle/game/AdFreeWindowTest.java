package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.openBoard;
import static word.search.puzzle.game.GameTestSupport.petsTheme;
import static word.search.puzzle.game.GameTestSupport.startGame;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.GameConfig;
import prefs.Prefs;

/** Banners and the board's pause-screen ad through the ad stand-ins, and the ad-free window bought with coins. */
@RunWith(RobolectricTestRunner.class)
public class AdFreeWindowTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	@Before
	public void startTheGame() {
		petsTheme();
		startGame();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the ad SDK starts 2 s after the launch
	}

	private static boolean bannerShown(Activity screen, int container) {
		ShadowLooper.idleMainLooper();
		ViewGroup ads = screen.findViewById(container);
		return ads.getVisibility() == View.VISIBLE && ads.getChildCount() == 1 && ads.getChildAt(0) instanceof MaxAdView;
	}

	/** Taps pause; whether the pause screen opened before the main thread ran on (so before any ad closed). */
	private static boolean pauseOpensAtOnce(Activity board) {
		while (shadowOf(board).getNextStartedActivity() != null) ;
		board.findViewById(R.id.ibPause).performClick();
		boolean atOnce = shadowOf(board).getNextStartedActivity() != null;
		ShadowLooper.idleMainLooper();
		assertTrue(atOnce || shadowOf(board).getNextStartedActivity().getComponent().getClassName().equals(ResumeActivity.class.getName()));
		return atOnce;
	}

	@Test
	public void bannersShowOnTheListAndBoardAndThePausePlacementWaitsForItsAd() {
		assertTrue(bannerShown(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.lladView));
		BoardStoryActivity board = openBoard().get();
		assertTrue(bannerShown(board, R.id.llGameBoardAdTab));
		assertFalse(pauseOpensAtOnce(board)); // the first placement after a start has its ad loaded
	}

	@Test
	public void coinsBuyAnAdFreeWindowThatSurvivesARestartAndHidesAdsUntilItEnds() throws Exception {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings.get().setHintCount(600);
		settings.get().findViewById(R.id.rlAdPurchase).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
		settings.get().purchaseTimer.cancel();
		assertEquals(100, settings.get().getHintCount());
		assertEquals("ACTIVE", text(settings.get(), R.id.tvAdPurchaseModeTxt));
		settings.pause().stop().destroy();

		ActivityController<BoardStoryActivity> board = openBoard();
		assertFalse(bannerShown(board.get(), R.id.llGameBoardAdTab));
		assertTrue(pauseOpensAtOnce(board.get()));

		// the game starts again a minute before the bought window ends, and the list opens without its banner
		Context app = RuntimeEnvironment.getApplication();
		Prefs.putLong(app, "purchasingTime", System.currentTimeMillis() - 60000);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(GameConfig.premiumUnlocked);
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(bannerShown(list.get(), R.id.lladView));
		assertTrue(list.get().findViewById(R.id.lvStoryPuzzle).getHeight() > 0);

		// the window's end, without waiting for it: the timer of a window that has ended fires at once
		splash.purchaseTimer.cancel();
		Prefs.putLong(app, "purchasingTime", System.currentTimeMillis() - 120000);
		splash.startPurchaseTimer();
		await(() -> !Prefs.getBoolean(app, "adPurchaseByCoinFlagStatus", true));
		assertFalse(GameConfig.premiumUnlocked);
		board.pause().resume();
		assertTrue(bannerShown(board.get(), R.id.llGameBoardAdTab));
		list.pause().resume();
		assertTrue(bannerShown(list.get(), R.id.lladView));
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("INACTIVE", text(again, R.id.tvAdPurchaseModeTxt));
	}

	@Test
	public void boughtAdsShowNone() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Date", 0).edit().putBoolean("Consume_Ads_Purchase_Flag", true).commit();
		SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent list = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, list).setup().get();
		assertFalse(bannerShown(main, R.id.lladView));
		assertTrue(main.findViewById(R.id.lvStoryPuzzle).getHeight() > 0); // the list keeps its room without the banner
		BoardStoryActivity board = openBoard().get();
		assertFalse(bannerShown(board, R.id.llGameBoardAdTab));
		assertTrue(pauseOpensAtOnce(board) && pauseOpensAtOnce(board)); // the first placement loads no ads either
	}
}
