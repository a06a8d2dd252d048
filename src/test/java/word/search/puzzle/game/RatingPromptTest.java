/*
 * Finishes story puzzles on the Pets theme and checks when the rating dialog appears. The
 * puzzleComplete counter in MyPrefsFile is seeded first, then finishPuzzle opens a board and finds
 * all its words, returning the newest dialog. The tests answer the prompt through click and follow
 * the result into the stored reviewStatus flag, the coin count across resumes and the dialog shown
 * after a further puzzle.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.BOARD;
import static word.search.puzzle.game.GameTestSupport.WORDS;
import static word.search.puzzle.game.GameTestSupport.findAll;
import static word.search.puzzle.game.GameTestSupport.openBoard;
import static word.search.puzzle.game.GameTestSupport.petsTheme;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialogs.CommonAlertDialog;

/** The rating prompt (ReviewPrompt) that finished story puzzles bring up on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	/**
	 * The game's preferences file opened in private mode (0); tests seed puzzleComplete in it and
	 * read reviewStatus back.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);

	@Before
	public void setUp() {
		// Board 71 is added to theme 7 with the shared BOARD grid and WORDS before each test,
		// since each test finishes two puzzles of that theme.
		petsTheme().execSQL("INSERT INTO Board VALUES (71, 7, ?, ?)", BOARD, WORDS);
	}

	/** Opens the theme's next board and finds its three words; returns the dialog shown last. */
	private Dialog finishPuzzle(ActivityController<BoardStoryActivity>[] board) {
		board[0] = openBoard();
		findAll(board[0].get());
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling the main looper runs what the click posted, so the dialog's effects are in place
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Java cannot create a generic array, hence the raw array and the unchecked warning suppressed
	 * here.
	 */
	@SuppressWarnings("unchecked")
	private final ActivityController<BoardStoryActivity>[] board = new ActivityController[1];

	@Test
	public void secondPuzzleOfANewInstallAsksForARatingAndRatingGivesTheBonusOnResume() {
		prefs.edit().putInt("puzzleComplete", 1).commit(); // one puzzle finished before
		Dialog prompt = finishPuzzle(board);
		assertTrue(prompt instanceof CommonAlertDialog);
		assertEquals(board[0].get().getString(R.string.review_popup_share_msg), text(prompt, R.id.unlockText));

		click(prompt, R.id.confirm_button);
		assertTrue(prefs.getBoolean("reviewStatus", false));
		// coins is read after confirming; the first resume adds 200 and the second adds nothing,
		// e.g. 100 becomes 300 and stays 300.
		int coins = board[0].get().getHintCount();
		board[0].pause().resume();
		assertEquals(coins + 200, board[0].get().getHintCount());
		board[0].pause().resume();
		assertEquals(coins + 200, board[0].get().getHintCount());

		// The first board is destroyed before the next one opens, so only one BoardStoryActivity
		// is alive when the next finish is checked.
		board[0].pause().stop().destroy();
		assertFalse(finishPuzzle(board) instanceof CommonAlertDialog);
	}

	@Test
	public void cancelClosesThePromptAndTheNextPuzzleDoesNotBringItBack() {
		prefs.edit().putInt("puzzleComplete", 1).commit();
		Dialog prompt = finishPuzzle(board);
		click(prompt, R.id.turn_off);
		assertFalse(prompt.isShowing());
		assertFalse(prefs.getBoolean("reviewStatus", true));

		board[0].pause().stop().destroy();
		assertFalse(finishPuzzle(board) instanceof CommonAlertDialog);
		assertEquals(1, prefs.getInt("puzzleComplete", 0));
	}
}
