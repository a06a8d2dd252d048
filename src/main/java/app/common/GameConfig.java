/*
 * Game-wide settings and shared state live here as public statics, with no accessors or locking,
 * so every screen reads and writes the same values directly. The constants are ids and keys that
 * other code matches by value, such as sound ids, broadcast names and notification extras. The
 * other fields are set at start or during play. BoardModel derives the board geometry fields from
 * screenWidth and screenHeight, so those two must be set before any board is built.
 */
package app.common;

import android.graphics.Bitmap;
import android.view.View;

/** Game-wide settings and shared state, read and written as statics. */
public class GameConfig {

	public enum StoreType { GOOGLE, AMAZON }

	/** Setting keys of the SoundManager store. */
	public enum PrefKey { GAME_SOUND, BACKGROUND_SOUND, BLACK_BOARD, MONOCHROME, GRID_LINES, NOTIFICATION, DISABLE_TIMER, DISPLAYMODE }

	public enum OrientationMode { AUTO, PORT, LANDSCAPE }

	/** How a theme was unlocked; the ordinal is stored, so the order stays. */
	public enum RewardSource { VIDEO, COINS }

	/** Play Games commands. */
	public enum ServiceEvent { google_initialize, google_showAchievements, google_scoreSubmit, achievements, achievement_unlock }

	/** Facebook Graph request kinds. */
	public enum RequestContext { lng_ctx_fb, lgn_ctx_fb_fndlst }

	// local broadcast of a message to show; sent under one pair of names, received under the other
	public static final String broadcastAction = "word.search.puzzle.HINTS_EARNED";
	public static final String ACTION_HINTS_EARNED = broadcastAction;
	public static final String broadcastMessageKey = "message";
	public static final String EXTRA_HINTS_MESSAGE = broadcastMessageKey;

	// notification extras
	public static final String callFromKey = "callFrom";
	public static final String pushNotificationKey = "pushNotification";
	public static final String earnHintsKey = "earnHints";

	// sound ids, as SoundManager.playSound takes them
	public static final int clickSound = 0;
	public static final int hintSound = 1;
	public static final int gameOverSound = 2;
	public static final int selectSound = 3;
	/**
	 * incorrectWordSound is the same id as selectSound, 3, so both events play one sound.
	 */
	public static final int incorrectWordSound = selectSound;
	public static final int errorSound = 4;
	public static final int[] toneSounds = {5, 6, 7, 8};
	/**
	 * wordFoundSounds is the same array object as toneSounds, so writing an element under either
	 * name changes both.
	 */
	public static final int[] wordFoundSounds = toneSounds;

	// per-word colours, AARRGGBB without '#'
	public static final String[] colorTable = {
		"99F44336", "992196F3", "994CAF50", "99FF9800", "999C27B0", "9900BCD4",
		"99E91E63", "998BC34A", "993F51B5", "99FFC107", "99009688", "99795548",
		"99673AB7", "99CDDC39", "9903A9F4", "99FF5722", "99607D8B", "99FFEB3B",
		"99F44336", "992196F3", "994CAF50", "99FF9800", "999C27B0", "9900BCD4"};
	/**
	 * Same AARRGGBB form as colorTable, without the '#'.
	 */
	public static String colorCode = "99FFA000";
	/**
	 * Unlike colorTable, these keep the leading '#'. TraceStyle.getColor adds the '#' only for the
	 * bare form.
	 */
	public static final String[] themeColors = {"#E57373", "#64B5F6", "#81C784", "#FFB74D", "#BA68C8", "#4DD0E1"};

	/**
	 * Hides the status and navigation bars and lays content out beneath them. With the sticky flag
	 * a swipe shows the bars only for a moment. ThemeShareDialog.show sets these flags on its
	 * decor view before it lets the window take focus.
	 */
	public static final int buildFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	/**
	 * 24 * 60 * 60.
	 */
	public static final int secondsPerDay = 86400;
	public static final int initialHintCount = 100;
	public static final int coinStep = 100;

	// versions and keys set at start
	public static String currentTheme;
	public static String appVersion;
	public static String APP_VERSION;
	/**
	 * AchievementManager uses this as the leaderboard id when it submits the total score.
	 */
	public static String encodedKey;
	public static String themeStoreKey;

	// screen
	public static int screenWidth;
	/**
	 * In portrait BoardModel divides screenWidth by the grid size. For example, 1080 / 12 gives
	 * cells of 90. In landscape it first subtracts screenHeight * 58 / 480.
	 */
	public static int screenHeight;

	// purchase and mode flags
	public static boolean premiumUnlocked;
	/**
	 * Flags without an initializer start false. Only soundOn, clicksEnabled and gridLinesEnabled
	 * start true.
	 */
	public static boolean tabletScreen;
	public static boolean adsDisabled;
	public static boolean noAdsPurchased;
	public static boolean musicEnabled;
	public static boolean achievementsEnabled;
	public static boolean messageShown;
	public static boolean rateDialogShown;
	public static boolean adShowing;
	public static boolean tutorialShown;
	public static boolean expertMode;
	public static boolean nextThemeDownloaded;
	public static boolean notificationsEnabled;
	public static boolean hintsEnabled;
	public static boolean isSwitchingScreen;
	public static boolean freeHints;
	public static boolean puzzleCompleted;
	public static boolean soundOn = true;
	public static boolean clicksEnabled = true;
	public static boolean gridLinesEnabled = true;
	public static boolean hintActive;

	// pending theme unlock (-999 = none) and counters
	public static int pendingThemeId = -999;
	public static int pendingThemePosition = -999;
	public static int expiredThemeCount;

	// board
	public static int gridSize;
	/**
	 * BoardModel sets cellWidth and cellSize to the same value. boardWidth is cell * n, which can
	 * be a few pixels short of the screen side because of integer division.
	 */
	public static int cellWidth;
	public static int boardWidth;
	public static int cellSize;
	/**
	 * Integer three quarters of a cell, so a 90-pixel cell gives 67.
	 */
	public static int traceWidth;
	public static int boardWordCount;
	public static float gridLineWidth = 2f;
	public static int hintWordIndex = -1;
	public static String lastError;
	public static String board;
	public static String solution;
	public static String wordList;
	public static Bitmap boardBitmap;

	// intent holders
	public static Class<?> mainActivityClass;
	public static Class<?> rewardActivityClass;
	public static Class<?> purchaseActivityClass;
	public static Class<?> targetActivity;
	public static Class<?> nextActivity;
	public static Class<?> gameActivityClass;
	public static Class<?> hintActivityClass;
	public static Class<?> settingsActivityClass;
	public static Class<?> themeActivityClass;
	public static Class<?> shareActivityClass;
}
