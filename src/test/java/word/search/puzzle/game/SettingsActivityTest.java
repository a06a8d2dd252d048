/*
 * Drives SettingsActivity under Robolectric and follows each choice to where it takes effect:
 * stored preferences on the next visit, the sound manager, a running board, the browser, a process
 * restart through ProcessPhoenix, or server requests. Confirmation dialogs are answered with
 * clickInDialog, which clicks a view in the newest dialog and idles the main looper so its posted
 * action runs. storyBoard seeds a three-by-three Pets board so the board-side effects can be
 * checked, and the language test records the app's requests on a local HttpServer whose address is
 * passed in through a system property.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.board;
import static word.search.puzzle.game.GameTestSupport.drag;
import static word.search.puzzle.game.GameTestSupport.openBoard;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import achievements.AchievementManager;
import app.common.Endpoints;
import app.common.GameConfig;
import app.common.GameConfig.PrefKey;
import app.core.BoardView;
import app.dialogs.ContactUsDialog;
import app.gamedb.SqlExecutor;
import prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * The application context, used to write and read preferences directly around the activity
	 * under test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	@Rule public final GameTestSupport game = new GameTestSupport();

	@Test
	public void toggledSettingsKeepTheirValuesOnTheNextVisit() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// One click each flips grid lines off and black board on; a newly built activity must then
		// read both back from storage.
		settings.findViewById(R.id.rlGridLinesProperty).performClick();
		settings.findViewById(R.id.rlBlackBoardProperty).performClick();

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((SwitchCompat) again.findViewById(R.id.gridLinesSwitchButton)).isChecked());
		assertTrue(((SwitchCompat) again.findViewById(R.id.blackBoardSwitchButton)).isChecked());
		assertTrue(again.soundManager.isBlackBoardOn());
	}

	private static SettingsActivity open() {
		// Each call builds a new activity that reads the stored values at creation, so several
		// tests open again to see what was saved.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static boolean checked(SettingsActivity settings, int id) {
		return ((SwitchCompat) settings.findViewById(id)).isChecked();
	}

	/** Clicks a view of the dialog on top, then runs the action it posts. */
	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void storedValuesShowWithoutAskingAndTheQuestionsGuardNotificationsAndTimer() {
		// Notification off and timer disabled are stored before opening, to check the switches are
		// set from storage without raising a question dialog.
		Prefs.putBoolean(app, PrefKey.NOTIFICATION.name(), false);
		Prefs.putBoolean(app, PrefKey.DISABLE_TIMER.name(), true);
		SettingsActivity settings = open();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(checked(settings, R.id.notificationSwitchButton));
		assertTrue(checked(settings, R.id.disableTimerSwitchButton));

		settings.findViewById(R.id.rlNotificationProperty).performClick(); // on: no question
		assertNull(ShadowDialog.getLatestDialog());
		settings.findViewById(R.id.rlNotificationProperty).performClick(); // off: asks; its cancel keeps it on
		clickInDialog(R.id.confirm_button);
		assertTrue(checked(settings, R.id.notificationSwitchButton));
		assertTrue(settings.soundManager.isNotificationOn());
		settings.findViewById(R.id.rlNotificationProperty).performClick();
		// turn_off is the button that carries the change here, while confirm_button above kept
		// notifications on.
		clickInDialog(R.id.turn_off);
		assertFalse(settings.soundManager.isNotificationOn());

		settings.findViewById(R.id.rlDisableTimerProperty).performClick(); // off: no question
		assertFalse(settings.soundManager.isTimerDisabled());
		settings.findViewById(R.id.rlDisableTimerProperty).performClick(); // on: asks; closing leaves it off
		clickInDialog(R.id.closeButton);
		assertFalse(checked(settings, R.id.disableTimerSwitchButton));
		assertFalse(settings.soundManager.isTimerDisabled());
		settings.findViewById(R.id.rlDisableTimerProperty).performClick();
		// For the timer the confirm button accepts the change, unlike the notification dialog
		// where it keeps the setting.
		clickInDialog(R.id.confirm_button);
		assertTrue(settings.soundManager.isTimerDisabled());
	}

	@Test
	public void gameSoundAndMusicFollowTheirSwitches() {
		// A 2000 ms media entry for music.wav in the cache directory lets ShadowMediaPlayer
		// prepare the music so it can start playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "music.wav").getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		SettingsActivity settings = open();
		assertTrue(settings.soundManager.isMusicPlaying());
		// The row click turns the music off and a click on the switch itself turns it back on, so
		// both paths toggle it.
		settings.findViewById(R.id.rlBGSoundProperty).performClick();
		assertFalse(settings.soundManager.isMusicPlaying());
		settings.findViewById(R.id.bgSoundSwitchButton).performClick();
		assertTrue(settings.soundManager.isMusicPlaying());

		settings.findViewById(R.id.rlSoundProperty).performClick();
		// Tones are reset only once sound is off, so anything counted below was played after that
		// point.
		ShadowToneGenerator.reset();
		settings.findViewById(R.id.rlSoundProperty).performClick(); // the tap's own sound, still off
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		// With sound back on, one tap on another row plays exactly one tone.
		settings.findViewById(R.id.rlFaqs).performClick();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void faqOpensTheBrowserAndNewsOpensAndClosesInPlace() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlFaqs).performClick();
		Intent faq = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("https://www.puzzles.example/help/?faqs", faq.getDataString());

		settings.findViewById(R.id.rlNews).performClick();
		WebView news = settings.findViewById(R.id.news_webview);
		String url = shadowOf(news).getLastLoadedUrl();
		assertEquals("https://www.puzzles.example/super/misc/news?ver=1.0", url);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_news_items_containers).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_items_scrl_view).getVisibility());
		View progress = settings.findViewById(R.id.news_progress_bar);
		// The test calls the WebViewClient's page callbacks itself to drive the progress bar:
		// started shows it, finished hides it.
		shadowOf(news).getWebViewClient().onPageStarted(news, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(news).getWebViewClient().onPageFinished(news, url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(settings.getString(R.string.close_info), text(settings, R.id.tvNewsMainTxt));

		// A second click on the same row closes the news, brings back the settings list and
		// restores the wordSearch_news title.
		settings.findViewById(R.id.rlNews).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.ll_news_items_containers).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_items_scrl_view).getVisibility());
		assertEquals(settings.getString(R.string.wordSearch_news), text(settings, R.id.tvNewsMainTxt));
	}

	@Test
	public void contactFormRefusesBadInputSendsAndRemembersTheEmail() throws Exception {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlContactus).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		EditText email = form.findViewById(R.id.etEmail), message = form.findViewById(R.id.etComments);
		email.setText("player@mail");
		// The email is checked before the message: with "player@mail" only the email error is set,
		// and with the longer address the empty message is refused next.
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter your email", String.valueOf(email.getError()));
		email.setText("player@mail.example");
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter your message", String.valueOf(message.getError()));
		message.setText("The board froze.");
		form.findViewById(R.id.btnSend).performClick();
		// Sending is asynchronous; when it succeeds tvSend becomes visible and btnSend is hidden.
		await(() -> form.findViewById(R.id.tvSend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.btnSend).getVisibility());

		// The email is stored under user_contact_us_email after sending, so the test waits for it
		// before building a new ContactUsDialog, whose etEmail is expected to be filled with that
		// address.
		await(() -> !Prefs.getString(app, "user_contact_us_email", "").isEmpty());
		assertEquals("player@mail.example", ((EditText) new ContactUsDialog(settings).findViewById(R.id.etEmail)).getText().toString());
	}

	/**
	 * A three-by-three grid whose top row spells C A T, the only word given for board 70.
	 */
	private static final String BOARD = "{\"board\":[[\"C\",\"A\",\"T\"],[\"X\",\"Q\",\"Z\"],[\"W\",\"J\",\"V\"]]}";

	private BoardStoryActivity storyBoard() {
		SqlExecutor db = new SqlExecutor(app);
		// INSERT OR REPLACE lets storyBoard run more than once in a test, as the orientation test
		// does, without key clashes.
		db.execSQL("INSERT OR REPLACE INTO Theme VALUES (7, 0, 'Pets', '', 'r')");
		db.execSQL("INSERT OR REPLACE INTO Board VALUES (70, 7, ?, ?)", BOARD, "{\"val_word\":[[\"C\",\"A\",\"T\"]]}");
		Prefs.putBoolean(app, "welcome_board_dialog", false);
		return openBoard().get();
	}

	@Test
	public void theBoardShowsTheChoicesMadeInSettings() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlBlackBoardProperty).performClick();
		settings.findViewById(R.id.rlMonochromeProperty).performClick();
		settings.findViewById(R.id.rlGridLinesProperty).performClick();
		settings.findViewById(R.id.rlDisableTimerProperty).performClick();
		// The timer row's question is the newest dialog at this point and is confirmed, so the
		// timer is disabled when the board opens.
		clickInDialog(R.id.confirm_button);

		BoardStoryActivity board = storyBoard();
		assertEquals(board.getResources().getColor(R.color.board_black_color),
				((ColorDrawable) board.findViewById(R.id.rlBoardBody).getBackground()).getColor());
		assertEquals(View.GONE, board.findViewById(R.id.tvBoardTimer).getVisibility());
		assertEquals("0", text(board, R.id.tvBoardScore));
		BoardView view = board(board);
		// Dragging from cell 0,0 to 0,2 traces C A T along the top row and finds the board's word.
		drag(view, 0, 0, 0, 2);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals(1, drawn.getLinePaintHistoryCount()); // the found word's trace, and no grid
		// The trace colour is GameConfig.colorCode parsed as hex after a "#" prefix.
		assertEquals(Color.parseColor("#" + GameConfig.colorCode), drawn.getDrawnLine(0).paint.getColor());
	}

	@Test
	public void orientationIsStoredShownAndFollowedByTheBoard() {
		SettingsActivity settings = open();
		assertEquals("Auto", text(settings, R.id.tvOrientationModeTxt));
		settings.findViewById(R.id.rlScreenOrientation).performClick();
		// Item 2 of the orientation list is Portrait and item 1 Landscape, as the label and the
		// board's requested orientation confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// A new settings screen shows the stored choice, and storyBoard then opens a board that
		// applies it.
		assertEquals("Portrait", text(open(), R.id.tvOrientationModeTxt));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, storyBoard().getRequestedOrientation());

		settings.findViewById(R.id.rlScreenOrientation).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The screen that made the choice also updates its label in place.
		assertEquals("Landscape", text(settings, R.id.tvOrientationModeTxt));
		// Landscape maps to SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which lets the board use either
		// landscape side.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, storyBoard().getRequestedOrientation());
	}

	@Test
	public void aNewLanguageIsStoredAndTheRestartedScreensAndRequestsUseIt() throws Exception {
		SettingsActivity settings = open();
		assertEquals("English", text(settings, R.id.tvLanguageProperty));
		settings.findViewById(R.id.rlLanguageProperty).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The language list has 15 entries with Deutsch at index 2; choosing it starts
		// ProcessPhoenix rather than recreating the screen.
		assertEquals(15, list.getListView().getCount());
		assertEquals("Deutsch", list.getListView().getAdapter().getItem(2));
		shadowOf(list).clickOnItem(2);
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), restart.getComponent().getClassName());
		RuntimeEnvironment.getApplication().onCreate(); // the restarted process sets the application up afresh

		List<String> requests = Collections.synchronizedList(new ArrayList<>()); // "path action" of each request
		// Port 0 lets the system pick a free loopback port; the handler records each request, then
		// answers status 200 with the two-byte body "{}".
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", x -> {
			// The greedy leading .* keeps the last action value found on a line; a body
			// {"action":"x"} sent to /p is recorded as "/p x", and a body with no action field is
			// kept whole.
			requests.add(x.getRequestURI().getPath() + " " + new String(x.getRequestBody().readAllBytes()).replaceAll(".*\"action\":\"([^\"]*)\".*", "$1"));
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("{}".getBytes());
			x.close();
		});
		recorder.start();
		// The app's requests go to the address in this property, as the recorded paths below
		// confirm.
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:" + recorder.getAddress().getPort());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
			// Both awaited requests carry de in their path, showing the new language reaches the
			// server URLs as well as the resources.
			await(() -> requests.contains("/super/engine/de/index.php superwordsearchthemes")
					&& requests.contains("/super/engine/de/index.php sperwrdsrch_pininsert"));
		} finally {
			// Stopping in finally frees the port even when await fails.
			recorder.stop(0);
		}
		assertEquals("Deutsch", text(open(), R.id.tvLanguageProperty));
		ResumeActivity pause = Robolectric.buildActivity(ResumeActivity.class).setup().get();
		((EditText) pause.findViewById(R.id.et_dictionary)).setText("Hund");
		pause.findViewById(R.id.ib_search).performClick();
		// The dictionary lookup on the pause screen now asks with lang=de.
		assertEquals("https://www.dictionary.example/?lang=de&word.search=Hund", shadowOf(pause).getNextStartedActivity().getDataString());
	}

	@Test
	public void recalculatingAsksFirstThenRestarts() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlRe_cal).performClick();
		assertEquals(settings.getString(R.string.askForReCal), text(ShadowDialog.getLatestDialog(), R.id.unlockText));
		// closeButton dismisses the question without starting anything; only confirm_button leads
		// to the ProcessPhoenix restart.
		clickInDialog(R.id.closeButton);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		settings.findViewById(R.id.rlRe_cal).performClick();
		clickInDialog(R.id.confirm_button);
		assertEquals(ProcessPhoenix.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVideoWatchedInTheCoinStoreOfTheAdRowAddsItsCoinsAndShowsThemInBothDialogs() {
		GameTestSupport.startGame();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the ad SDK starts 2 s after the launch
		// online returns the activity it was given, so it can wrap open() directly.
		SettingsActivity settings = GameTestSupport.online(open());
		settings.findViewById(R.id.rlAdPurchase).performClick();
		Dialog unlock = ShadowDialog.getLatestDialog();
		// claim_layout in the unlock dialog opens the coin store as a second dialog, whose video
		// button is clicked next.
		clickInDialog(R.id.claim_layout);
		Dialog store = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.play_video_button);

		assertEquals(GameConfig.initialHintCount + 300, settings.getHintCount()); // the game's amount for a video
		// Both dialogs still open refresh their coin label, not only the activity's hint count.
		assertEquals("400", text(unlock, R.id.availCoins));
		assertEquals("400", text(store, R.id.availCoins));
	}

	@Test
	public void consentRowOnlyInTheGdprRegionAndGamesScreensNeedSignIn() {
		SettingsActivity settings = open();
		// Outside the GDPR region the consent row is hidden, and the achievements and leaderboard
		// buttons start no activity while not signed in.
		assertEquals(View.GONE, settings.findViewById(R.id.rlUserConsent).getVisibility());
		settings.findViewById(R.id.ib_achievement).performClick();
		settings.findViewById(R.id.ib_leaderboard).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(AchievementManager.getInstance(settings).isSignedIn());

		// Setting the GDPR geography on the ad SDK's configuration before a new open() makes the
		// consent row visible.
		AppLovinSdk.getInstance(app).getConfiguration().setConsentFlowUserGeography(ConsentFlowUserGeography.GDPR);
		settings = open();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rlUserConsent).getVisibility());
		settings.findViewById(R.id.rlUserConsent).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(app.getSharedPreferences("gdprPref", 0).getBoolean("show_consent_dialog", true));
	}

	@Test
	public void backLeavesSettings() {
		SettingsActivity settings = open();
		// onKeyUp is called directly with a back key-up event, so the activity's own key handling
		// is what finishes it.
		settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}
}
