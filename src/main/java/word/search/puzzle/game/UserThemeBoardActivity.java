/*
 * Runs one word-search board for a user-made theme, either the player's own or a shared one. It
 * loads the theme's first unplayed board from the database and builds a list of the board's words
 * under a BoardView. It also keeps a clock and a score while the player traces words. onCreate and
 * setupLayout prepare the views; on the first start, init calls applyThemeStyling, which creates
 * the BoardView and calls loadPuzzle, and onBoardLoaded then attaches the board. Each found word
 * goes through onWordFound, which counts it, stores the count on a background thread, adds 7000
 * points and animates a score tip whose start calls finishCompletedBoard once onBoardFinished has
 * set completed. Hints share the static GameConfig.hintWordIndex and hintActive with the board,
 * and ad-gated navigation returns through onNotice.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gamedb.GameDatabase;
import app.core.BoardView;
import app.core.GameEntry;
import app.core.LineSelector;
import app.core.PuzzleState;
import app.core.ThemeConfig;
import app.common.GameConfig;
import app.dialogs.AdPurchaseGate;
import app.dialogs.CommonAlertDialog;
import app.dialogs.EarnCoinsDialog;
import app.dialogs.GameOverDialog;
import ads.InterstitialAd;
import ads.BannerAd;
import prefs.Prefs;
import achievements.AchievementManager;
import app.facebook.FacebookManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserThemeBoardActivity extends GameActivity implements
BoardView.WordSelectionListener, GameOverDialog.Listener
{

	/**
	 * Clock parts shown in timerText. loadPuzzle seeds them from elapsedSeconds and TimerTick
	 * advances them with carries.
	 */
	private int minutes;
	private int seconds;
	private int hours;
	boolean hintShowing = false;
	/**
	 * Static, so the value outlives this activity; updateMedalProgress recomputes it from stored
	 * stats before each medal check.
	 */
	public static int totalWordsFound;
	/**
	 * Static count of finished games, refreshed in onPuzzleFinished and read by
	 * checkLevelAchievement.
	 */
	public static int completedPuzzles;
	private int hintCost;
	private RelativeLayout allContainer;
	public static boolean tutorialWordPending = false;
	private RelativeLayout headingLayout = null;
	private RelativeLayout wordLayout = null;
	private RelativeLayout bodyLayout = null;
	private RelativeLayout boardContainer = null;
	private RelativeLayout mainContainer = null;
	private RelativeLayout scoreTipLayout = null;
	private RelativeLayout hintLayout = null;
	RelativeLayout adContainer;
	private LinearLayout adLayout = null;
	private LinearLayout themeLayout = null;
	private TextView scoreText = null;
	private TextView timerText = null;
	private TextView themeText = null;
	private TextView levelText = null;
	private TextView scoreTipText = null;
	private ImageButton pauseButton = null;
	private ImageButton hintButton = null;
	private View topDivider = null;
	private View bottomDivider = null;
	private View themeDivider = null;
	private int themeId = 0;
	private int nextThemeId = 0;
	private String nextThemeName = "";
	SharedPreferences prefs = null;
	Activity hostActivity = null;
	/**
	 * Word display mode read from the database per theme: 0 shows unfound words in plain text, any
	 * other value shows them shuffled.
	 */
	int hintMode = 1;
	String[] words = null;
	ArrayList<String> puzzleIds = new ArrayList<String>();
	/**
	 * Id of the board being played, as a string; loadPuzzle parses it with Integer.parseInt. It is
	 * replaced by the first unplayed board unless fromSaved is true.
	 */
	String puzzleId = "";
	boolean fromSaved = false;
    CommonAlertDialog pauseDialog;
	private BoardView boardView = null;
	private int headingHeight = 0;
	/**
	 * Set once the BoardView is in bodyLayout; onConfigurationChanged clears it so the rebuilt
	 * board gets attached again.
	 */
	private boolean boardReady = false;
	/**
	 * Index into GameConfig.wordFoundSounds for the found-word sound; goGameOver resets it to 0.
	 */
	private int toneIndex = 0;
	/**
	 * Points of the latest found word, written by markWordFound and shown as the score tip text.
	 */
	private int bonusPoints = 0;
	private int score = 0;
	private boolean firstStart = true;
	private ScaleAnimation scaleAnim = null;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so loadPuzzle creates a new one for every
	 * unsolved board.
	 */
	private Timer timer = null;
	InterstitialAd interstitial;
	private BannerAd bannerAd = null;
	public Object timerLock = new Object();
    /**
     * Total play seconds, the value saved to the database; hours, minutes and seconds only feed
     * the display.
     */
    private int elapsedSeconds = 0;
	private String timeString = "0:0";
    /**
     * TimerTick counts only while this is true; pause, onPause and the pause dialog switch it off
     * and back on.
     */
    private boolean running = true;
    private PuzzleState puzzleState = null;
    private GameEntry puzzleData = null;
    private ArrayList<String> foundWords = new ArrayList<String>();
	/**
	 * True once the board is solved; it changes the back key, the hint button and whether state is
	 * saved on pause.
	 */
	private boolean completed = false;
	private int foundCount = 0;
	private AlertDialog alertDialog = null;
	private Vector<TextView> wordViews = new Vector<TextView>();
    /**
     * Word index chosen for the next hint by prepareHint. It is kept apart from
     * GameConfig.hintWordIndex, which holds the word the board is highlighting.
     */
    private int hintWordIndex = -1;
	/**
	 * Set by findScrambledWord when the hint will unscramble a listed word instead of marking it
	 * on the board.
	 */
	private boolean unscrambleMode = false;
	/**
	 * True when no unfound word is still shown scrambled, not when every word is found; hints then
	 * highlight a word on the board.
	 */
	private boolean allFound = false;
	private FlowLayout wordFlowLayout = null;
	private GameOverDialog gameOverDialog = null;
	EarnCoinsDialog hintDialog = null;
	private boolean ownTheme = false;
	private boolean themeReferrer = false;
	/**
	 * Maps each word index to its " . " marker view, so the marker can be recolored when that word
	 * is found.
	 */
	private HashMap<Integer , TextView> wordIndexViews = null;
    /**
     * Last string built by buildCellsString and saved with the board state.
     */
    private String wordPositions = "";
    private RelativeLayout.LayoutParams scoreTipParams = null;
	int lastReward = 0;
	boolean hintShowingUnused = false;
	ScaleAnimation hintAnim = null;

    /**
     * Called once per found word from onWordFound. The per-board counter it raises is stored apart
     * from the board state that saveGameState writes.
     */
    private void saveFoundWord() {
        new Thread() {
            @Override
            public void run() {
                // Runs on a background thread. The words-found count is read, raised by one and
                // written back. The theme stops expiring at its first found word.
                int previousStatus = storage.getDatabase().getWordsFoundCount(
                        themeId, puzzleId);
                if (previousStatus == 0 && storage.getDatabase().hasTimedGame(themeId))
                    storage.getDatabase().removeTimedGame(themeId);
                storage.getDatabase().updateWordsFound(themeId, puzzleId,
                        previousStatus + 1);
            }
        }.start();
    }

    /**
     * Example: with 3 of 8 words found the header reads "Found 3/8 words". words must already be
     * filled by loadPuzzle.
     */
    private void updateFoundText() {
        levelText.setText("Found " + foundCount + "/" + words.length + " words");
    }

    /**
     * BoardView calls this when a traced line matches no word; only a sound plays and the score
     * stays as it is.
     */
    @Override
    public void onWrongWord() {
        soundManager.playSound(GameConfig.incorrectWordSound);
    }

    /**
     * The Timer thread fires run once a second, and run posts tick to the UI thread because
     * timerText may only change there.
     */
    private class TimerTick extends TimerTask {
        /**
         * The Thread subclass is only passed to runOnUiThread as a Runnable, so its run executes
         * on the UI thread and is never started as a thread.
         */
        final private Runnable tick = new Thread() {
            @Override
            public void run() {
                try {
                    // While paused, ticks are dropped and the clock stands still.
                    if (running) {
                        elapsedSeconds++;
                        seconds++;
                        // Carry example: at 0:59 the next tick gives seconds 60, which becomes
                        // minutes 1 and seconds 0, shown as "01:00".
                        if (seconds == 60) {
                            minutes++;
                            seconds = 0;
                        }
                        if (minutes == 60) {
                            hours++;
                            minutes = 0;
                        }
                        // Hours appear only above zero and each part is padded to two digits; 3725
                        // seconds reads "01:02:05".
                        timeString = (hours > 0 ? ((hours > 9 ? hours : "0"
                                + hours) + ":")
                                : "")
                                + ((minutes > 9 ? minutes : "0" + minutes)
                                + ":" + (seconds > 9 ? seconds : "0" + seconds));
                        timerText.setText(timeString);
                    }
                } catch (Exception ex) {

                }
            }
        };

        @Override
        public void run() {
            // The lock only covers posting the tick; the tick itself runs later on the UI thread,
            // outside the lock.
            synchronized (timerLock) {
                UserThemeBoardActivity.this.runOnUiThread(tick);
            }
        }
    }

    /**
     * Sets the static tutorialWordPending flag before invalidating, so the BoardView's next draw
     * sees it; the board tutorial dialog calls this when it closes.
     */
    private void requestRedraw() {
        tutorialWordPending = true;
        boardView.invalidate();
    }

    /**
     * A banner loads only when ads are allowed, premium is not unlocked and
     * GameConfig.messageShown is false. If a next-ad time is set (above 0), the banner waits until
     * that time has passed; a time 5 seconds ahead means no banner on this call.
     */
    private void loadBannerIfAllowed() {
        if (Prefs.isAdAllowed(getBaseContext())
                && !GameConfig.premiumUnlocked
                && !GameConfig.messageShown) {
            if (soundManager.getNextAdTime() > 0) {
                if ((soundManager.getNextAdTime() - System.currentTimeMillis()) <= 0) {
                    loadBanner();
                }
            } else {
                loadBanner();
            }
        }
    }

    /**
     * The following puzzle comes from the own-theme or shared-theme tables, matching ownTheme. An
     * id of 0 is handled in onNotice.
     */
    private void loadNextTheme() {

        // Both fields are cleared first, so the values of the previous theme never carry over when
        // the lookup finds nothing.
        nextThemeId = 0;
        nextThemeName = "";
        if (ownTheme) {
            nextThemeId = storage.getDatabase().getOwnNextPuzzleId(
                    themeId);
            nextThemeName = storage.getDatabase().getOwnPuzzleName(nextThemeId);
        } else {
            nextThemeId = storage.getDatabase().getNextPuzzleId(themeId);
            nextThemeName = storage.getDatabase().getThemeName(nextThemeId);
        }
    }

    /**
     * Measures the main container again after a banner is attached; any exception is ignored.
     */
    private void measureMainContainer() {
        try {
            mainContainer.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the game-over dialog, updates the finished-game count and milestones, and may show the
     * rating prompt.
     */
    private void onPuzzleFinished() {
        // The dialog is built only once; onDismiss sets it back to null so the next finished board
        // can show a new one.
        if (gameOverDialog == null) {
			gameOverDialog = new GameOverDialog(this, score,
					this, themeId, elapsedSeconds, nextThemeId,
					nextThemeName);
            gameOverDialog.setCancelable(false);
            if (!isDestroyed() && !isFinishing())
                gameOverDialog.show();
        }
        // If the count query fails, the last known value stays in completedPuzzles.
        try {
            completedPuzzles = storage.getDatabase().countFinishedGames();
        } catch (Exception ex) {

        }

        // Only the 1st, 30th and 50th finished game report an achievement.
        if (completedPuzzles == 1 || completedPuzzles == 30 || completedPuzzles == 50) {
            checkLevelAchievement();
        }
        // The review threshold is 10 finished boards while the appNewStart flag is unset,
        // otherwise 2. Only counts under the threshold are stored: with threshold 2 and 1 stored,
        // the count reaches 2, the prompt shows and 1 stays stored, so the next finish prompts
        // again.
        if (prefs.getBoolean("reviewStatus", false) == false) {
            int review = 0;
            if (!Prefs.getFlag(this,
                    "appNewStart", false)) {
                review = 10;
            } else {
                review = 2;
            }
            int count = prefs.getInt("puzzleComplete", 0);
            count++;
            if (count >= review) {
                if (!UserThemeBoardActivity.this.isFinishing()) {
                    if (reviewPrompt != null) {
                        reviewPrompt.showRatingPrompt();
                    }
                }
            } else {
                prefs.edit().putInt("puzzleComplete", count).commit();
            }
        }
    }

    /**
     * Styles the views for the theme and orientation, then creates a fresh BoardView and loads the
     * puzzle into it, all on the UI thread.
     */
    private void applyThemeStyling() {
        UserThemeBoardActivity.this.runOnUiThread(new Thread() {
            @Override
            public void run() {
                // The dark theme recolors the body, the word list, the outer container and the
                // dividers.
                if (soundManager.isDarkTheme()) {
                    bodyLayout.setBackgroundColor(getResources()
                            .getColor(R.color.board_black_color));
                    bodyLayout.setBackgroundColor(getResources()
                            .getColor(R.color.board_black_color));
                    wordLayout.setBackgroundColor(getResources()
                            .getColor(R.color.board_black_word_color));
                    allContainer.setBackgroundColor(getResources()
                            .getColor(R.color.board_black_word_color));
                    // On a plain board the top divider keeps its layout color.
                    if (!soundManager
                            .isPlainBoard()) {
                        topDivider.setBackgroundColor(getResources()
                                .getColor(R.color.board_black_word_color));
                    }
                    // themeDivider exists only in the landscape layout, since findViews looks it
                    // up only there.
                    if (isLandscape && themeDivider != null)
                        themeDivider.setBackgroundColor(getResources().getColor(
                                R.color.board_black_word_color));
                    bottomDivider.setBackgroundColor(getResources()
                            .getColor(R.color.board_black_word_color));
                }
                if (isLandscape) {
                    themeLayout.setPadding(0, scaleWidth(5), 0, 0);
                }

                // Sizes pass through scaleWidth or scaleHeight, so the given numbers are design
                // units converted for the screen.
                int dp10 = scaleWidth(10);
                // showScoreTip also uses headingHeight as the vertical offset
                // of the board.
                headingHeight = scaleHeight(isLandscape ? 58 : 45);
                headingLayout.getLayoutParams().height = headingHeight;
                headingLayout.setPadding(isLandscape ? 0 : dp10, 0,
                        isLandscape ? 0 : dp10, 0);
                levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(isLandscape ? 12 : 16));

                levelText.setShadowLayer(0.04f, 2f, 2f,
                        android.graphics.Color.rgb(0, 0, 0));
                themeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(isLandscape ? 14 : 16));
                scoreText
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                scaleWidthFloat(isLandscape ? 12
                                        : 13));
                timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(!isLandscape ? 13 : 12));
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        scaleWidth(49), headingHeight);

                p.setMargins(scaleWidth(2), 0, 0, 0);

				// Each call creates a new BoardView; onBoardLoaded adds it to bodyLayout when
				// boardReady is false.
				boardView = new BoardView(UserThemeBoardActivity.this);

				boardView.setOnPositionListener(new LineSelector());

                // This activity receives found-word, wrong-word, board-finished and board-loaded
                // callbacks from the board.
                boardView.setOnWordSelectionListener(UserThemeBoardActivity.this);
				boardView.requestFocus();

                topDivider.getLayoutParams().height = scaleWidth(1);
                bottomDivider.getLayoutParams().height = scaleWidth(1);

                p.setMargins(scaleWidth(10), 0, 0, scaleWidth(4));

                wordLayout.setPadding(0, scaleWidth(5), 0, 0);

                // loadPuzzle must run after the BoardView exists, because it installs the hint
                // listener on it and loads the grid into it.
                loadPuzzle();
                // In landscape the theme divider height and the bottom divider width follow the
                // board's pixel width.
                if (isLandscape && themeDivider != null
                        && bottomDivider != null) {
                    themeDivider.getLayoutParams().height = GameConfig.boardWidth;
                    bottomDivider.getLayoutParams().width = GameConfig.boardWidth;
                }

				scoreTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(18));
                // Custom fonts are applied only when the storage has loaded them; otherwise the
                // layout fonts stay.
                if (storage.getFonts() != null) {
                    themeText.setTypeface(storage.getFonts().bodyFont);
                    levelText.setTypeface(storage.getFonts().headingFont);
                    scoreText.setTypeface(storage.getFonts().bodyFont);
                    timerText.setTypeface(storage.getFonts().bodyFont);
					scoreTipText.setTypeface(storage.getFonts().scoreTipFont);
				}
            }
        });
    }

    /**
     * Loads the chosen board and its saved state, fills the word list, restores the clock and
     * score, and starts the timer for an unsolved board. Any failure opens the splash screen.
     */
    private void loadPuzzle() {
        try {

            // The hint listener is installed on the current boardView before anything else so
            // board hints work on the newly built board.
            setupHintListener();
            foundWords = new ArrayList<String>();
            String theme = ownTheme ? storage.getDatabase().getOwnPuzzleName(
                    themeId) : storage.getDatabase()
                    .getThemeName(themeId);

            hintMode = storage.getDatabase().getThemeWordType(themeId);

            themeText.setText(theme);
            themeText.setSingleLine(true);
            if (!isLandscape)
                themeText.setWidth(scaleWidth(100));
            // goGameOver sets fromSaved to false, so a following theme always starts from its
            // first unplayed board.
            if (!fromSaved) {
                puzzleId = storage.getDatabase().getFirstUnplayedBoard(
                        themeId);
            }
            // With no board id, puzzleData keeps its earlier value; if it is still null, reading
            // puzzleData.solved below throws and the outer catch opens the splash screen.
            if (puzzleId != null && puzzleId.length() != 0) {
                puzzleData = storage.getDatabase().loadGameState(
                        themeId, Integer.parseInt(puzzleId));
                // The solution JSON holds "val_word", an array with one array of letter groups per
                // word. The groups are joined and the words separated by commas:
                // [["C","A","T"],["D","O","G"]] gives "CAT,DOG".
                JSONArray letterGroups = (new JSONObject(puzzleData.solution))
                        .optJSONArray("val_word");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < letterGroups.length(); i++) {
                    JSONArray letters = letterGroups.optJSONArray(i);
                    for (int j = 0; j < letters.length(); j++) {
                        builder.append(letters.get(j).toString());
                    }
                    builder.append(",");
                }
                // Removes the trailing comma. With no words the builder is empty and this throws,
                // which also ends in the splash screen.
                builder.deleteCharAt(builder.length() - 1);
                // The board, solution and word list go into static GameConfig fields; shuffleWord
                // reads GameConfig.solution from there.
                GameConfig.board = puzzleData.board;
                GameConfig.solution = puzzleData.solution;
                GameConfig.wordList = builder.toString();
                puzzleState = new PuzzleState(
                        Integer.parseInt(puzzleId), 0, puzzleData.solved);

                puzzleState.setup(GameConfig.board, puzzleData.foundPositions,
                        GameConfig.wordList, puzzleData.solved, puzzleData.elapsed,
                        puzzleData.score, puzzleData.paused, isLandscape);
                // A played-game row is created the first time this board is opened; saveGameState
                // later updates played games through updatePlayedGame.
                if (!storage.getDatabase().hasPlayedGame(themeId, puzzleId)) {
                    storage.getDatabase().insertPlayedGame(
                            puzzleId, themeId, 0, "", 0, 0,
                            0);
                }
            }
            puzzleIds = storage.getDatabase().getBoardIds(themeId);
            // Shows 0/n when puzzleId is not in the list. updateFoundText below replaces this
            // text.
            levelText.setText(puzzleIds.indexOf(puzzleId) + 1 + "/"
                    + puzzleIds.size());
            completed = puzzleData.solved;
            // The number of comma-separated words becomes GameConfig.boardWordCount, the bound for the
            // hint search loops.
            this.words = GameConfig.wordList.split(",");
            GameConfig.boardWordCount = words.length;
            foundCount = 0;
            updateFoundText();
            boardView.loadBoard(puzzleState.gridData, puzzleState.wordData,
                    puzzleState.extraData, isLandscape);
            elapsedSeconds = puzzleState.elapsedSeconds;
            hours = 0;
            minutes = 0;
            seconds = 0;
            // Splits saved seconds into clock parts: 754 gives 0 hours, 754 / 60 = 12 minutes and
            // 754 - 720 = 34 seconds, shown as "12:34".
            if (elapsedSeconds > 0) {
                hours = elapsedSeconds / 3600;
                int remaining = elapsedSeconds - hours * 3600;
                minutes = remaining / 60;
                seconds = remaining - minutes * 60;
            }
            timeString = (hours > 0 ? ((hours > 9 ? hours : "0" + hours) + ":")
                    : "")
                    + ((minutes > 9 ? minutes : "0" + minutes)
                    + ":" + (seconds > 9 ? seconds : "0" + seconds));
            timerText.setText(timeString);
            score = puzzleState.score;
            // With the timer hidden the score stands alone; otherwise it follows the timer after a
            // " / " separator.
            if (soundManager.isTimerHidden()) {
                timerText.setVisibility(View.GONE);
                scoreText.setText("" + score);
            } else {
                timerText.setVisibility(View.VISIBLE);
                scoreText.setText(" / " + score);
            }

            // Fresh collections each load, but the old rows stay in wordFlowLayout unless
            // removeAllWordViews ran before.
            wordViews = new Vector<TextView>();
            wordIndexViews = new HashMap<Integer, TextView>();
            // One row per word: a word TextView and a " . " marker whose view id is the word's
            // index.
            for (int i = 0; i < boardView.getBoardInfo().words.size(); i++) {
                LinearLayout linear = new LinearLayout(this);
                TextView wordText = new TextView(this);
                TextView foundText = new TextView(this);
                wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(GameConfig.tabletScreen && isLandscape ? 10
								: 15));
                foundText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						scaleWidthFloat(GameConfig.tabletScreen && isLandscape ? 10
								: 15));
                if (this.storage != null && this.storage.getFonts() != null) {
                    wordText.setTypeface(this.storage.getFonts().wordFont);
                    foundText.setTypeface(this.storage.getFonts().indexFont);
                }
                wordText.setTextColor(getResources().getColor(R.color.word_textView));
                foundText.setTextColor(getResources().getColor(R.color.word_textView));
                linear.addView(wordText);
					foundText.setText(" . ");
                foundText.setId(i);
                linear.addView(foundText);
                wordViews.add(wordText);
                wordFlowLayout.addView(linear);
                wordIndexViews.put(i, foundText);
            }
            // j and wc advance together, so each pass styles the word at index wc and its matching
            // views.
            try {
                for (int j = 0, wc = 0; j < boardView.getBoardInfo().words
                        .size(); j++) {
                    ThemeConfig entry = boardView.getBoardInfo().words.get(wc);
                    // With the greyed-out option, found words turn white on the dark theme and
                    // grey otherwise, and unfound ones grey; without it each word takes its own
                    // color.
                    if (soundManager.isGreyedOut()) {
                        if (entry.enabled) {
                            if (soundManager.isDarkTheme())
                                wordViews.get(wc).setTextColor(
                                        Color.parseColor("#ffffff"));
                            else
                                wordViews.get(wc).setTextColor(
                                        Color.parseColor("#999999"));
                        } else {
                            wordViews.get(wc).setTextColor(
                                    Color.parseColor("#999999"));
                        }
                    } else {
                        if (entry.premium)
                            wordViews.get(wc).setTextColor(entry.getColor());
                        else
                            wordViews.get(wc).setTextColor(
									entry.getColor());
				}
					// enabled marks a word found on the saved board, so foundCount is rebuilt here
					// and a resumed board shows its progress with struck-through words.
					if (entry.enabled) {
						foundCount++;
						updateFoundText();
                        wordViews.get(wc).setText(entry.name);
						wordViews.get(wc).setPaintFlags(
								wordViews.get(wc).getPaintFlags()
										| Paint.STRIKE_THRU_TEXT_FLAG);
                        // The marker takes the word's color from GameConfig.colorTable at the same
                        // index, or white or grey under the greyed-out option.
                        wordIndexViews.get(wc).setTextColor(
								Color.parseColor(soundManager.isGreyedOut() ? soundManager
										.isDarkTheme() ? "#FFFFFF" : "#999999"
										: "#" + GameConfig.colorTable[wc]));
                    } else {
						// In hintMode 0 unfound words are listed as they are; otherwise they are
						// scrambled by shuffleWord, and a hint can later unscramble them.
						if (hintMode == 0) {
							wordViews.get(wc).setText(entry.name);
							wordViews
									.get(wc)
									.setTextColor(
											getResources()
													.getColor(
															R.color.word_textView));
                        } else {
							wordViews.get(wc).setText(shuffleWord(entry.name, wc));
							wordViews
									.get(wc)
									.setTextColor(
											getResources()
													.getColor(
															R.color.word_textView));
						}
                    }
                    wc++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A solved board gets no timer and hides the hint and pause buttons.
            completed = puzzleState.solved;
            if (!completed) {
                timer = new Timer();
                startTimer();
                running = true;
                hintButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                // The next theme is looked up only for an unsolved board, so the game-over dialog
                // built later gets its id and name.
                loadNextTheme();
            } else {
                hintButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            openSplash();
        }
    }

    /**
     * The pulse is built once and reused: it scales from 1.0 to 1.5 about its center in 1 second,
     * reverses, and repeats until onHintCleared clears it.
     */
    private Animation getHintAnimation() {
        try {
            if (hintAnim == null) {
				hintAnim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

                hintAnim.setDuration(1000);
				hintAnim.setRepeatMode(Animation.REVERSE);
                hintAnim.setRepeatCount(Animation.INFINITE);
                hintAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return hintAnim;
    }

    /**
     * Builds the saved positions string: for each word the first two label strings are joined with
     * no separator, and words are separated by commas. Each word needs at least two labels.
     */
    private String buildCellsString() {
        wordPositions = "";
        for (int i = 0; i < boardView.getBoardInfo().words.size(); i++) {
            ThemeConfig e = boardView.getBoardInfo().words
                    .get(i);
            String[] cells = e.labels;
            if (wordPositions.length() > 0)
                wordPositions += ",";
            wordPositions += cells[0] + cells[1];
        }
        return wordPositions;
    }

	/**
	 * Shows an interstitial tied to "goBoardBackScreen"; onNotice handles that same action string.
	 */
	private void goBack() {
        GameConfig.rateDialogShown = true;
		interstitial = InterstitialAd.getInstance(this);
        if (interstitial != null)
			interstitial.showForAction("goBoardBackScreen");
	}

	/**
	 * Shows an interstitial tied to "goPauseScreen"; onNotice handles that action by opening the
	 * pause screen.
	 */
	private void goPause() {
        GameConfig.rateDialogShown = true;
		interstitial = InterstitialAd.getInstance(this);
        if (interstitial != null)
			interstitial.showForAction("goPauseScreen");
	}

    /**
     * Installs the listener that draws a pulsing colored circle at a board cell when the board
     * shows a hint and removes it when the hint is cleared.
     */
    private void setupHintListener() {
        try {
            hintShowing = false;
            if (boardView != null)
                boardView
                        .setOnHintLetterListener(new BoardView.HintListener() {
                            @Override
                            public void onHintShown(final int x, final int y) {
                                try {
                                    // hintShowing allows one circle at a time and is cleared again
                                    // in onHintCleared.
                                    if (!hintShowing) {
                                        hintShowing = true;
                                        hintLayout = new RelativeLayout(
                                                UserThemeBoardActivity.this);

                                        hintLayout
                                                .setBackgroundResource(R.drawable.round_hint);
										GradientDrawable gradient = (GradientDrawable) hintLayout
												.getBackground();
                                        // GameConfig.hintWordIndex must hold a valid word index
                                        // here. It selects both the circle color and the word that
                                        // gets underlined.
                                        gradient.setColor(android.graphics.Color.parseColor("#" + GameConfig.colorTable[GameConfig.hintWordIndex]));
                                        hintLayout.setAlpha(0.7f);
                                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                GameConfig.traceWidth,
                                                GameConfig.traceWidth);
                                        // The circle is traceWidth pixels square and pulled up and
                                        // left by 8 scaled units in landscape or 9 in portrait, so
                                        // it sits over the cell at x, y.
                                        p.setMargins(x - scaleWidth(isLandscape ? 8
                                                : 9), y
                                                - scaleWidth(isLandscape ? 8
                                                : 9), 0, 0);
                                        if (bodyLayout != null) {
                                            bodyLayout.removeView(hintLayout);
                                            bodyLayout.addView(hintLayout, p);
                                        }
                                        hintLayout
                                                .startAnimation(getHintAnimation());
                                        // Underlines the hinted word in the list; markWordFound
                                        // clears the paint flags when that word is found.
                                        wordViews.get(GameConfig.hintWordIndex)
                                                .setPaintFlags(
                                                        wordViews
                                                                .get(GameConfig.hintWordIndex)
                                                                .getPaintFlags()
                                                                | Paint.UNDERLINE_TEXT_FLAG);
                                    }
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }

                            @Override
                            public void onHintCleared() {
                                try {
                                    if (hintLayout != null)
                                        hintLayout.clearAnimation();
								if (bodyLayout != null)
									bodyLayout.removeView(hintLayout);
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                                hintShowing = false;
                            }
                        });
        } catch (Exception ex) {
            logException(ex);
			}
    }

    /**
     * Used on the purchased-hint path. With no scrambled word left it highlights hintWordIndex on
     * the board; otherwise it unscrambles a listed word.
     */
    private void applyHint() {
        if (allFound) {
			GameConfig.hintActive = true; //hint active flag
            GameConfig.hintWordIndex = hintWordIndex;
            boardView.invalidate();
        } else {
            revealNextWord();
        }
    }

    private void loadBanner() {
			bannerAd = BannerAd.getInstance(this);
            bannerAd.attachToContainer(adLayout);
            measureMainContainer();
    }

    // Reveals the first word that is not found yet and still shown scrambled
    public void revealNextWord() {
        int i = 0;
        try {
            for (; i < GameConfig.boardWordCount; i++) {
                if (!boardView.getBoardInfo().words.get(i).enabled) {
                    String label = boardView.getBoardInfo().words.get(i).name;
                    if (!label.equalsIgnoreCase(wordViews.get(i).getText()
                            .toString())) {
                        wordViews.get(i).setText(label);
                        wordViews
                                .get(i)
                                .setTextColor(
                                        Color.parseColor(soundManager
                                                .isGreyedOut() ? soundManager
                                                .isDarkTheme() ? "#FFFFFF"
                                                : "#3F51B5" : "#"
                                                + GameConfig.colorTable[i]));
                        GameConfig.hintActive = false;
                        GameConfig.hintWordIndex = -1;
                        if (!GameConfig.premiumUnlocked) {

                        }
                        return;
                    }
                }
            }
            // Reaching the end of the loop means no scrambled word was left, so later hints go to
            // the board.
            if (i == GameConfig.boardWordCount)
                allFound = true;
        } catch (Exception ex) {
            // Any failure while reading the word lists restarts the app.
            restartApp();
        }
    }

    /**
     * A marquee scrolls only when the TextView is selected and single-line; here the title scrolls
     * once after a tap.
     */
    private void startTitleMarquee() {
        themeText.setSelected(true);
        themeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        themeText.setSingleLine(true);
        themeText.setMarqueeRepeatLimit(1);
    }

    private void resetState() {
    }

    /**
     * Recomputes the lifetime found-word total and reports a medal when it reaches 1 or 1000.
     */
    private void updateMedalProgress() {
        try {
            // The total is stored stats plus database words, plus one while the tutorial word has
            // not been made. Example: 400 + 599 + 1 = 1000 sets hintCount to 2 and reports.
            totalWordsFound = storage.getStats().getTotalWordsFound();
            if (storage.getDatabase() != null)
                totalWordsFound += storage.getDatabase().getTotalWordsFound();
            if (!Prefs.getFlag(getApplicationContext(),
                    "tutorial_word_made", false))
                totalWordsFound++;
        } catch (Exception ex) {

        }
        if (totalWordsFound < 1001) {
            switch (totalWordsFound) {
                case 1:
                    GameActivity.hintCount = 0;
                    if (!isFinishing())
						AchievementManager.forContext(this)
								.report(GameConfig.ServiceEvent.achievements);
                    break;
                case 1000:
                    GameActivity.hintCount = 2;
                    if (!isFinishing())
						AchievementManager.forContext(this)
								.report(GameConfig.ServiceEvent.achievements);
                    break;
            }
        }
    }

    /**
     * Drops view references when the activity is torn down; the word list is emptied before its
     * reference goes.
     */
    private void releaseViews() {
        headingLayout = null;
        wordLayout = null;
        bodyLayout = null;
        if (wordFlowLayout != null) {
            wordFlowLayout.removeAllViews();
            wordFlowLayout = null;
        }
        themeText = null;
        levelText = null;
        scoreText = null;
        timerText = null;
        pauseButton = null;
        topDivider = null;
    }

    /**
     * Clears the word rows so that loadPuzzle's rows for the next theme do not stack on the old
     * ones.
     */
    private void removeAllWordViews() {
        wordFlowLayout.removeAllViewsInLayout();
    }

    /**
     * The tip grows from 0 to full size around the parent's center in 1 second, then shrinks back
     * once, about 2 seconds in all. fillAfter keeps the final frame.
     */
    private void startScoreTipAnimation() {
        scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
                0.5f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(1);
        scaleAnim.setFillAfter(true);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each tip's start calls finishCompletedBoard, which returns at once unless
                // onBoardFinished has set completed, so a finished board ends with its last word's
                // tip.
                finishCompletedBoard();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        scoreTipText.startAnimation(scaleAnim);
    }

    /**
     * Delay 0 makes the first tick run at once, then one tick per second at a fixed rate.
     */
    private void startTimer() {
        timer.scheduleAtFixedRate(new TimerTick(), 0, 1000);
    }

    /**
     * Shows the three tutorial texts separated by blank lines; closing it asks the board to
     * redraw.
     */
    private void showBoardTutorial() {
        final Runnable ok = new Runnable() {
            @Override
            public void run() {

            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {

            }
        };
        String text = getResources().getString(R.string.board_tutorial_1);
        text += "\n\n"
                + getResources().getString(R.string.board_tutorial_2);
        text += "\n\n"
                + getResources().getString(R.string.board_tutorial_3);
        CommonAlertDialog dialog = new CommonAlertDialog(this, ok, cancel,
                false, null, text, getResources().getString(R.string.ok));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestRedraw();
            }
        });
        dialog.show();
        logEvent("Puzzle_Board_Screen",
                "Board_Tutorial_1");
    }

    /**
     * Stops the clock first; both dialog buttons set running back to true through the runnables
     * built in onCreate.
     */
    private void showPauseDialog() {
        running = false;
        if (!pauseDialog.isShowing() && !isFinishing()) {
			pauseDialog.show();
            pauseDialog.setCancelable(false);
        }
    }

    /**
     * The parameter shadows the field: this.completed is saved as solved and the parameter as
     * paused. Both go to the database and to puzzleState, and errors are ignored.
     */
    private void saveGameState(boolean completed) {
        try {
            storage.getDatabase().updatePlayedGame(
                    puzzleState.id,
                    elapsedSeconds,
                    buildCellsString(),
                    score,
                    this.completed ? 1
                            : 0,
                    completed ? 1 : 0);
            puzzleState.paused = completed;
            puzzleState.solved = this.completed;
            puzzleState.score = score;
            puzzleState.elapsedSeconds = elapsedSeconds;
        } catch (Exception ex) {

        }

    }

    /**
     * Refreshes the score text and board id list. It also copies isHintPurchased into
     * GameConfig.musicEnabled, which useHint reads to choose the free hint path.
     */
    private void refreshScore() {
        String scoreStr = (!soundManager.isTimerHidden() ? " / " + score : ""
                + score);
        scoreText.setText(scoreStr);
        try {
            puzzleIds = storage.getDatabase().getBoardIds(themeId);
        } catch (Exception ex) {
            openSplash();
        }
        // Runs on every onResume and onRestart, so a purchase made elsewhere is picked up when the
        // board returns.
        GameConfig.musicEnabled = isHintPurchased();
    }

    /**
     * Posts the score text update to the UI thread, so callers may be on any thread.
     */
    private void refreshScoreText() {
        this.runOnUiThread(new Thread() {
            @Override
            public void run() {
                String scoreStr = !soundManager.isTimerHidden() ? " / "
                        + score : "" + score;
                scoreText.setText(scoreStr);
            }
        });
    }

    /**
     * On the UI thread, every found word, premium or not, shows its name, adds 7000 points and
     * plays the current found-word sound.
     */
    private void markWordFound(final int index) {
        this.runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    updateMedalProgress();
                    ThemeConfig entry = boardView.getBoardInfo().words
                            .get(index);
                    if (entry.premium) {
                        wordViews.get(index).setText(entry.name);
                        bonusPoints = 7000;
                        score += 7000;
                        soundManager.playSound(GameConfig.wordFoundSounds[toneIndex]);
                    } else {
                        wordViews.get(index).setText(entry.name);
                        bonusPoints = 7000;
                        score += 7000;
                        soundManager.playSound(GameConfig.wordFoundSounds[toneIndex]);
                    }
                    wordViews
                            .get(index)
                            .setTextColor(
                                    Color.parseColor(soundManager.isGreyedOut() ? soundManager
                                            .isDarkTheme() ? "#FFFFFF"
                                            : "#999999" : "#"
                                            + GameConfig.colorTable[index]));
                    // Paint flags are cleared first to remove any hint underline, then
                    // strike-through is set.
                    wordViews.get(index).setPaintFlags(0);
                    wordViews.get(index).setPaintFlags(
                            wordViews.get(index).getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                    wordIndexViews.get(index).setTextColor(Color.parseColor(soundManager.isGreyedOut() ? soundManager.isDarkTheme() ? "#FFFFFF" : "#999999" : "#" + GameConfig.colorTable[index]));
                    // Progress is saved per word only while the board is unsolved;
                    // finishCompletedBoard saves the solved board itself.
                    if (!completed)
                        saveGameState(false);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Called when the player continues from the game-over dialog; onNotice handles the
     * "goGameOver" action that the ad is tied to.
     */
    @Override
    public void onContinue() {
		interstitial = InterstitialAd.getInstance(this);
        if (interstitial != null)
			interstitial.showForAction("goGameOver");
    }

    /**
     * Order per found word: raise the count, update the header, store the count, style the word
     * and add points, refresh the score, then show the tip.
     */
    @Override
    public void onWordFound(int index, int row, int column) {
        foundCount++;
        updateFoundText();
        saveFoundWord();
        markWordFound(index);
        refreshScoreText();
        showScoreTip(row, column);
        logEvent("Puzzle_Board_Screen", "Puzzle_Word_Found");
    }

    /**
     * Only records the result and sets a static flag; finishCompletedBoard acts on it when the
     * next score tip animation starts.
     */
    @Override
    public void onBoardFinished(boolean allFound) {
        completed = allFound;
        GameConfig.notificationsEnabled = true;
    }

    /**
     * Ends a solved board: stops and drops the timer, hides the controls, logs the theme type,
     * saves the state and shows the game-over dialog.
     */
    private void finishCompletedBoard() {
        try {
			if (!completed)
				return;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            hintButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            refreshScoreText();
            soundManager.playSound(GameConfig.gameOverSound);
			// Only a theme that is not the player's own reports the finish with its theme id
			// through sendGameFinish.
			if (!ownTheme) {
				ArrayList<String> param = new ArrayList<String>();
				param.add("" + themeId);
				sendGameFinish(param);
				logEvent("User_Theme_Board_Screen",
						"Friend_Theme_Complete");
			} else {
				logEvent("User_Theme_Board_Screen",
						"Own_Theme_Complete");
			}
            if (FacebookManager.getInstance(this).isLoggedIn()) {
                saveGameState(false);
                if (!isFinishing())
                    onPuzzleFinished();
            } else {
                saveGameState(false);
                if (!isFinishing())
                    onPuzzleFinished();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the first unfound word and stores it in hintWordIndex as well; -1 when every word is
     * found.
     */
    private int findFirstUnfoundWord() {
        for (int i = 0; i < GameConfig.boardWordCount; i++) {
            if (!boardView.getBoardInfo().words.get(i).enabled) {
                hintWordIndex = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the hint target: a word still shown scrambled comes first, otherwise the first unfound
     * word is highlighted on the board. Example: with word 0 found, word 1 unscrambled and word 2
     * scrambled, it picks 2; without word 2 it picks 1 and sets allFound.
     */
    private void prepareHint() {
        unscrambleMode = false;
        allFound = false;
        int index = findScrambledWord();
        if (index == -1) {
            boardView.invalidate();
            allFound = true;
            hintWordIndex = findFirstUnfoundWord();
        } else {
            hintWordIndex = index;
        }
    }

    @Override
    public void onPurchaseExpired() {
        // GameActivity calls this from its purchase Timer's thread; views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adLayout.removeAllViews();
                loadBannerIfAllowed();
            }
        });
    }

    @Override
    public void onNotice(String action) {
        // Handles the action names that goBack, goPause and onContinue tie to interstitials.
        switch (action) {
            // A nextThemeId of 0 means there is no following puzzle, so the splash screen opens
            // instead.
            case "goGameOver":
                // completed is cleared before loading the next board, so the back key and hints
                // treat it as unsolved.
                completed = false;
                toneIndex = 0;
                if (nextThemeId == 0) {
                    completed = true;
                    openSplash();
                    break;
                }
                fromSaved = false;
                // Old state and word rows are cleared before themeId changes. loadPuzzle appends
                // new rows to wordFlowLayout and does not remove the old ones.
                puzzleState.reset();
                if (boardView != null) {
                    boardView.clearTraces();
                }
                removeAllWordViews();
                themeId = nextThemeId;
                loadPuzzle();
                break;
            // Opens the pause screen with request code 10004; onActivityResult handles its answer.
            case "goPauseScreen":
                GameConfig.targetActivity = ResumeActivity.class;
                gameIntent = new Intent(this, GameConfig.targetActivity);
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(gameIntent, 10004);
                overridePendingTransition(R.anim.slideinfromright,
                        R.anim.slideouttoleft);
                break;
            // The activity finishes in both cases; a theme opened from a referrer returns to the
            // splash screen instead of sliding back.
            case "goBoardBackScreen":
                finish();
                if (themeReferrer) {
                    openSplash();
                    break;
                }
                overridePendingTransition(R.anim.slideinfromleft,
                        R.anim.slideouttoright);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the timer, drops view and ad references, and recycles the shared board bitmap, setting
     * the static GameConfig.boardBitmap to null.
     */
    @Override
    public void onPreDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        releaseViews();
        if (interstitial != null) {
            interstitial = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (boardView != null) {
            boardView = null;
        }
        wordPositions = null;
        Bitmap bitmap = GameConfig.boardBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            GameConfig.boardBitmap = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
        }
        scoreTipLayout = null;
        scoreTipText = null;
    }

    /**
     * Builds the paid-hint dialog with a cost of 50 coins. In unscramble mode it quotes the
     * scrambled text in upper case; otherwise it quotes the first comma part of the word entry and
     * does nothing when hintWordIndex is out of range.
     */
    public void showHintDialog(String type) {
        hintCost = 50;
        String message;
        if (unscrambleMode) {
            message = getResources().getString(R.string.unscramble) + "\n\""
                    + wordViews.get(hintWordIndex).getText().toString().toUpperCase() + "\"";
        } else {
            if (hintWordIndex < 0 || hintWordIndex >= boardView.getBoardInfo().words.size()) {
                return;
            }
            message = getResources().getString(R.string.reveal) + "\n\""
                    + boardView.getBoardInfo().words.get(hintWordIndex).toString().split(",")[0] + "\"";
        }
        hintDialog = new EarnCoinsDialog(this, hintMode, hintCost, message,
                themeText.getText().toString(), allFound, boardView, hintWordIndex, running);
        hintDialog.show();
    }

    @Override
    public void onPurchaseStart() {
    }

    /**
     * With purchased hints the hint is free. Otherwise an active board hint asks the player to
     * find that word first, 50 coins buy a hint (120 coins leave 70), and too few coins open the
     * hint dialog.
     */
    public void useHint() {
        hintCost = 50;
        if (!GameConfig.musicEnabled) {
            // hintWordIndex other than -1 means a word is already highlighted as a hint.
            if (GameConfig.hintWordIndex != -1) {
                showRevealFirstDialog();
            } else if (getCoins() >= hintCost) {
                // prepareHint runs before coins are spent so that hintWordIndex and allFound match
                // the current board. revealNextWord then reveals the scrambled word, if there
                // is one.
                prepareHint();
                spendCoins(hintCost);
                revealNextWord();
                if (allFound) {
                    GameConfig.hintActive = true;
                    GameConfig.hintWordIndex = hintWordIndex;
                    boardView.invalidate();
                }
            } else {
                prepareHint();
                if (!isFinishing()) {
                    showHintDialog("hint");
                }
            }
        } else {
            prepareHint();
            applyHint();
        }
        logEvent("Puzzle_Board_Screen", "Hint_Popup");
    }

    /**
     * Tells the player to find the word at hintWordIndex before asking for another hint; both
     * buttons only close the dialog.
     */
    public void showRevealFirstDialog() {
        final Runnable ok = new Runnable() {
            @Override
            public void run() {
            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
            }
        };
        new CommonAlertDialog(this, ok, cancel, false, null,
                getResources().getString(R.string.reveal_first) + " "
                        + boardView.getBoardInfo().words.get(hintWordIndex).toString().split(",")[0] + " "
                        + getResources().getString(R.string.first),
                getResources().getString(R.string.ok)).show();
    }

    /**
     * Looks up the views of the current layout, including the two that exist only in landscape,
     * and routes the pause, hint, title and word-list clicks to onClick.
     */
    public void findViews() {
        if (isLandscape) {
            themeLayout = findViewById(R.id.llboardTheme);
            themeDivider = findViewById(R.id.vView1);
        }
        headingLayout = findViewById(R.id.rlBoardHeading);
        themeText = findViewById(R.id.tvBoardTheme);
        levelText = findViewById(R.id.tvBoardLevel);
        scoreText = findViewById(R.id.tvBoardScore);
        pauseButton = findViewById(R.id.ibPause);
        pauseButton.setOnClickListener(this);
        hintButton = findViewById(R.id.ibHint);
        hintButton.setOnClickListener(this);
        themeText.setOnClickListener(this);
        timerText = findViewById(R.id.tvBoardTimer);
        bodyLayout = findViewById(R.id.rlBoardBody);
        topDivider = findViewById(R.id.vView);
        bottomDivider = findViewById(R.id.vView2);
        wordLayout = findViewById(R.id.rlBoardWord);
        wordFlowLayout = findViewById(R.id.llBoardWord);
        boardContainer = findViewById(R.id.rlBoardBodyContainer);
        mainContainer = findViewById(R.id.rlMAinContainer);
        adLayout = findViewById(R.id.llGameBoardAdTab);
        scoreTipLayout = findViewById(R.id.rlScoretips);
        scoreTipText = findViewById(R.id.tvScoretip);
        wordFlowLayout.setOnClickListener(this);
        levelText.setVisibility(View.GONE);
    }

    // Returns the first word that is not found and still shown scrambled, or -1
    public int findScrambledWord() {
        int i = 0;
        unscrambleMode = false;
        try {
            for (; i < GameConfig.boardWordCount; i++) {
                ThemeConfig entry = boardView.getBoardInfo().words.get(i);
                // A word counts as scrambled when it is unfound and its shown text differs from
                // its name, ignoring case.
                if (!entry.enabled && !entry.name.equalsIgnoreCase(wordViews.get(i).getText().toString())) {
                    // Clears the board highlight, because unscrambling takes priority over a board
                    // hint.
                    GameConfig.hintWordIndex = -1;
                    unscrambleMode = true;
                    return i;
                }
            }
            if (i == GameConfig.boardWordCount) {
                allFound = true;
            }
        } catch (Exception ex) {
            restartApp();
            return -1;
        }
        return -1;
    }

    @Override
    public void onBoardLoaded() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // The board is added to bodyLayout only once per layout. It is placed in a square
                // of boardWidth by boardWidth pixels.
                if (!boardReady) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            GameConfig.boardWidth, GameConfig.boardWidth);
                    ViewGroup group = new RelativeLayout(UserThemeBoardActivity.this);
                    group.addView(boardView, params);
                    bodyLayout.addView(group);
                    boardReady = true;
                }
            }
        });
    }

    /**
     * Milestones 1, 30 and 50 set GameActivity.hintCount to 1, 3 and 4 before reporting; other
     * counts do nothing.
     */
    public void checkLevelAchievement() {
        switch (completedPuzzles) {
            case 1:
                GameActivity.hintCount = 1;
                AchievementManager.forContext(this).report(GameConfig.ServiceEvent.achievements);
                break;
            case 30:
                GameActivity.hintCount = 3;
                AchievementManager.forContext(this).report(GameConfig.ServiceEvent.achievements);
                break;
            case 50:
                GameActivity.hintCount = 4;
                AchievementManager.forContext(this).report(GameConfig.ServiceEvent.achievements);
                break;
        }
    }

    /**
     * Back on a solved board leaves at once. On an unsolved board it first shows the pause
     * information dialog while the "game_pause_dialog" flag is set, and that dialog's buttons also
     * leave.
     */
    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (completed) {
                goBack();
            } else if (Prefs.isFlagSet(hostActivity, "game_pause_dialog")) {
                if (!isFinishing()) {
                    showPauseInfoDialog();
                }
            } else {
                goBack();
            }
        }
    }

    public void unlockAchievement() {
        AchievementManager.forContext(this).report(GameConfig.ServiceEvent.achievement_unlock);
    }

    /**
     * A board paused and still unsolved shows the pause dialog again. Only the first start builds
     * the board and banner, and without a database it opens the splash screen instead.
     */
    @Override
    public void init() {
        if (!running && !completed) {
            showPauseDialog();
        } else {
            running = true;
        }
        if (firstStart) {
            if (storage.getDatabase() == null) {
                openSplash();
                return;
            }
            if (storage.getBoardHelper() == null) {
                // Creates the board helper when none exists yet.
                storage.setBoardHelper(new GameDatabase(this));
            }
            applyThemeStyling();
            loadBannerIfAllowed();
        }
    }

    /**
     * The last column is shifted left by half a cell so the tip stays on screen. Example:
     * cellSize 60 in column 9 of 10 gives 510 instead of 540. Top is headingHeight plus (row - 1)
     * cells.
     */
    public void showScoreTip(int row, int column) {
        RelativeLayout.LayoutParams params = scoreTipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int left;
        if (column == GameConfig.gridSize - 1) {
            left = column * GameConfig.cellSize - GameConfig.cellSize / 2;
        } else {
            left = column * GameConfig.cellSize;
        }
        // Top example: headingHeight 90, cellSize 60 and row 3 give 90 + 2 × 60 = 210 pixels.
        params.setMargins(left, headingHeight + (row - 1) * GameConfig.cellSize, 0, 0);
        scoreTipLayout.setLayoutParams(scoreTipParams);
        scoreTipText.setText(Integer.toString(bonusPoints));
        if (soundManager.isDarkTheme()) {
            scoreTipText.setTextColor(getResources().getColor(R.color.white));
        }
        startScoreTipAnimation();
        scoreTipParams = null;
    }

    /**
     * Passes earned coins to the open hint dialog and to its claim dialog. hintDialog must already
     * exist, so this applies only after showHintDialog.
     */
    public void onCoinsEarned(int coins) {
        if (!isFinishing()) {
            if (hintDialog.claimDialog != null && hintDialog.isShowing()) {
                hintDialog.onBalanceChanged(coins);
            }
            CoinRewardDialog manager = hintDialog.claimDialog;
            if (manager != null) {
                manager.rewardCoins(coins);
            }
        }
    }

    /**
     * Chooses the layout by orientation and looks up its views; onCreate and
     * onConfigurationChanged both call this before any view is used.
     */
    public void setupLayout() {
        setupWindow();
        setContentView(isLandscape ? R.layout.activity_land_board_story
                : R.layout.activity_board_story);
        findViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AchievementManager.forContext(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 10004 is the pause screen request. If it reports "isExistPuzzle", the board is left;
        // otherwise the traces are redrawn and play continues.
        if (requestCode == 10004) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("isExistPuzzle", false)) {
                goBack();
            } else {
                resetState();
                boardView.refreshTraces();
                boardView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while GameConfig.clicksEnabled is false.
        if (GameConfig.clicksEnabled) {
            switch (view.getId()) {
                case R.id.ibHint:
                    // On a solved board the hint button acts as a back button.
                    if (completed) {
                        soundManager.playSound(GameConfig.clickSound);
                        goBack();
                        break;
                    }
                    soundManager.playSound(GameConfig.clickSound);
                    useHint();
                    break;
                case R.id.ibPause:
                    soundManager.playSound(GameConfig.clickSound);
                    goPause();
                    break;
                // Tapping the word list on an unsolved board opens the hint dialog without
                // spending coins first.
                case R.id.llBoardWord:
                    if (completed) {
                        soundManager.playSound(GameConfig.clickSound);
                        break;
                    }
                    soundManager.playSound(GameConfig.clickSound);
                    prepareHint();
                    if (!isFinishing()) {
                        showHintDialog("hint");
                    }
                    break;
                case R.id.tvBoardTheme:
                    startTitleMarquee();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Saves progress, stops the old timer and rebuilds the whole screen for the new orientation;
     * loadPuzzle then starts a new timer from the saved seconds.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            saveGameState(false);
            running = true;
            if (timer != null) {
                timer.cancel();
            }
            setupLayout();
            // Cleared so that onBoardLoaded attaches the new BoardView created by
            // applyThemeStyling.
            boardReady = false;
            applyThemeStyling();
            loadBannerIfAllowed();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupLayout();
        AchievementManager.forContext(this).report(GameConfig.ServiceEvent.google_initialize);
        hostActivity = this;
        // The theme id arrives as the "info" extra and is parsed as an int; a missing extra leaves
        // themeId at 0.
        String info = getIntent().getStringExtra("info");
        if (info != null) {
            prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            themeId = Integer.parseInt(info);
        }
        ownTheme = getIntent().getBooleanExtra("isOwnTheme", false);
        themeReferrer = getIntent().getBooleanExtra("isThemeReferrer", false);
        logEvent("Puzzle_Board_Screen", "Game_Pause_Popup");
        final Runnable resume = new Runnable() {
            @Override
            public void run() {
                logEvent("Puzzle_Board_Screen", "Game_Pause_Popup_Resume");
                running = true;
            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                running = true;
            }
        };
        pauseDialog = new CommonAlertDialog(this, resume, cancel, false,
                getResources().getString(R.string.game_pause_title),
                getResources().getString(R.string.game_pause_message),
                getResources().getString(R.string.ok));
        allContainer = findViewById(R.id.rlAllContainer);
        adContainer = findViewById(R.id.rlGameboardADTab);
        // Clears any board highlight left in the static GameConfig fields by an earlier board.
        GameConfig.hintActive = false;
        GameConfig.hintWordIndex = -1;
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
    }

    @Override
    public void onDismiss() {
        gameOverDialog = null;
    }

    /**
     * Stops the clock and saves an unsolved board so its time and score survive.
     */
    @Override
    public void onPause() {
        super.onPause();
        running = false;
        if (!completed) {
            saveGameState(false);
        }
    }

    /**
     * firstStart becomes false, so init no longer rebuilds the board when the activity comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        firstStart = false;
        refreshScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A coin reward skips the pause dialog once, and the flag is reset. A launched rating
        // prompt grants 200 bonus coins once.
        if (!running && !completed && !CoinRewardDialog.rewardGranted) {
            showPauseDialog();
        } else {
            running = true;
            CoinRewardDialog.rewardGranted = false;
        }
        trackScreen("Puzzle_Board_Screen");
        if (!GameConfig.premiumUnlocked) {
            new AdPurchaseGate(this);
        }
        refreshScore();
        if (reviewPrompt != null && reviewPrompt.getLaunched()) {
            reviewPrompt.setLaunched(false);
            if (!isFinishing()) {
                grantBonusCoins();
            }
        }
    }

    /**
     * Reads the word mode again before the welcome dialog, which only shows the first time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        hintMode = storage.getDatabase().getThemeWordType(themeId);
        if (Prefs.isFirstTime(this, "welcome_board_dialog") && !isFinishing()) {
            showWelcomeDialog();
        }
    }

    /**
     * The total is read after the coins were added: 200 earned on top of 50 reads "now have 250".
     */
    public void showCoinsEarnedDialog(int coins) {
        try {
            int total = getCoins();
            String title = getResources().getString(R.string.coins) + " "
                    + getResources().getString(R.string.earned);
            String message = getResources().getString(R.string.just_earned) + " " + coins + " "
                    + getResources().getString(R.string.coins).toLowerCase() + ". "
                    + getResources().getString(R.string.now_have) + " " + total + " "
                    + getResources().getString(R.string.coins).toLowerCase() + ".";
            final Runnable ok = new Runnable() {
                @Override
                public void run() {
                }
            };
            final Runnable cancel = new Runnable() {
                @Override
                public void run() {
                }
            };
            new CommonAlertDialog(this, ok, cancel, false, title, message,
                    getResources().getString(R.string.ok)).show();
        } catch (Exception ex) {

        }
    }

    /**
     * OK clears the "game_pause_dialog" flag, so later back presses leave without this dialog;
     * both buttons leave the board.
     */
    public void showPauseInfoDialog() {
        final Runnable ok = new Runnable() {
            @Override
            public void run() {
                Prefs.setFlag(hostActivity, "game_pause_dialog", false);
                goBack();
            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        };
        new CommonAlertDialog(this, ok, cancel, true, null,
                getResources().getString(R.string.game_pause),
                getResources().getString(R.string.ok)).show();
    }

    /**
     * A fixed 200 coins, credited before the dialog reads the new total.
     */
    public void grantBonusCoins() {
        setCoins(getCoins() + 200);
        showCoinsEarnedDialog(200);
    }

    /**
     * The text depends on hintMode: 0 names the theme, 1 adds the unscramble help, and any other
     * value shows an empty message. Closing it opens the board tutorial.
     */
    public void showWelcomeDialog() {
        final Runnable ok = new Runnable() {
            @Override
            public void run() {
                Prefs.setFirstTime(UserThemeBoardActivity.this, "welcome_board_dialog", false);
            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                Prefs.setFirstTime(UserThemeBoardActivity.this, "welcome_board_dialog", false);
            }
        };
        String theme;
        if (ownTheme) {
            theme = storage.getDatabase().getOwnPuzzleName(themeId);
        } else {
            theme = storage.getDatabase().getThemeName(themeId);
        }
        String message = hintMode == 0
                ? getResources().getString(R.string.unscramble01) + " - " + theme + ". "
                : hintMode == 1
                        ? getResources().getString(R.string.unscramble01) + " - " + theme + ". "
                                + getResources().getString(R.string.unscramble02) + "."
                        : "";
        CommonAlertDialog dialog = new CommonAlertDialog(this, ok, cancel, true, null, message,
                getResources().getString(R.string.ok));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showBoardTutorial();
            }
        });
        dialog.show();
    }

    // Shuffles the word's letter groups, retrying while the result equals the word
    public String shuffleWord(String word, int index) {
        // Reads the word's letter groups from GameConfig.solution at its index and draws them in
        // random order. A word with one group, or with only equal groups, always comes out
        // unchanged and is returned after 1000 tries.
        StringBuilder builder = new StringBuilder(word.length());
        int attempts = 0;
        do {
            List<String> letters = new ArrayList<String>();
            try {
                JSONArray array = new JSONObject(GameConfig.solution).optJSONArray("val_word")
                        .optJSONArray(index);
                for (int i = 0; i < array.length(); i++) {
                    letters.add(array.get(i).toString());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            builder = new StringBuilder(word.length());
            while (letters.size() != 0) {
                // Picks a random remaining group: Math.random() times the size, cast to int, is
                // always a valid index below the size.
                builder.append(letters.remove((int) (Math.random() * letters.size())));
            }
            attempts++;
        } while (builder.toString().equals(word) && attempts < 1000);
        return builder.toString();
    }

    /**
     * Credits the coins, then updates the open hint dialogs.
     */
    @Override
    public void onRewardEarned(int coins) {
        setCoins(getCoins() + coins);
        onCoinsEarned(coins);
    }

    /**
     * Stores the reward in lastReward, credits it and updates the open hint dialogs.
     */
    @Override
    public void onAdResult(boolean rewarded, int coins) {
        lastReward = coins;
        setCoins(getCoins() + lastReward);
        onCoinsEarned(coins);
    }

}
