/*
 * Runs one word-search puzzle screen. It loads a board from storage and lists the board's words,
 * shown plainly or scrambled depending on the theme's word type. It also runs a one-second clock,
 * scores found words and sells or grants hints. On first start, init posts setupLayout, which
 * builds a BoardView and calls loadPuzzle. After that, BoardView callbacks drive play: onWordFound
 * updates score and storage, and onBoardFinished marks the board solved so that the score-tip
 * animation can call finishPuzzle and open the game-over dialog. Board, solution, word list, word
 * count and pending-hint index live in static GameConfig fields shared with the board and the hint
 * code. Screen changes go through InterstitialAd.showForAction with action names that onNotice
 * handles.
 */
package word.search.puzzle.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import achievements.AchievementManager;
import ads.BannerAd;
import ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;
import app.common.GameConfig;
import app.core.BoardView;
import app.core.GameEntry;
import app.gamedb.UserThemeDatabase;
import app.core.LineSelector;
import app.core.PuzzleState;
import app.core.ReviewPrompt;
import app.core.ThemeConfig;
import app.gamedb.GameDatabase;
import app.dialogs.AdPurchaseGate;
import app.dialogs.CommonAlertDialog;
import app.dialogs.EarnCoinsDialog;
import app.dialogs.GameOverDialog;
import effects.EffectsManager;
import prefs.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardStoryActivity extends GameActivity implements BoardView.WordSelectionListener, GameOverDialog.Listener {
    /**
     * Recomputed by checkWordAchievements from stored totals; the values 1 and 1000 trigger
     * achievement unlocks.
     */
    public static int totalWordsFound;
    /**
     * Refreshed in showGameOver from the count of finished games; 1, 30 and 50 are the milestones
     * passed to unlockPuzzleAchievement.
     */
    public static int completedPuzzles;
    /**
     * Set to true when the tutorial dialog closes, just before the board is redrawn.
     */
    public static boolean tutorialWordPending;
    /**
     * Seconds part of the displayed clock; startTimer rolls it into minutes at 60, and minutes
     * into hours at 60.
     */
    private int seconds;
    /**
     * Coin price of one hint; showHintDialog and useHint both set it to 50.
     */
    private int hintCost;
    InterstitialAd interstitial;
    RelativeLayout adTabLayout;
    CommonAlertDialog pauseDialog;
    private RelativeLayout allContainer;
    private int hours;
    private int minutes;
    private RelativeLayout headingLayout = null;
    private RelativeLayout wordLayout = null;
    private RelativeLayout bodyLayout = null;
    private RelativeLayout bodyContainer = null;
    private RelativeLayout mainContainer = null;
    private RelativeLayout scoreTipLayout = null;
    private RelativeLayout hintMarker = null;
    private LinearLayout adContainer = null;
    private LinearLayout themeBar = null;
    private TextView scoreText = null;
    private TextView timerText = null;
    private TextView infoText = null;
    private TextView statusText = null;
    private TextView themeText = null;
    private TextView levelText = null;
    private TextView scoreTipText = null;
    private TextView titleText = null;
    private ImageButton pauseButton = null;
    private ImageButton hintButton = null;
    private View divider = null;
    private View timerDivider = null;
    private View landDivider = null;
    /**
     * Theme being played, parsed from the "info" intent extra and replaced by nextThemeId when the
     * next theme loads on this screen.
     */
    private int themeId = 0;
    private int themePosition = 0;
    private int levelIndex = 0;
    private int puzzleNumber = 0;
    /**
     * Zero means no next unplayed theme was found, which onNotice treats as the end of the themes.
     */
    private int nextThemeId = 0;
    private String nextThemeName = "";
    SharedPreferences preferences = null;
    Activity activity = null;
    /**
     * Theme word type from storage; 0 shows unfound words by name, any other value shows them
     * scrambled until found or revealed.
     */
    int mode = 1;
    String[] wordParts = null;
    String[] words = null;
    ArrayList<String> puzzleIds = new ArrayList<>();
    /**
     * Board id as text; loadPuzzle parses it with Integer.parseInt, so a non-numeric id ends in
     * the splash screen.
     */
    String puzzleId = "";
    /**
     * While false, loadPuzzle replaces puzzleId with the theme's first unplayed board.
     */
    boolean puzzleSelected = false;
    private boolean firstLaunch = true;
    private BoardView boardView = null;
    private int headingHeight = 0;
    private RelativeLayout overlayLayout = null;
    private Timer hintTimer = null;
    /**
     * Guards onBoardLoaded so the board is attached to bodyLayout once per layout;
     * onConfigurationChanged clears it for the new layout.
     */
    private boolean boardAdded = false;
    private int toneIndex = 0;
    /**
     * Points from the last found word; showScoreTip displays this value.
     */
    private int lastPoints = 0;
    private int score = 0;
    private boolean firstStart = true;
    AlertDialog.Builder dialogBuilder = null;
    private ScaleAnimation scoreTipAnimation = null;
    private boolean bannerAllowed = true;
    private int boardHeight = 0;
    private int boardWidth = 0;
    private Timer timer = null;
    private BannerAd bannerAd = null;
    /**
     * Held only while a timer tick is posted to the UI thread, not while the tick itself runs.
     */
    public Object timerLock = new Object();
    /**
     * Total seconds played on this board; saved with progress and split into hours, minutes and
     * seconds for display.
     */
    private int elapsedSeconds = 0;
    private String timeText = "0:0";
    /**
     * The clock advances only while this is true; pause, onPause and the pause dialog clear it,
     * and resuming sets it again.
     */
    private boolean timerRunning = true;
    private PuzzleState puzzleState = null;
    private GameEntry gameEntry = null;
    private ArrayList<String> foundWords = new ArrayList<>();
    private boolean solved = false;
    private int hintsUsed = 0;
    private int foundCount = 0;
    private AlertDialog alertDialog = null;
    private Vector<TextView> wordViews = new Vector<>();
    /**
     * Indices of words a hint has unscrambled; loadPuzzle shows these by name instead of shuffling
     * them again.
     */
    private List<Integer> revealedWords = new ArrayList<>();
    /**
     * Word index chosen for the next hint, or -1 when none is chosen.
     */
    private int hintIndex = -1;
    private boolean unscrambleHint = false;
    private boolean allRevealed = false;
    private FlowLayout wordFlow = null;
    private GameOverDialog gameOverDialog = null;
    CoinRewardDialog coinShopDialog = null;
    EarnCoinsDialog earnCoinsDialog = null;
    /**
     * Dot labels keyed by word index, matching wordViews; each dot's view id is also its index.
     */
    private HashMap<Integer, TextView> dotViews = null;
    private String wordPositions = "";
    boolean hintShowing = false;
    ScaleAnimation pulseAnimation = null;
    private RelativeLayout.LayoutParams scoreTipParams = null;
    int rewardAmount = 0;

    /**
     * Writes the board's time, word positions, score and flags to storage, then copies them into
     * puzzleState. If the storage call throws, the catch leaves puzzleState unchanged.
     */
    private void saveProgress(boolean paused) {
        try {
            storage.getProvider().updatePlayedGame(puzzleState.id, elapsedSeconds, buildWordPositions(), score,
                    solved ? 1 : 0, paused ? 1 : 0);
            PuzzleState state = puzzleState;
            state.paused = paused;
            state.solved = solved;
            state.score = score;
            state.elapsedSeconds = elapsedSeconds;
        } catch (Exception e) {}
    }

    private void refreshScore() {
        // With the timer shown, the score follows the timer text, so a " / " prefix joins them,
        // e.g. "02:05 / 14000"; with the timer hidden only the number shows.
        String text = !soundManager.isTimerHidden() ? " / " + score : "" + score;
        scoreText.setText(text);
        try {
            // Reloads the theme's board ids; failing storage sends the user to the splash screen.
            puzzleIds = storage.getProvider().getBoardIds(themeId);
        } catch (Exception e) {
            openSplash();
        }
        GameConfig.freeHints = hasFreeHints();
    }

    private void updateScoreText() {
        // Same formatting as refreshScore, but posted with runOnUiThread so it can be called from
        // any thread.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                String text = !BoardStoryActivity.this.soundManager.isTimerHidden() ? " / " + BoardStoryActivity.this.score
                        : "" + BoardStoryActivity.this.score;
                BoardStoryActivity.this.scoreText.setText(text);
            }
        });
    }

    /**
     * Runs on the UI thread for the word at index: it checks word achievements, shows the word's
     * name, adds 7000 points, plays the current tone and marks the word and its dot in the found
     * colour. Either branch adds the same 7000 points, e.g. a score of 14000 becomes 21000. Any
     * failure, such as an index past colorTable, is swallowed by the catch.
     */
    private void markWordFound(final int index) {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                try {
                    BoardStoryActivity.this.checkWordAchievements();
                    ThemeConfig word = BoardStoryActivity.this.boardView.getBoardInfo().words.get(index);
                    if (word.premium) {
                        BoardStoryActivity.this.wordViews.get(index).setText(word.name);
                        BoardStoryActivity.this.lastPoints = 7000;
                        BoardStoryActivity.this.score += 7000;
                        BoardStoryActivity.this.soundManager.playSound(GameConfig.toneSounds[BoardStoryActivity.this.toneIndex]);
                    } else {
                        BoardStoryActivity.this.wordViews.get(index).setText(word.name);
                        BoardStoryActivity.this.lastPoints = 7000;
                        BoardStoryActivity.this.score += 7000;
                        BoardStoryActivity.this.soundManager.playSound(GameConfig.toneSounds[BoardStoryActivity.this.toneIndex]);
                    }
                    // Colour rule: white for monochrome on a dark theme, gray for monochrome on a
                    // light theme, otherwise the colorTable entry for this word index.
                    BoardStoryActivity.this.wordViews.get(index)
                            .setTextColor(Color.parseColor(BoardStoryActivity.this.soundManager.isMonochrome()
                            && BoardStoryActivity.this.soundManager.isDarkTheme() ? "#FFFFFF"
                            : BoardStoryActivity.this.soundManager.isMonochrome() ? "#999999" : "#" + GameConfig.colorTable[index]));
                    // Clearing all paint flags first drops any hint underline before the
                    // strike-through is added.
                    BoardStoryActivity.this.wordViews.get(index).setPaintFlags(0);
                    // strike through the found word
                    BoardStoryActivity.this.wordViews.get(index)
                            .setPaintFlags(BoardStoryActivity.this.wordViews.get(index).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The dot gets the same colour by the same rule, written with the conditions
                    // negated.
                    BoardStoryActivity.this.dotViews.get(index)
                            .setTextColor(Color.parseColor(!BoardStoryActivity.this.soundManager.isMonochrome()
                            || !BoardStoryActivity.this.soundManager.isDarkTheme()
                            ? BoardStoryActivity.this.soundManager.isMonochrome() ? "#999999" : "#" + GameConfig.colorTable[index]
                            : "#FFFFFF"));
                    // Saves only while unsolved; once the board is solved, finishPuzzle does the
                    // save.
                    if (!BoardStoryActivity.this.solved) {
                        BoardStoryActivity.this.saveProgress(false);
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * On a background thread, reads the stored found-word count for this board, adds one and
     * writes it back. At a stored count of 0 it first removes any timed-game record for the theme.
     */
    private void updatePuzzleStatus() {
        new Thread() {
            @Override
            public void run() {
                int status = BoardStoryActivity.this.storage.getProvider().getWordsFoundCount(BoardStoryActivity.this.themeId,
                        BoardStoryActivity.this.puzzleId);
                if (status == 0 && BoardStoryActivity.this.storage.getProvider().hasTimedGame(BoardStoryActivity.this.themeId)) {
                    BoardStoryActivity.this.storage.getProvider().removeTimedGame(BoardStoryActivity.this.themeId);
                }
                GameDatabase database = BoardStoryActivity.this.storage.getProvider();
                status++;
                database.updateWordsFound(BoardStoryActivity.this.themeId, BoardStoryActivity.this.puzzleId, status);
            }
        }.start();
    }

    private void updateFoundText() {
        // Shows e.g. "Found 3/8 words"; words must already be split by loadPuzzle.
        levelText.setText("Found " + foundCount + "/" + words.length + " words");
    }

    private void onTutorialDismissed() {
        tutorialWordPending = true;
        boardView.invalidate();
    }

    /**
     * A banner needs a network, no premium unlock and no message shown. An ad-free time of 0 means
     * no ad-free period, so the banner shows; a positive time shows it only once that moment has
     * passed.
     */
    private void checkBanner() {
        if (Prefs.hasNetwork(getBaseContext()) && !GameConfig.premiumUnlocked && !GameConfig.messageShown) {
            if (soundManager.getAdFreeUntil() > 0L) {
                if (soundManager.getAdFreeUntil() - System.currentTimeMillis() <= 0L) {
                    showBanner();
                }
            } else {
                showBanner();
            }
        }
    }

    /**
     * Both fields are cleared first, so nextThemeId stays 0, which onNotice reads as no next
     * theme, if storage finds nothing before the parse.
     */
    private void loadNextTheme() {
        nextThemeId = 0;
        nextThemeName = "";
        // the result has the form "themeId,position"
        String next = storage.getProvider().getNextUnplayed(themePosition);
        // Text before the first character with code 44 is the next theme id; the text after it
        // plus one becomes themePosition, so "12,4" gives theme 12 and position 5.
        nextThemeId = Integer.parseInt(next.substring(0, next.indexOf(44)));
        nextThemeName = storage.getProvider().getThemeName(nextThemeId);
        themePosition = Integer.parseInt(next.substring(next.indexOf(44) + 1)) + 1;
    }

    /**
     * Board height is the screen height minus the measured height of mainContainer, plus 10; e.g.
     * 1920 and 300 give 1630. Any failure leaves 0.
     */
    private void computeBoardHeight() {
        try {
            mainContainer.measure(-2, -2);
            boardHeight = GameConfig.screenHeight - mainContainer.getMeasuredHeight() + 10;
        } catch (Exception e) {
            boardHeight = 0;
        }
    }

    private void showGameOver() {
        // Only one game-over dialog exists at a time. onDismiss clears gameOverDialog so the next
        // puzzle can show its own.
        if (gameOverDialog == null) {
            (gameOverDialog = new GameOverDialog(this, score, this, themeId, elapsedSeconds, nextThemeId, nextThemeName))
                    .setCancelable(false);
            if (!isDestroyed() && !isFinishing()) {
                gameOverDialog.show();
            }
        }
        // A storage failure keeps the previous static count, so the milestone check below uses the
        // last known value.
        try {
            BoardStoryActivity.completedPuzzles = storage.getProvider().countFinishedGames();
        } catch (Exception e) {}
        int completed = BoardStoryActivity.completedPuzzles;
        if (completed == 1 || completed == 30 || completed == 50) {
            unlockPuzzleAchievement();
        }
        // Review prompt logic: the threshold is 2 when "appNewStart" is set, otherwise 10. The
        // counter is stored only below the threshold. With threshold 10 and 9 stored, the count
        // becomes 10, the prompt shows and 9 stays stored, so each later completion prompts again
        // until "reviewStatus" is set.
        if (!preferences.getBoolean("reviewStatus", false)) {
            int threshold = !Prefs.getBoolean(this, "appNewStart", false) ? 10 : 2;
            int count = preferences.getInt("puzzleComplete", 0) + 1;
            if (count >= threshold) {
                if (!isFinishing()) {
                    if (reviewPrompt != null) {
                        reviewPrompt.showRatingPrompt();
                    }
                }
            } else {
                preferences.edit().putInt("puzzleComplete", count).commit();
            }
        }
    }

    /**
     * Posted to the UI thread. It applies dark-theme colours, scales heading and text sizes for
     * the orientation, builds a new BoardView and then calls loadPuzzle. It runs on first start
     * and again after each configuration change.
     */
    private void setupLayout() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                if (BoardStoryActivity.this.soundManager.isDarkTheme()) {
                    BoardStoryActivity.this.bodyLayout.setBackgroundColor(BoardStoryActivity.this.getResources()
                            .getColor(R.color.board_black_color));
                    BoardStoryActivity.this.bodyLayout.setBackgroundColor(BoardStoryActivity.this.getResources()
                            .getColor(R.color.board_black_color));
                    BoardStoryActivity.this.wordLayout.setBackgroundColor(BoardStoryActivity.this.getResources()
                            .getColor(R.color.board_black_word_color));
                    BoardStoryActivity.this.allContainer.setBackgroundColor(BoardStoryActivity.this.getResources()
                            .getColor(R.color.board_black_word_color));
                    if (!BoardStoryActivity.this.soundManager.isDividerThemed()) {
                        BoardStoryActivity.this.divider.setBackgroundColor(BoardStoryActivity.this.getResources()
                                .getColor(R.color.board_black_word_color));
                    }
                    if (BoardStoryActivity.this.isLandscape && BoardStoryActivity.this.landDivider != null) {
                        BoardStoryActivity.this.landDivider.setBackgroundColor(BoardStoryActivity.this.getResources()
                                .getColor(R.color.board_black_word_color));
                    }
                    BoardStoryActivity.this.timerDivider.setBackgroundColor(BoardStoryActivity.this.getResources()
                            .getColor(R.color.board_black_word_color));
                }
                if (BoardStoryActivity.this.isLandscape) {
                    BoardStoryActivity.this.themeBar.setPadding(0, BoardStoryActivity.this.scaleWidth(5), 0, 0);
                }
                int padding = BoardStoryActivity.this.scaleWidth(10);
                // Heading height is 58 scaled units in landscape and 45 in portrait; showScoreTip
                // adds this height to place the tip in portrait.
                BoardStoryActivity.this.headingHeight = BoardStoryActivity.this
                        .scaleHeight(BoardStoryActivity.this.isLandscape ? 58 : 45);
                BoardStoryActivity.this.headingLayout.getLayoutParams().height = BoardStoryActivity.this.headingHeight;
                View heading = BoardStoryActivity.this.headingLayout;
                boolean landscape = BoardStoryActivity.this.isLandscape;
                heading.setPadding(landscape ? 0 : padding, 0, landscape ? 0 : padding, 0);
                BoardStoryActivity.this.levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        BoardStoryActivity.this.scaleWidthFloat(BoardStoryActivity.this.isLandscape ? 12 : 16));
                BoardStoryActivity.this.levelText.setShadowLayer(0.04F, 2.0F, 2.0F, Color.rgb(0, 0, 0));
                BoardStoryActivity.this.themeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        BoardStoryActivity.this.scaleWidthFloat(BoardStoryActivity.this.isLandscape ? 14 : 16));
                BoardStoryActivity.this.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        BoardStoryActivity.this.scaleWidthFloat(BoardStoryActivity.this.isLandscape ? 12 : 13));
                BoardStoryActivity.this.timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        BoardStoryActivity.this.scaleWidthFloat(!BoardStoryActivity.this.isLandscape ? 13 : 12));
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(BoardStoryActivity.this.scaleWidth(49),
                        BoardStoryActivity.this.headingHeight);
                params.setMargins(BoardStoryActivity.this.scaleWidth(2), 0, 0, 0);
                // A fresh BoardView is built on every call, with LineSelector for touch positions
                // and this activity for word events; onBoardLoaded later adds it to bodyLayout.
                BoardStoryActivity.this.boardView = new BoardView(BoardStoryActivity.this);
                BoardStoryActivity.this.boardView.setOnPositionListener(new LineSelector());
                BoardStoryActivity.this.boardView.setOnWordSelectionListener(BoardStoryActivity.this);
                BoardStoryActivity.this.boardView.requestFocus();
                BoardStoryActivity.this.divider.getLayoutParams().height = BoardStoryActivity.this.scaleWidth(1);
                BoardStoryActivity.this.timerDivider.getLayoutParams().height = BoardStoryActivity.this.scaleWidth(1);
                int margin = BoardStoryActivity.this.scaleWidth(10);
                int tileSize = (GameConfig.screenWidth - margin * 3) / 3;
                params.setMargins(margin, 0, 0, BoardStoryActivity.this.scaleWidth(4));
                BoardStoryActivity.this.wordLayout.setPadding(0, BoardStoryActivity.this.scaleWidth(5), 0, 0);
                // loadPuzzle needs the new boardView and the sized text views, so it must come
                // after them.
                BoardStoryActivity.this.loadPuzzle();
                BoardStoryActivity.this.scaleWidth(10);
                if (BoardStoryActivity.this.isLandscape && BoardStoryActivity.this.landDivider != null
                        && BoardStoryActivity.this.timerDivider != null) {
                    // In landscape, GameConfig.boardWidth sets the height of the side divider and
                    // the width of the timer divider. It is also the board's side length in
                    // onBoardLoaded.
                    BoardStoryActivity.this.landDivider.getLayoutParams().height = GameConfig.boardWidth;
                    BoardStoryActivity.this.timerDivider.getLayoutParams().width = GameConfig.boardWidth;
                }
                BoardStoryActivity.this.scoreTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BoardStoryActivity.this.scaleWidthFloat(18));
                // Typefaces are applied only when the storage manager exists; otherwise the layout
                // defaults stay.
                if (BoardStoryActivity.this.storage.getManager() != null) {
                    BoardStoryActivity.this.themeText.setTypeface(BoardStoryActivity.this.storage.getManager().themeTypeface);
                    BoardStoryActivity.this.levelText.setTypeface(BoardStoryActivity.this.storage.getManager().levelTypeface);
                    BoardStoryActivity.this.scoreText.setTypeface(BoardStoryActivity.this.storage.getManager().themeTypeface);
                    BoardStoryActivity.this.timerText.setTypeface(BoardStoryActivity.this.storage.getManager().themeTypeface);
                    BoardStoryActivity.this.scoreTipText.setTypeface(BoardStoryActivity.this.storage.getManager().tipTypeface);
                }
            }
        });
    }

    /**
     * A word whose enabled flag is false counts as not found, as loadPuzzle counts enabled words
     * as found. Returns the first such index and stores it in hintIndex, or returns -1 when every
     * word is found.
     */
    private int findFirstUnfound() {
        int i;
        for (i = 0; i < GameConfig.boardWordCount; i++) {
            if (!boardView.getBoardInfo().words.get(i).enabled) {
                hintIndex = i;
                return i;
            }
        }
        i = -1;
        return i;
    }

    /**
     * Chooses the hint target. If a not-found word still shows scrambled text, that word is
     * unscrambled; otherwise allRevealed is set and the first not-found word becomes a reveal
     * target. Example: word 0 found and word 1 scrambled gives hintIndex 1 with unscrambleHint
     * true.
     */
    private void prepareHint() {
        unscrambleHint = false;
        allRevealed = false;
        int index = findUnscrambledWord();
        if (index == -1) {
            boardView.invalidate();
            allRevealed = true;
            hintIndex = findFirstUnfound();
        } else {
            hintIndex = index;
        }
    }

    /**
     * Does nothing unless solved. Otherwise it records the theme under
     * "theme_played_before_expert" outside expert mode, stops the clock, hides the hint and pause
     * buttons, plays the end effects, saves and opens the game-over dialog.
     */
    private void finishPuzzle() {
        try {
            if (solved) {
                if (!GameConfig.expertMode) { // expert mode
                    String played = Prefs.getString(this, "theme_played_before_expert", null);
                    // Builds a comma list of theme ids, e.g. "3" and then "3,7".
                    Prefs.setString(this, "theme_played_before_expert",
                            played != null ? played + "," + themeId : String.valueOf(themeId));
                }
                // Cancelling the Timer stops the ticks for good; loadPuzzle creates a new one for
                // the next unsolved board.
                Timer timer = this.timer;
                if (timer != null) {
                    timer.cancel();
                    this.timer = null;
                }
                hintButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                updateScoreText();
                soundManager.playSound(GameConfig.gameOverSound);
                EffectsManager.getInstance(this).play();
                saveProgress(false);
                if (!isFinishing()) {
                    showGameOver();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Loads the current board in three guarded stages. The first reads theme, board and saved
     * state from storage and builds the word rows. The second sets each word's text and colour.
     * The third starts the clock or switches to the solved view. A failure in the first or third
     * stage sends the user to the splash screen.
     */
    private void loadPuzzle() {
        try {
            setupHintListener();
            foundWords = new ArrayList<>();
            String themeName = storage.getProvider().getThemeName(themeId);
            mode = storage.getProvider().getThemeWordType(themeId);
            themeText.setText(themeName);
            themeText.setSingleLine(true);
            if (!isLandscape) {
                themeText.setWidth(scaleWidth(100));
            }
            if (!puzzleSelected) {
                // Stored board ids are text, so puzzleId stays a String and is parsed where an int
                // is needed.
                this.puzzleId = storage.getProvider().getFirstUnplayedBoard(themeId);
            }
            // With no board id, gameEntry keeps its earlier value; when that is null, reading
            // gameEntry.solved below throws and the catch opens the splash screen.
            if (puzzleId != null && puzzleId.length() != 0) {
                gameEntry = storage.getProvider().loadGameState(themeId, Integer.parseInt(this.puzzleId));
                // The puzzle's solution holds "val_word" as an array of letter arrays. Each inner
                // array is joined into one word and the words are joined with commas, so
                // [["C","A","T"],["D","O","G"]] gives "CAT,DOG". A missing "val_word" or an empty
                // array throws, and the catch below sends the user to the splash screen.
                JSONArray letterGroups = new JSONObject(gameEntry.solution).optJSONArray("val_word");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < letterGroups.length(); i++) {
                    JSONArray letters = letterGroups.optJSONArray(i);
                    for (int j = 0; j < letters.length(); j++) {
                        builder.append(letters.get(j).toString());
                    }
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                // These statics are shared with the board code; shuffleWord reads
                // GameConfig.solution later for the letters of each word.
                GameConfig.board = gameEntry.board;
                GameConfig.solution = gameEntry.solution;
                GameConfig.wordList = builder.toString();
                puzzleState = new PuzzleState(Integer.parseInt(this.puzzleId), 0, gameEntry.solved);
                puzzleState.setup(GameConfig.board, gameEntry.foundPositions, GameConfig.wordList, gameEntry.solved,
                        gameEntry.elapsed, gameEntry.score, gameEntry.paused, isLandscape);
                // Creates a played-game record with zeroed values the first time this board is
                // opened.
                if (!storage.getProvider().hasPlayedGame(themeId, this.puzzleId)) {
                    storage.getProvider().insertPlayedGame(this.puzzleId, themeId, 0, "", 0, 0, 0);
                }
            }
            puzzleIds = storage.getProvider().getBoardIds(themeId);
            // Shows the board's place in the theme, e.g. third of 20 ids gives "3/20"; an id
            // missing from the list gives "0/20".
            levelText.setText(puzzleIds.indexOf(this.puzzleId) + 1 + "/" + puzzleIds.size());
            puzzleNumber = puzzleIds.indexOf(this.puzzleId) + 1;
            solved = gameEntry.solved;
            // GameConfig.boardWordCount is set to the number of comma-separated words here.
            // findFirstUnfound, findUnscrambledWord and revealNextWord use it as their loop bound,
            // so it must be set before any hint code runs.
            GameConfig.boardWordCount = (words = GameConfig.wordList.split(",")).length;
            foundCount = 0;
            updateFoundText();
            boardView.loadBoard(puzzleState.gridData, puzzleState.wordData, puzzleState.extraData, isLandscape);
            // Splits saved seconds for display: 3725 gives 1 hour, 2 minutes and 5 seconds, shown
            // as "01:02:05"; 125 gives "02:05" without an hour part.
            int elapsed = puzzleState.elapsedSeconds;
            elapsedSeconds = elapsed;
            hours = 0;
            minutes = 0;
            seconds = 0;
            if (elapsed > 0) {
                hours = elapsed / 3600;
                int rest = elapsed - hours * 3600;
                minutes = rest / 60;
                seconds = rest - minutes * 60;
            }
            timeText = (hours > 0 ? (hours > 9 ? String.valueOf(hours) : "0" + hours) + ":" : "")
                    + (minutes > 9 ? String.valueOf(minutes) : "0" + minutes) + ":"
                    + (seconds > 9 ? String.valueOf(seconds) : "0" + seconds);
            timerText.setText(timeText);
            score = puzzleState.score;
            if (soundManager.isTimerHidden()) {
                timerText.setVisibility(View.GONE);
                scoreText.setText("" + score);
            } else {
                timerText.setVisibility(View.VISIBLE);
                scoreText.setText(" / " + score);
            }
            // Each word gets a row holding its text view and a " . " dot view. Text is 10 scaled
            // units on a landscape tablet and 15 otherwise, and the dot follows the same rule.
            wordViews = new Vector<>();
            dotViews = new HashMap<>();
            for (int i = 0; i < boardView.getBoardInfo().words.size(); i++) {
                ViewGroup group = new LinearLayout(this);
                TextView wordView = new TextView(this);
                TextView dotView = new TextView(this);
                int dotSize = 10;
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(GameConfig.tabletScreen && isLandscape ? 10 : 15));
                if (!GameConfig.tabletScreen || !isLandscape) {
                    dotSize = 15;
                }
                dotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(dotSize));
                if (storage != null && storage.getManager() != null) {
                    wordView.setTypeface(storage.getManager().boldTypeface);
                    dotView.setTypeface(storage.getManager().wordTypeface);
                }
                wordView.setTextColor(getResources().getColor(R.color.word_textView));
                dotView.setTextColor(getResources().getColor(R.color.word_textView));
                group.addView(wordView);
                dotView.setText(" . ");
                dotView.setId(i);
                group.addView(dotView);
                wordViews.add(wordView);
                wordFlow.addView(group);
                dotViews.put(i, dotView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openSplash();
            return;
        }
        // Found words are struck through and counted. When mode is 0, unfound words show by name.
        // Otherwise, words a hint revealed show by name in colour, and the rest show shuffled
        // letters.
        try {
            for (int i = 0; i < boardView.getBoardInfo().words.size(); i++) {
                ThemeConfig word = boardView.getBoardInfo().words.get(i);
                boolean monochrome = soundManager.isMonochrome();
                // The dot stays gray unless the found word uses monochrome on a dark theme (white)
                // or colour mode (its colorTable entry).
                String dotColor = "#999999";
                if (monochrome) {
                    if (word.enabled) {
                        if (soundManager.isDarkTheme()) {
                            wordViews.get(i).setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            wordViews.get(i).setTextColor(Color.parseColor("#999999"));
                        }
                    } else {
                        wordViews.get(i).setTextColor(Color.parseColor("#999999"));
                    }
                } else if (word.premium) {
                    wordViews.get(i).setTextColor(word.getColor());
                } else {
                    wordViews.get(i).setTextColor(word.getColor());
                }
                String revealColor = "#FFFFFF";
                if (word.enabled) {
                    foundCount++;
                    updateFoundText();
                    wordViews.get(i).setText(word.name);
                    wordViews.get(i).setPaintFlags(wordViews.get(i).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    TextView dotView = dotViews.get(i);
                    if (soundManager.isMonochrome() && soundManager.isDarkTheme()) {
                        dotColor = "#FFFFFF";
                    } else if (!soundManager.isMonochrome()) {
                        dotColor = "#" + GameConfig.colorTable[i];
                    }
                    dotView.setTextColor(Color.parseColor(dotColor));
                } else if (mode == 0) {
                    wordViews.get(i).setText(word.name);
                    wordViews.get(i).setTextColor(getResources().getColor(R.color.word_textView));
                } else {
                    if (revealedWords != null && revealedWords.contains(i)) {
                        wordViews.get(i).setText(word.name);
                        TextView wordView = wordViews.get(i);
                        if (!soundManager.isMonochrome() || !soundManager.isDarkTheme()) {
                            // Revealed words are white on monochrome dark, #3F51B5 on monochrome
                            // light and the colorTable entry in colour mode.
                            revealColor = soundManager.isMonochrome() ? "#3F51B5" : "#" + GameConfig.colorTable[i];
                        }
                        wordView.setTextColor(Color.parseColor(revealColor));
                    } else {
                        wordViews.get(i).setText(shuffleWord(word.name, i));
                        wordViews.get(i).setTextColor(getResources().getColor(R.color.word_textView));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unsolved board gets a new Timer, visible hint and pause buttons and a next-theme
        // lookup. A solved board hides the hint button and turns pause into a redo button, which
        // onClick routes to showRedoDialog.
        try {
            if (!(solved = puzzleState.solved)) {
                timer = new Timer();
                startTimer();
                timerRunning = true;
                hintButton.setVisibility(View.VISIBLE);
                pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                pauseButton.setVisibility(View.VISIBLE);
                loadNextTheme();
                return;
            }
            hintButton.setVisibility(View.GONE);
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo));
        } catch (Exception e) {
            e.printStackTrace();
            openSplash();
        }
    }

    /**
     * Built once and reused: scales the hint marker from 1.0 to 1.5 about its own centre over 1 s
     * and back, repeating forever. clearViews drops it so a later call builds a new one.
     */
    private Animation getPulseAnimation() {
        try {
            if (pulseAnimation == null) {
                (pulseAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)).setDuration(1000L);
                pulseAnimation.setRepeatMode(Animation.REVERSE);
                pulseAnimation.setRepeatCount(Animation.INFINITE);
                pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
        return pulseAnimation;
    }

    /**
     * Joins the first two labels of each word and separates words with commas, e.g. labels "A","B"
     * and "C","D" give "AB,CD". This is the position string that saveProgress stores, so each word
     * needs at least two labels.
     */
    private String buildWordPositions() {
        wordPositions = "";
        for (int i = 0; i < boardView.getBoardInfo().words.size(); i++) {
            String[] labels = boardView.getBoardInfo().words.get(i).labels;
            if (wordPositions.length() > 0) {
                wordPositions = wordPositions + ",";
            }
            wordPositions = wordPositions + labels[0] + labels[1];
        }
        return wordPositions;
    }

    /**
     * Marks an ad as showing and asks the interstitial to run the "goBoardBackScreen" action,
     * which onNotice answers by finishing. With no interstitial instance nothing happens.
     */
    private void goBack() {
        GameConfig.adShowing = true;
        InterstitialAd manager = InterstitialAd.getInstance(this);
        interstitial = manager;
        if (manager != null) {
            manager.showForAction("goBoardBackScreen");
        }
    }

    /**
     * Same path as goBack, but the "goPauseScreen" action opens the pause screen.
     */
    private void goPause() {
        GameConfig.adShowing = true;
        InterstitialAd manager = InterstitialAd.getInstance(this);
        interstitial = manager;
        if (manager != null) {
            manager.showForAction("goPauseScreen");
        }
    }

    /**
     * Registers the board's hint callbacks. A shown hint adds one pulsing round marker at the
     * hinted cell and underlines the hinted word. A cleared hint removes the marker. hintShowing
     * blocks a second marker until the first is cleared.
     */
    private void setupHintListener() {
        try {
            hintShowing = false;
            BoardView board = this.boardView;
            if (board != null) {
                board.setOnHintLetterListener(new BoardView.HintListener() {
                    @Override
                    public void onHintCleared() {
                        try {
                            if (BoardStoryActivity.this.hintMarker != null) {
                                BoardStoryActivity.this.hintMarker.clearAnimation();
                            }
                            if (BoardStoryActivity.this.bodyLayout != null) {
                                BoardStoryActivity.this.bodyLayout.removeView(BoardStoryActivity.this.hintMarker);
                            }
                        } catch (Exception e) {
                            GameActivity.logException(e);
                        }
                        BoardStoryActivity.this.hintShowing = false;
                    }

                    @Override
                    public void onHintShown(int x, int y) {
                        try {
                            if (!BoardStoryActivity.this.hintShowing) {
                                BoardStoryActivity.this.hintShowing = true;
                                BoardStoryActivity.this.hintMarker = new RelativeLayout(BoardStoryActivity.this);
                                BoardStoryActivity.this.hintMarker.setBackgroundResource(R.drawable.round_hint);
                                ((GradientDrawable) BoardStoryActivity.this.hintMarker.getBackground())
                                        .setColor(Color.parseColor("#" + GameConfig.colorTable[GameConfig.hintWordIndex]));
                                BoardStoryActivity.this.hintMarker.setAlpha(0.7F);
                                int size = GameConfig.traceWidth;
                                ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(size, size);
                                // The marker is traceWidth square and is shifted up and left by 8
                                // scaled units in landscape or 9 in portrait from the given point.
                                int left = x - BoardStoryActivity.this.scaleWidth(BoardStoryActivity.this.isLandscape ? 8 : 9);
                                params.setMargins(left,
                                        y - BoardStoryActivity.this.scaleWidth(BoardStoryActivity.this.isLandscape ? 8 : 9), 0, 0);
                                if (BoardStoryActivity.this.bodyLayout != null) {
                                    // Removing before adding keeps the same marker view from being
                                    // added to bodyLayout twice.
                                    BoardStoryActivity.this.bodyLayout.removeView(BoardStoryActivity.this.hintMarker);
                                    BoardStoryActivity.this.bodyLayout.addView(BoardStoryActivity.this.hintMarker, params);
                                }
                                BoardStoryActivity.this.hintMarker.startAnimation(BoardStoryActivity.this.getPulseAnimation());
                                // underline the hinted word
                                BoardStoryActivity.this.wordViews.get(GameConfig.hintWordIndex)
                                        .setPaintFlags(BoardStoryActivity.this.wordViews.get(GameConfig.hintWordIndex)
                                        .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }
                        } catch (Exception e) {
                            GameActivity.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    private void applyFreeHint() {
        // When no word is left to unscramble, the hint becomes a reveal. hintActive and hintWordIndex
        // tell the board which word to mark. Otherwise the next scrambled word is unscrambled.
        if (allRevealed) {
            GameConfig.hintActive = true;
            GameConfig.hintWordIndex = hintIndex;
            boardView.invalidate();
        } else {
            revealNextWord();
        }
    }

    /**
     * The banner takes screen space, so board height is measured again after it is attached.
     */
    private void showBanner() {
        (bannerAd = BannerAd.getInstance(this)).attachToContainer(adContainer);
        computeBoardHeight();
    }

    /**
     * Lets a long theme name scroll once across its single line after a tap.
     */
    private void startMarquee() {
        themeText.setSelected(true);
        themeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        themeText.setSingleLine(true);
        themeText.setMarqueeRepeatLimit(1);
    }

    private void resumeGame() {}

    /**
     * The total is the stored word count, plus the word-stats count when present, plus one while
     * "tutorial_word_made" is unset. At exactly 1 it sets hintCount to 0, and at 1000 to 2, before
     * unlocking the achievement. A storage failure keeps the previous static total.
     */
    private void checkWordAchievements() {
        try {
            BoardStoryActivity.totalWordsFound = storage.getProvider().getTotalWordsFound();
            if (storage.getWordStats() != null) {
                BoardStoryActivity.totalWordsFound += storage.getWordStats().getTotalWordsFound();
            }
            if (!Prefs.getBoolean(getApplicationContext(), "tutorial_word_made", false)) {
                BoardStoryActivity.totalWordsFound++;
            }
        } catch (Exception e) {}
        int total = BoardStoryActivity.totalWordsFound;
        if (total == 1) {
            GameActivity.hintCount = 0;
            if (!isFinishing()) {
                AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievements);
            }
        } else if (total == 1000) {
            GameActivity.hintCount = 2;
            if (!isFinishing()) {
                AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievements);
            }
        }
    }

    /**
     * On yes, resets this board's stored time, positions, score and flags to zero, resets its
     * found-word count and restarts the screen with the same intent, so the board loads unsolved.
     */
    private void showRedoDialog() {
        GameActivity.logEvent("Board", "Redo");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getResources().getString(R.string.redo_msg);
            String yes = getResources().getString(R.string.yes1);
            String no = getResources().getString(R.string.no);
            builder.setMessage(message);
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GameActivity.logEvent("Board", "Redo_Reject");
                }
            });
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BoardStoryActivity.this.storage.getProvider().updatePlayedGame(BoardStoryActivity.this.puzzleState.id,
                            0, "", 0, 0, 0);
                    BoardStoryActivity.this.storage.getProvider().updateWordsFound(BoardStoryActivity.this.themeId,
                            BoardStoryActivity.this.puzzleId, 0);
                    BoardStoryActivity.this.restartActivity();
                    GameActivity.logEvent("Board", "Redo_Accept");
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops view references and hint animation state when the screen is destroyed; revealedWords
     * is cleared so no reveal carries over.
     */
    private void clearViews() {
        headingLayout = null;
        wordLayout = null;
        bodyLayout = null;
        ViewGroup group = wordFlow;
        if (group != null) {
            group.removeAllViews();
            wordFlow = null;
        }
        themeText = null;
        levelText = null;
        scoreText = null;
        timerText = null;
        pauseButton = null;
        revealedWords.clear();
        divider = null;
        infoText = null;
        statusText = null;
        View marker = this.hintMarker;
        if (marker != null) {
            marker.clearAnimation();
            this.hintMarker = null;
        }
        pulseAnimation = null;
    }

    /**
     * Plays the hint sound and bursts 80 golden stars from the word view, from a system of at most
     * 100 particles that live 1000 ms. It is skipped once wordLayout has been cleared.
     */
    private void showWordClearAnimation(TextView view) {
        try {
            if (wordLayout != null) {
                soundManager.playSound(GameConfig.hintSound);
                new ParticleSystem(this, 100, R.drawable.ic_star_golden, 1000L)
                        .setSpeedRange(0.1F, 0.25F).setFadeOut(800L).oneShot(view, 80);
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    /**
     * Empties the word rows so loadPuzzle can add the next theme's rows without leftovers.
     */
    private void removeWordViews() {
        ViewGroup group = wordFlow;
        if (group != null) {
            group.removeAllViewsInLayout();
        }
    }

    /**
     * Grows from 0 to full size and then shrinks back, because of one reversed repeat, so it runs
     * 2 s in total. The pivot is RELATIVE_TO_PARENT, so it scales about the centre of the
     * parent. fillAfter keeps the final frame.
     */
    private void animateScoreTip() {
        (scoreTipAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_PARENT, 0.5F, Animation.RELATIVE_TO_PARENT, 0.5F)).setDuration(1000L);
        scoreTipAnimation.setRepeatMode(Animation.REVERSE);
        scoreTipAnimation.setRepeatCount(1);
        scoreTipAnimation.setFillAfter(true);
        scoreTipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                // finishPuzzle runs as the tip starts to grow, so the game-over flow begins with
                // the last word's tip; it does nothing unless the board is solved.
                BoardStoryActivity.this.finishPuzzle();
            }
        });
        scoreTipText.startAnimation(scoreTipAnimation);
    }

    /**
     * Ticks every 1000 ms from now on the Timer thread and posts each tick to the UI thread. Needs
     * timer to be non-null, as loadPuzzle makes it. Rollover: 0:59 becomes 1:00, and 59:59 becomes
     * 1:00:00.
     */
    private void startTimer() {
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (BoardStoryActivity.this.timerLock) {
                    BoardStoryActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (BoardStoryActivity.this.timerRunning) {
                                    BoardStoryActivity.this.elapsedSeconds++;
                                    BoardStoryActivity.this.seconds++;
                                    if (BoardStoryActivity.this.seconds == 60) {
                                        BoardStoryActivity.this.minutes++;
                                        BoardStoryActivity.this.seconds = 0;
                                    }
                                    if (BoardStoryActivity.this.minutes == 60) {
                                        BoardStoryActivity.this.hours++;
                                        BoardStoryActivity.this.minutes = 0;
                                    }
                                    int h = BoardStoryActivity.this.hours;
                                    int m = BoardStoryActivity.this.minutes;
                                    int s = BoardStoryActivity.this.seconds;
                                    // Same format as loadPuzzle: hours only when above zero, each
                                    // part padded to two digits.
                                    BoardStoryActivity.this.timeText = (h > 0 ? (h > 9 ? String.valueOf(h) : "0" + h) + ":" : "")
                                            + (m > 9 ? String.valueOf(m) : "0" + m) + ":"
                                            + (s > 9 ? String.valueOf(s) : "0" + s);
                                    BoardStoryActivity.this.timerText.setText(BoardStoryActivity.this.timeText);
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            }
        }, 0L, 1000L);
    }

    /**
     * Joins the three tutorial strings with blank lines; both buttons do nothing, and closing the
     * dialog calls onTutorialDismissed.
     */
    private void showTutorial() {
        Runnable onOk = new Runnable() {
            @Override
            public void run() {}
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {}
        };
        String message = getResources().getString(R.string.board_tutorial_1) + "\n\n"
                + getResources().getString(R.string.board_tutorial_2) + "\n\n"
                + getResources().getString(R.string.board_tutorial_3);
        CommonAlertDialog tutorial = new CommonAlertDialog(this, onOk, onCancel, false, null, message,
                getResources().getString(R.string.ok));
        tutorial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BoardStoryActivity.this.onTutorialDismissed();
            }
        });
        tutorial.show();
        GameActivity.logEvent("Puzzle_Board_Screen", "Board_Tutorial_1");
    }

    /**
     * Stops the clock, then shows the pause dialog; its resume and dismiss actions from onCreate
     * set timerRunning again.
     */
    private void showPauseDialog() {
        try {
            timerRunning = false;
            CommonAlertDialog dialog = this.pauseDialog;
            if (dialog != null) {
                dialog.show();
                this.pauseDialog.setCancelable(false);
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    @Override
    public void onPurchaseExpired() {
        // GameActivity calls this from its purchase Timer's thread; views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerAllowed = true;
                // The old banner is removed first so checkBanner can attach a new one if the
                // conditions still hold.
                adContainer.removeAllViews();
                checkBanner();
            }
        });
    }

    @Override
    public void onNotice(String message) {
        switch (message) {
            case "goGameOver":
                // A nextThemeId of 0 means no next theme was found, so the user goes to the splash
                // screen. When GameConfig.nextThemeDownloaded is
                // set, it is cleared and the next theme loads on this same screen. Otherwise the screen closes.
                solved = false;
                toneIndex = 0;
                puzzleNumber++;
                if (nextThemeId == 0) {
                    solved = true;
                    openSplash();
                    break;
                }
                if (GameConfig.nextThemeDownloaded) {
                    GameConfig.nextThemeDownloaded = false;
                    puzzleSelected = false;
                    puzzleState.reset();
                    BoardView board = this.boardView;
                    if (board != null) {
                        board.clearTraces();
                    }
                    removeWordViews();
                    themeId = nextThemeId;
                    revealedWords.clear();
                    loadPuzzle();
                    break;
                }
                solved = true;
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
            // Opens ResumeActivity with request code 10004; onActivityResult handles its answer.
            case "goPauseScreen":
                GameConfig.nextActivity = ResumeActivity.class;
                (gameIntent = new Intent(this, GameConfig.nextActivity)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(gameIntent, 10004);
                overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
                break;
            // Leaves the board screen with the slide-out transition.
            case "goBoardBackScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreDestroy() {
        // Cancels the clock and dialog and frees the shared board bitmap; the static reference is
        // cleared so no later screen draws a recycled bitmap.
        clearViews();
        Dialog dialog = alertDialog;
        if (dialog != null) {
            dialog.dismiss();
            alertDialog = null;
        }
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        if (interstitial != null) {
            interstitial = null;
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
        hintTimer = null;
    }

    /**
     * Builds the hint offer. For an unscramble it quotes the word's scrambled text in upper case;
     * for a reveal it quotes the part of the word's toString before the first comma. A hintIndex
     * outside the word list, e.g. -1 when every word is found, returns with no dialog.
     */
    public void showHintDialog(String hintType) {
        hintCost = 50;
        String message;
        if (unscrambleHint) {
            message = getResources().getString(R.string.unscramble) + "\n\""
                    + wordViews.get(hintIndex).getText().toString().toUpperCase() + "\"";
        } else {
            int index = hintIndex;
            if (index < 0 || index >= boardView.getBoardInfo().words.size()) {
                return;
            }
            message = getResources().getString(R.string.reveal) + "\n\""
                    + boardView.getBoardInfo().words.get(hintIndex).toString().split(",")[0] + "\"";
        }
        (earnCoinsDialog = new EarnCoinsDialog(this, mode, hintCost, message, themeText.getText().toString(), allRevealed,
                boardView, hintIndex, timerRunning)).show();
    }

    @Override
    public void onPurchaseStart() {}

    /**
     * Paid hints cost 50 coins. If a reveal is already pending, the user is told to find that word
     * first. With enough coins, e.g. 120, the target is chosen, 50 are spent, leaving 70, and the
     * next scrambled word is unscrambled or, if none is left, a reveal is marked. With too few
     * coins the earn-coins dialog opens. Free hints skip the coin check.
     */
    public void useHint() {
        hintCost = 50;
        if (!GameConfig.freeHints) {
            // A hintWordIndex other than -1 means a reveal hint is still pending for word hintWordIndex.
            // The user is told to find that word before buying another hint.
            if (GameConfig.hintWordIndex != -1) {
                showRevealFirstDialog();
            } else if (getHintCount() >= hintCost) {
                prepareHint();
                spendCoins(hintCost);
                revealNextWord();
                if (allRevealed) {
                    GameConfig.hintActive = true;
                    GameConfig.hintWordIndex = hintIndex;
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
            applyFreeHint();
        }
        GameActivity.logEvent("Puzzle_Board_Screen", "Hint_Popup");
    }

    /**
     * Names the word at hintIndex, which useHint and applyFreeHint set together with
     * GameConfig.hintWordIndex.
     */
    public void showRevealFirstDialog() {
        Runnable onOk = new Runnable() {
            @Override
            public void run() {}
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {}
        };
        new CommonAlertDialog(this, onOk, onCancel, false, null,
                getResources().getString(R.string.reveal_first) + " "
                + boardView.getBoardInfo().words.get(hintIndex).toString().split(",")[0] + " "
                + getResources().getString(R.string.first),
                getResources().getString(R.string.ok)).show();
    }

    /**
     * Must run after setContentView. The theme bar and side divider exist only in the landscape
     * layout, so they are bound only there. Taps on buttons, theme title and word list all go to
     * onClick.
     */
    public void bindViews() {
        if (isLandscape) {
            themeBar = findViewById(R.id.llboardTheme);
            landDivider = findViewById(R.id.vView1);
        }
        headingLayout = findViewById(R.id.rlBoardHeading);
        themeText = findViewById(R.id.tvBoardTheme);
        levelText = findViewById(R.id.tvBoardLevel);
        scoreText = findViewById(R.id.tvBoardScore);
        (pauseButton = findViewById(R.id.ibPause)).setOnClickListener(this);
        (hintButton = findViewById(R.id.ibHint)).setOnClickListener(this);
        themeText.setOnClickListener(this);
        timerText = findViewById(R.id.tvBoardTimer);
        bodyLayout = findViewById(R.id.rlBoardBody);
        divider = findViewById(R.id.vView);
        timerDivider = findViewById(R.id.vView2);
        wordLayout = findViewById(R.id.rlBoardWord);
        wordFlow = findViewById(R.id.llBoardWord);
        bodyContainer = findViewById(R.id.rlBoardBodyContainer);
        mainContainer = findViewById(R.id.rlMAinContainer);
        adContainer = findViewById(R.id.llGameBoardAdTab);
        scoreTipLayout = findViewById(R.id.rlScoretips);
        scoreTipText = findViewById(R.id.tvScoretip);
        wordFlow.setOnClickListener(this);
        levelText.setVisibility(View.GONE);
    }

    /**
     * A word counts as scrambled when it is not found and its shown text differs from its name,
     * ignoring case. Finding one clears any pending reveal (hintWordIndex = -1) and marks the hint as
     * an unscramble. Returns -1 and sets allRevealed when none is left.
     */
    public int findUnscrambledWord() {
        int i = 0;
        unscrambleHint = false;
        try {
            while (true) {
                int count = GameConfig.boardWordCount;
                if (i >= count) {
                    if (i == count) {
                        allRevealed = true;
                    }
                    return -1;
                }
                ThemeConfig word = boardView.getBoardInfo().words.get(i);
                // Case is ignored, so a word named "CAT" showing "cat" counts as revealed, while
                // "ACT" counts as scrambled.
                if (!word.enabled && !word.name.equalsIgnoreCase(wordViews.get(i).getText().toString())) {
                    GameConfig.hintWordIndex = -1;
                    unscrambleHint = true;
                    return i;
                }
                i++;
            }
        } catch (Exception e) {
            showError();
            return -1;
        }
    }

    /**
     * The game-over dialog's continue runs the "goGameOver" action through the interstitial, and
     * onNotice then moves to the next theme or leaves.
     */
    @Override
    public void onContinue() {
        InterstitialAd manager = InterstitialAd.getInstance(this);
        interstitial = manager;
        if (manager != null) {
            manager.showForAction("goGameOver");
        }
    }

    /**
     * Posted to the UI thread. Once per layout, the board goes into a square wrapper of side
     * GameConfig.boardWidth inside bodyLayout.
     */
    @Override
    public void onBoardLoaded() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                if (!BoardStoryActivity.this.boardAdded) {
                    int size = GameConfig.boardWidth;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                    ViewGroup group = new RelativeLayout(BoardStoryActivity.this);
                    group.addView(BoardStoryActivity.this.boardView, params);
                    BoardStoryActivity.this.bodyLayout.addView(group);
                    BoardStoryActivity.this.boardAdded = true;
                }
            }
        });
    }

    /**
     * Order matters: markWordFound adds the 7000 points before updateScoreText shows them, and
     * both use runOnUiThread, so they run in call order. The stored count is raised on a
     * background thread.
     */
    @Override
    public void onWordFound(int index, int row, int column) {
        foundCount++;
        updateFoundText();
        markWordFound(index);
        updatePuzzleStatus();
        updateScoreText();
        showScoreTip(row, column);
        GameActivity.logEvent("Puzzle_Board_Screen", "Puzzle_Word_Found");
    }

    @Override
    public void onWrongWord() {
        soundManager.playSound(GameConfig.selectSound);
    }

    /**
     * Unscrambles the first not-found word whose text differs from its name. It plays the star
     * burst, shows the name, records the index in revealedWords, colours it and clears any pending
     * reveal. For example, "ACT" for "CAT" becomes "CAT". With no such word, allRevealed is set
     * instead.
     */
    public void revealNextWord() {
        int i = 0;
        try {
            int count;
            while (true) {
                count = GameConfig.boardWordCount;
                if (i >= count) {
                    break;
                }
                ThemeConfig word = boardView.getBoardInfo().words.get(i);
                if (!word.enabled && !word.name.equalsIgnoreCase(wordViews.get(i).getText().toString())) {
                    showWordClearAnimation(wordViews.get(i));
                    wordViews.get(i).setText(word.name);
                    revealedWords.add(Integer.valueOf(i));
                    wordViews.get(i)
                            .setTextColor(Color.parseColor(soundManager.isMonochrome() && soundManager.isDarkTheme() ? "#FFFFFF"
                            : soundManager.isMonochrome() ? "#3F51B5" : "#" + GameConfig.colorTable[i]));
                    GameConfig.hintActive = false;
                    GameConfig.hintWordIndex = -1;
                    return;
                }
                i++;
            }
            if (i == count) {
                allRevealed = true;
            }
        } catch (Exception e) {
            showError();
        }
    }

    @Override
    public void onBoardFinished(boolean completed) {
        // Only records the result; finishPuzzle, started by the score-tip animation, acts on
        // solved.
        solved = completed;
        GameConfig.puzzleCompleted = true;
        GameActivity.logEvent("Puzzle_Board_Screen", "Puzzle_Completed");
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        // An unsolved puzzle asks for confirmation only while the
        // "game_pause_dialog" flag is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (solved) {
                goBack();
            } else if (Prefs.hasFlag(activity, "game_pause_dialog")) {
                if (!isFinishing()) {
                    showPauseConfirm();
                }
            } else {
                goBack();
            }
        }
    }

    /**
     * Sets hintCount to 1, 3 or 4 for 1, 30 or 50 finished puzzles before unlocking the
     * achievement; other counts do nothing.
     */
    public void unlockPuzzleAchievement() {
        int completed = BoardStoryActivity.completedPuzzles;
        if (completed == 1) {
            GameActivity.hintCount = 1;
            if (!isFinishing()) {
                AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievements);
            }
        } else if (completed == 30) {
            GameActivity.hintCount = 3;
            if (!isFinishing()) {
                AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievements);
            }
        } else if (completed == 50) {
            GameActivity.hintCount = 4;
            if (!isFinishing()) {
                AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievements);
            }
        }
    }

    /**
     * Shows the pause dialog if the clock was stopped on an unsolved board, otherwise restarts the
     * clock. Layout is built only while firstStart is set. A missing storage provider sends the
     * user to the splash screen before any layout work.
     */
    @Override
    public void init() {
        if (!timerRunning && !solved && !isFinishing()) {
            showPauseDialog();
        } else {
            timerRunning = true;
        }
        if (firstStart) {
            if (storage.getProvider() == null) {
                openSplash();
                return;
            }
            if (storage.getGameSession() == null) {
                storage.setGameSession(new UserThemeDatabase(this));
            }
            setupLayout();
            checkBanner();
        }
    }

    public void unlockAchievement() {
        AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.achievement_unlock);
    }

    /**
     * Places the points tip over the found word's cell. In portrait the top is headingHeight plus
     * one row less than row times cellSize. With cellSize 80, heading 120 and row 3 the top is
     * 280. The last column is pulled half a cell left: with gridSize 10, column 9 gives 680, while
     * column 4 gives 320.
     */
    public void showScoreTip(int row, int column) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scoreTipParams = params;
        if (isLandscape) {
            int left;
            // In landscape the tip sits half a cell left in the column given by gridSize / 2 -
            // 1. Elsewhere the cast truncates column - 0.1, so column 3 starts at cell 2 and
            // column 0 stays at 0.
            if (column == GameConfig.gridSize / 2 - 1) {
                // With gridSize 10 and cellSize 80, column 4 is the middle one and starts at 4 *
                // 80 - 40 = 280.
                int cell = GameConfig.cellSize;
                left = column * cell - cell / 2;
            } else {
                left = (int) (column - 0.1) * GameConfig.cellSize;
            }
            params.setMargins(left, row * GameConfig.cellSize, 0, 0);
        } else {
            int left;
            if (column == GameConfig.gridSize - 1) {
                int cell = GameConfig.cellSize;
                left = column * cell - cell / 2;
            } else {
                left = column * GameConfig.cellSize;
            }
            params.setMargins(left, headingHeight + (row - 1) * GameConfig.cellSize, 0, 0);
        }
        scoreTipLayout.setLayoutParams(scoreTipParams);
        scoreTipText.setText(Integer.toString(lastPoints));
        if (soundManager.isDarkTheme()) {
            scoreTipText.setTextColor(getResources().getColor(R.color.white));
        }
        animateScoreTip();
        scoreTipParams = null;
    }

    /**
     * Reads earnCoinsDialog, which showHintDialog creates. The balance is updated while that
     * dialog shows, and its claim dialog, when present, shows the reward.
     */
    public void updateCoinDialogs(int coins) {
        if (!isFinishing()) {
            if (earnCoinsDialog.claimDialog != null && earnCoinsDialog.isShowing()) {
                earnCoinsDialog.onBalanceChanged(coins);
            }
            CoinRewardDialog shop = earnCoinsDialog.claimDialog;
            if (shop != null) {
                shop.showRewardMessage(coins);
            }
        }
    }

    /**
     * Finishes with no transition and starts the same intent, so a fresh screen loads the board.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Achievement results are forwarded before the pause-screen answer is handled.
        AchievementManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10004) {
            // The pause screen returns "isExistPuzzle" when the user chose to
            // leave the puzzle.
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("isExistPuzzle", false)) {
                goBack();
            } else {
                // Back from pause without leaving: board traces are rebuilt and the board is
                // redrawn.
                resumeGame();
                boardView.refreshTraces();
                boardView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only while GameConfig.soundOn is set.
        if (GameConfig.soundOn) {
            switch (view.getId()) {
                case R.id.ibHint:
                    // On a solved board the hint button acts as back.
                    if (solved) {
                        soundManager.playSound(GameConfig.clickSound);
                        goBack();
                        break;
                    }
                    soundManager.playSound(GameConfig.clickSound);
                    useHint();
                    break;
                case R.id.ibPause:
                    soundManager.playSound(GameConfig.clickSound);
                    if (solved) {
                        showRedoDialog();
                        break;
                    }
                    goPause();
                    break;
                // Tapping the word list opens the hint offer for the chosen target instead of
                // buying it at once.
                case R.id.llBoardWord:
                    if (solved) {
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
                    startMarquee();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            // Progress is saved and the old Timer cancelled, because setupLayout rebuilds the
            // board and loadPuzzle starts a new Timer from the saved time.
            saveProgress(false);
            timerRunning = true;
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
            }
            setContentLayout();
            // Lets onBoardLoaded attach the new board to the new layout.
            boardAdded = false;
            setupLayout();
            checkBanner();
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        AchievementManager.getInstance(this).unlock(GameConfig.ServiceEvent.google_initialize);
        activity = this;
        // "info" holds the theme id, and "theme_position" holds the position, stored one higher,
        // so "4" gives 5.
        String info = getIntent().getStringExtra("info");
        String position = getIntent().getStringExtra("theme_position");
        if (info != null) {
            preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            themeId = Integer.parseInt(info);
        }
        if (position != null) {
            themePosition = Integer.parseInt(position) + 1;
        }
        GameActivity.logEvent("Puzzle_Board_Screen", "Game_Pause_Popup");
        // Both pause-dialog actions restart the clock that showPauseDialog stopped.
        Runnable onResume = new Runnable() {
            @Override
            public void run() {
                GameActivity.logEvent("Puzzle_Board_Screen", "Game_Pause_Popup_Resume");
                BoardStoryActivity.this.timerRunning = true;
            }
        };
        Runnable onDismiss = new Runnable() {
            @Override
            public void run() {
                BoardStoryActivity.this.timerRunning = true;
            }
        };
        pauseDialog = new CommonAlertDialog(this, onResume, onDismiss, false,
                getResources().getString(R.string.game_pause_title),
                getResources().getString(R.string.game_pause_message),
                getResources().getString(R.string.ok));
        allContainer = findViewById(R.id.rlAllContainer);
        adTabLayout = findViewById(R.id.rlGameboardADTab);
        // No hint reveal is pending when the screen opens.
        GameConfig.hintActive = false;
        GameConfig.hintWordIndex = -1;
        preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
    }

    @Override
    public void onDismiss() {
        // Clearing the reference lets showGameOver create a dialog for the next board.
        gameOverDialog = null;
    }

    @Override
    public void onPause() {
        // The clock stops while the screen is hidden; an unsolved board is saved as not paused.
        super.onPause();
        timerRunning = false;
        if (!solved) {
            saveProgress(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Later starts skip the layout work in init and only refresh score and board ids.
        firstStart = false;
        refreshScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning with the clock stopped on an unsolved board shows the pause dialog, unless a
        // coin reward was just granted. In that case the flag is cleared and the clock continues.
        if (!timerRunning && !solved && !CoinRewardDialog.rewardGranted && !isFinishing()) {
            showPauseDialog();
        } else {
            timerRunning = true;
            CoinRewardDialog.rewardGranted = false;
        }
        onMessage("Puzzle_Board_Screen");
        if (!GameConfig.premiumUnlocked) {
            new AdPurchaseGate(this);
        }
        refreshScore();
        // After the review prompt has been launched, the flag is cleared and a 200-coin bonus is
        // given.
        if (reviewPrompt != null && reviewPrompt.getLaunched()) {
            reviewPrompt.setLaunched(false);
            if (!isFinishing()) {
                awardBonus();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the word type each start, and shows the welcome dialog while its preference
        // says to.
        mode = storage.getProvider().getThemeWordType(themeId);
        if (Prefs.shouldShowWelcome(this, "welcome_board_dialog") && !isFinishing()) {
            showWelcomeDialog();
        }
    }

    /**
     * Picks the layout for the current orientation; bindViews must follow so fields point at the
     * new views.
     */
    public void setContentLayout() {
        updateOrientation();
        setContentView(isLandscape ? R.layout.activity_land_board_story : R.layout.activity_board_story);
        bindViews();
    }

    /**
     * The message gives the amount just earned and the total after it, e.g. 200 earned and 450 now
     * held.
     */
    public void showCoinsDialog(int count) {
        try {
            int total = getHintCount();
            String title = getResources().getString(R.string.coins) + " "
                    + getResources().getString(R.string.earned);
            String message = getResources().getString(R.string.just_earned) + " " + count + " "
                    + getResources().getString(R.string.coins).toLowerCase() + ". "
                    + getResources().getString(R.string.now_have) + " " + total + " "
                    + getResources().getString(R.string.coins).toLowerCase() + ".";
            Runnable onOk = new Runnable() {
                @Override
                public void run() {}
            };
            Runnable onCancel = new Runnable() {
                @Override
                public void run() {}
            };
            new CommonAlertDialog(this, onOk, onCancel, false, title, message, getResources().getString(R.string.ok))
                    .show();
        } catch (Exception e) {}
    }

    /**
     * Either button leaves the board; confirming also clears "game_pause_dialog", so later back
     * presses leave at once.
     */
    public void showPauseConfirm() {
        Runnable onConfirm = new Runnable() {
            @Override
            public void run() {
                Prefs.setFlag(BoardStoryActivity.this.activity, "game_pause_dialog", false);
                BoardStoryActivity.this.goBack();
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                BoardStoryActivity.this.goBack();
            }
        };
        new CommonAlertDialog(this, onConfirm, onCancel, true, null, getResources().getString(R.string.game_pause),
                getResources().getString(R.string.ok)).show();
    }

    @Override
    public void onRewardEarned(int amount) {
        // addHintCount receives the new total, e.g. 100 held plus 25 earned passes 125.
        addHintCount(getHintCount() + amount);
        updateCoinDialogs(amount);
    }

    /**
     * Adds 200 coins and tells the user the new total.
     */
    public void awardBonus() {
        addHintCount(getHintCount() + 200);
        showCoinsDialog(200);
    }

    @Override
    public void onAdResult(boolean rewarded, int amount) {
        this.rewardAmount = amount;
        addHintCount(getHintCount() + this.rewardAmount);
        updateCoinDialogs(amount);
    }

    /**
     * The message depends on mode: 0 gives the first line with the theme name, 1 adds the second
     * line, and other modes give an empty message. Both buttons turn the welcome flag off, and
     * closing the dialog opens the tutorial.
     */
    public void showWelcomeDialog() {
        Runnable onOk = new Runnable() {
            @Override
            public void run() {
                Prefs.setBoolean(BoardStoryActivity.this, "welcome_board_dialog", false);
            }
        };
        Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                Prefs.setBoolean(BoardStoryActivity.this, "welcome_board_dialog", false);
            }
        };
        int currentMode = mode;
        String message = currentMode == 0
                ? getResources().getString(R.string.unscramble01) + " - " + storage.getProvider().getThemeName(themeId) + ". "
                : currentMode == 1
                ? getResources().getString(R.string.unscramble01) + " - " + storage.getProvider().getThemeName(themeId) + ". "
                + getResources().getString(R.string.unscramble02) + "." : "";
        CommonAlertDialog welcome = new CommonAlertDialog(this, onOk, onCancel, true, null, message,
                getResources().getString(R.string.ok));
        welcome.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BoardStoryActivity.this.showTutorial();
            }
        });
        welcome.show();
    }

    /**
     * The letters come from the position-th letter group of "val_word" in GameConfig.solution. If
     * the JSON cannot be read, the result is an empty string.
     */
    public String shuffleWord(String correctName, int position) {
        StringBuilder builder = new StringBuilder(correctName.length());
        int attempts = 0;
        // reshuffle the word's letters until the result differs from the word, at most 1000 times
        do {
            List<String> letters = new ArrayList<>();
            try {
                JSONArray array = new JSONObject(GameConfig.solution).optJSONArray("val_word").optJSONArray(position);
                for (int i = 0; i < array.length(); i++) {
                    letters.add(array.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder = new StringBuilder(correctName.length());
            // Takes letters from random positions until none remain, so letters C, A, T can give
            // "ACT". The outer loop retries while the result equals correctName, up to 1000 tries,
            // so a one-letter word comes back unchanged.
            while (letters.size() != 0) {
                builder.append(letters.remove((int) (Math.random() * letters.size())));
            }
            attempts++;
        } while (builder.toString().equals(correctName) && attempts < 1000);
        return builder.toString();
    }
}
