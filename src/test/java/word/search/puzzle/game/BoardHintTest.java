/*
 * Puts the same Pets theme, with board 70 and its words-found row, into both the story and the
 * user-theme databases. The board is then opened either from the story list or from the friends'
 * list in expert mode. A shared scenario checks the hint order: each of the first three hints
 * unscrambles one listed word in list order, the fourth draws a repeating circle around the first
 * unfound word, and finding that word removes the circle. Other tests pay for a hint with a
 * video's coins and use bought hints.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.BOARD;
import static word.search.puzzle.game.GameTestSupport.WORDS;
import static word.search.puzzle.game.GameTestSupport.board;
import static word.search.puzzle.game.GameTestSupport.drag;
import static word.search.puzzle.game.GameTestSupport.layOut;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.openBoard;
import static word.search.puzzle.game.GameTestSupport.text;
import static word.search.puzzle.game.GameTestSupport.word;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.GameConfig;
import app.core.BoardView;
import app.dialogs.EarnCoinsDialog;
import app.gamedb.SqlExecutor;
import prefs.Prefs;

/** The hint button on story and user-theme boards whose words are listed scrambled (CAT, DOG, BEE). */
@RunWith(RobolectricTestRunner.class)
public class BoardHintTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	@Before
	public void setUp() {
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		for (String db : new String[] {"wordsearch.db", "userthemes.db"}) { // story and friends' themes
			SqlExecutor sql = new SqlExecutor(RuntimeEnvironment.getApplication(), db);
			sql.execSQL("INSERT INTO Theme VALUES (7, 1, 'Pets', '', 'r')");
			sql.execSQL("INSERT INTO Board VALUES (70, 7, ?, ?)", BOARD, WORDS);
			// 3 words and none found, so every hint in these tests has an unfound word to act on.
			sql.execSQL("INSERT INTO WordsFound VALUES (70, 7, 3, 0)");
		}
	}

	// from the row of the friends' puzzles list
	private static UserThemeBoardActivity openFriendsTheme() {
		GameConfig.expertMode = true; // expert mode, which lists themes of scrambled words
		UserThemeListActivity list = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		RecyclerView rows = list.findViewById(R.id.lvStoryPuzzle);
		// A RecyclerView creates its rows only when laid out, so without this getChildAt(0) would
		// be null.
		layOut(rows);
		rows.getChildAt(0).findViewById(R.id.llThemeName).performClick();
		// The board is built from the intent the list started, so it gets the same extras a real
		// tap gives.
		return Robolectric.buildActivity(UserThemeBoardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static View circle(Activity activity) {
		ViewGroup body = activity.findViewById(R.id.rlBoardBody);
		// The circle is the body's last child. If that child has no animation there is no circle,
		// and the result is null.
		View last = body.getChildAt(body.getChildCount() - 1);
		return last.getAnimation() != null ? last : null;
	}

	private static String words(Activity activity) {
		// Joins the first three listed words with spaces, for example "CAT DOG BEE" once all are
		// unscrambled.
		return word(activity, 0).getText() + " " + word(activity, 1).getText() + " " + word(activity, 2).getText();
	}

	// the board's next frame places a hinted word's circle
	private static void hint(Activity activity) {
		// The bitmap matches the board's size, so the drawn frame has the same geometry as on
		// screen. Idling then runs what the click and the draw posted.
		activity.findViewById(R.id.ibHint).performClick();
		BoardView board = board(activity);
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void hintsUnscrambleFirstThenCircleTheFirstUnfoundWordUntilFound(GameActivity activity) {
		// Before any hint, none of the listed words is yet readable.
		assertFalse(words(activity).matches(".*(CAT|DOG|BEE).*"));
		// 200 coins pay for exactly four hints: after three unscrambles and one circle the count
		// is 0, so each hint costs 50.
		activity.setHintCount(200);
		hint(activity);
		// The first hint unscrambles only the first listed word, CAT.
		assertTrue(words(activity).startsWith("CAT ") && !words(activity).matches(".*(DOG|BEE).*"));
		hint(activity);
		hint(activity);
		assertEquals("CAT DOG BEE", words(activity));
		// Unscrambling draws no circle.
		assertNull(circle(activity));

		hint(activity);
		assertEquals(0, activity.getHintCount());
		// The fourth hint is the first one left with no word to unscramble, so it circles the
		// first unfound word, and the circle repeats until that word is found.
		assertEquals(Animation.INFINITE, circle(activity).getAnimation().getRepeatCount());
		// The drag finds the circled word, after which no circle remains.
		drag(board(activity), 0, 0, 0, 2);
		assertNull(circle(activity));
	}

	@Test
	public void storyBoardHintsUnscrambleFirstThenCircleTheFirstUnfoundWordUntilItIsFound() {
		hintsUnscrambleFirstThenCircleTheFirstUnfoundWordUntilFound(openBoard().get());
	}

	@Test
	public void userThemeBoardHintsUnscrambleFirstThenCircleTheFirstUnfoundWordUntilItIsFound() {
		hintsUnscrambleFirstThenCircleTheFirstUnfoundWordUntilFound(openFriendsTheme());
	}

	@Test
	public void tooFewCoinsOpenTheHintDialogWhereAVideosCoinsPayForTheHint() {
		BoardStoryActivity activity = openBoard().get();
		AppLovinSdk.getInstance(activity).initialize(null, null);
		online(activity);
		activity.setHintCount(20);
		// With 20 coins, below a hint's 50, the hint opens the pay dialog and takes nothing.
		hint(activity);
		EarnCoinsDialog pay = (EarnCoinsDialog) ShadowDialog.getLatestDialog();
		assertEquals(20, activity.getHintCount());
		// claim_layout opens the coin store dialog over the pay dialog, and the video button there
		// pays out once the main looper has run.
		pay.findViewById(R.id.claim_layout).performClick();
		Dialog store = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		store.findViewById(R.id.play_video_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The video adds 300 coins, 20 + 300 = 320, and both open dialogs show the new total.
		assertEquals(320, activity.getHintCount());
		assertEquals("320", text(pay, R.id.availCoins));
		assertEquals("320", text(store, R.id.availCoins));
		// Paying from the dialog takes 50, 320 - 50 = 270, unscrambles CAT and closes the dialog.
		pay.findViewById(R.id.price).performClick();
		assertEquals(270, activity.getHintCount());
		assertEquals("CAT", word(activity, 0).getText().toString());
		assertFalse(pay.isShowing());
	}

	@Test
	public void boughtHintsAreFree() {
		// With the hint-purchase flag set, a hint still unscrambles the first word but leaves the
		// count at 100.
		RuntimeEnvironment.getApplication().getSharedPreferences("Date", 0).edit().putBoolean("Hint_Purches_Flag", true).commit();
		BoardStoryActivity activity = openBoard().get();
		hint(activity);
		assertEquals("CAT", word(activity, 0).getText().toString());
		assertEquals(100, activity.getHintCount());
	}
}
