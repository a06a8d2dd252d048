package word.search.puzzle.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ads.BannerAd;
import app.common.Endpoints;
import app.common.GameConfig;
import app.core.BoardView;
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

/**
 * What the game's tests share. As a rule: the game server stand-in for each test; afterwards, the game's requests
 * still on their way end and their answers reach the main thread within the test, and the statics a test may have
 * changed are put back (they outlive a test in Robolectric's sandbox). Statics: starting the game, naming the
 * networks, waiting on the main thread, reading a text, and a story board to play.
 */
public class GameTestSupport extends ExternalResource {
	// CAT along the top row, DOG down the first column, BEE along the bottom row
	static final String BOARD = "{\"board\":[[\"C\",\"A\",\"T\",\"X\",\"Y\"],[\"D\",\"Q\",\"Z\",\"W\",\"K\"],"
			+ "[\"O\",\"J\",\"V\",\"M\",\"N\"],[\"G\",\"H\",\"I\",\"L\",\"R\"],[\"B\",\"E\",\"E\",\"S\",\"U\"]]}";
	static final String WORDS = "{\"val_word\":[[\"C\",\"A\",\"T\"],[\"D\",\"O\",\"G\"],[\"B\",\"E\",\"E\"]]}";

	public GameServer server;

	@Override
	protected void before() throws Exception {
		server = GameServer.start(0);
	}

	@Override
	protected void after() {
		for (long end = System.currentTimeMillis() + 10000; ; LockSupport.parkNanos(5000000)) {
			ShadowLooper.idleMainLooper();
			if (!gameThreadRunning() || System.currentTimeMillis() > end) break;
		}
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
		System.clearProperty(InstallReferrerClient.REFERRER_PROPERTY);
		GameConfig.premiumUnlocked = false;
		GameConfig.expertMode = false; // expert mode
		GameConfig.nextThemeDownloaded = false; // the next theme's boards are here
		AccessToken.setCurrentAccessToken(null); // the stand-ins' sign-in, friends, dialogs and region
		GraphRequest.setTestFriends(new JSONArray());
		GameRequestDialog.lastShown = null;
		ShareDialog.lastShown = null;
		AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).getConfiguration().setConsentFlowUserGeography(ConsentFlowUserGeography.OTHER);
		ReflectionHelpers.setField(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()), "initialized", false); // as in a new process
		ReflectionHelpers.setStaticField(BannerAd.class, "instance", null);
	}

	/** True while a thread the game started (its requests, its workers) still runs. */
	static boolean gameThreadRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getClassLoader() == GameTestSupport.class.getClassLoader() && !thread.getClass().getName().startsWith("android"))
				return true;
		return false;
	}

	/** Starts the game as the launcher does, leaving out the theme list it opens. */
	public static void startGame() {
		shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).clearNextStartedActivities();
	}

	/** Names the device's networks as a device does (Robolectric leaves their type names empty), so the game is online. */
	public static <T extends Context> T online(T context) {
		for (NetworkInfo n : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return context;
	}

	/** Runs the main thread's tasks until the condition holds; fails after 20 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Lays the view out on a 480 x 800 screen, as a list must be to make its rows. */
	static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Story theme 7, "Pets", with board 70 (BOARD), shown without the welcome popup; returns the database. */
	static SqlExecutor petsTheme() {
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		SqlExecutor db = new SqlExecutor(RuntimeEnvironment.getApplication());
		db.execSQL("INSERT INTO Theme VALUES (7, 0, 'Pets', '', 'r')");
		db.execSQL("INSERT INTO Board VALUES (70, 7, ?, ?)", BOARD, WORDS);
		return db;
	}

	/** Opens the board of story theme 7 as the first row of the list does. */
	static ActivityController<BoardStoryActivity> openBoard() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardStoryActivity.class)
				.putExtra("info", "7").putExtra("theme_position", "0");
		return Robolectric.buildActivity(BoardStoryActivity.class, intent).setup();
	}

	/** The board, in a holder of its own in rlBoardBody (a hinted word's pulsing circle may come after it). */
	static BoardView board(Activity activity) {
		ViewGroup body = activity.findViewById(R.id.rlBoardBody);
		for (int i = 0; i < body.getChildCount(); i++)
			if (body.getChildAt(i) instanceof ViewGroup && ((ViewGroup) body.getChildAt(i)).getChildAt(0) instanceof BoardView)
				return (BoardView) ((ViewGroup) body.getChildAt(i)).getChildAt(0);
		return null;
	}

	/** A finger's drag over the board from one cell to another. */
	static void drag(BoardView board, int row1, int col1, int row2, int col2) {
		Rect from = board.getBoardInfo().cells[row1][col1].bounds, to = board.getBoardInfo().cells[row2][col2].bounds;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			Rect cell = action == MotionEvent.ACTION_DOWN ? from : to;
			MotionEvent event = MotionEvent.obtain(0, 0, action, cell.exactCenterX(), cell.exactCenterY(), 0);
			board.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Finds CAT, DOG and BEE: every word of BOARD. */
	static void findAll(Activity activity) {
		drag(board(activity), 0, 0, 0, 2);
		drag(board(activity), 1, 0, 3, 0);
		drag(board(activity), 4, 2, 4, 0);
	}

	/** The text view of the listed word at this place. */
	static TextView word(Activity activity, int index) {
		return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llBoardWord)).getChildAt(index)).getChildAt(0);
	}
}
