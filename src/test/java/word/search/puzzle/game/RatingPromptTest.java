package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.BoardView;
import app.dialogs.CommonAlertDialog;
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

/** The rating prompt (ReviewPrompt) that finished story puzzles bring up on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
	// CAT along the top row, DOG down the first column, BEE along the bottom row
	private static final String BOARD = "{\"board\":[[\"C\",\"A\",\"T\",\"X\",\"Y\"],[\"D\",\"Q\",\"Z\",\"W\",\"K\"],"
			+ "[\"O\",\"J\",\"V\",\"M\",\"N\"],[\"G\",\"H\",\"I\",\"L\",\"R\"],[\"B\",\"E\",\"E\",\"S\",\"U\"]]}";
	private static final String WORDS = "{\"val_word\":[[\"C\",\"A\",\"T\"],[\"D\",\"O\",\"G\"],[\"B\",\"E\",\"E\"]]}";

	private GameServer server;
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		SqlExecutor db = new SqlExecutor(RuntimeEnvironment.getApplication());
		db.execSQL("INSERT INTO Theme VALUES (7, 0, 'Pets', '', 'r')");
		db.execSQL("INSERT INTO Board VALUES (70, 7, ?, ?)", BOARD, WORDS);
		db.execSQL("INSERT INTO Board VALUES (71, 7, ?, ?)", BOARD, WORDS);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the theme's next board and finds its three words; returns the dialog shown last. */
	private Dialog finishPuzzle(ActivityController<BoardStoryActivity>[] board) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardStoryActivity.class)
				.putExtra("info", "7").putExtra("theme_position", "0");
		board[0] = Robolectric.buildActivity(BoardStoryActivity.class, intent).setup();
		ViewGroup body = board[0].get().findViewById(R.id.rlBoardBody);
		BoardView view = (BoardView) ((ViewGroup) body.getChildAt(body.getChildCount() - 1)).getChildAt(0);
		drag(view, 0, 0, 0, 2);
		drag(view, 1, 0, 3, 0);
		drag(view, 4, 2, 4, 0);
		return ShadowDialog.getLatestDialog();
	}

	private static void drag(BoardView board, int row1, int col1, int row2, int col2) {
		Rect from = board.getBoardInfo().cells[row1][col1].bounds, to = board.getBoardInfo().cells[row2][col2].bounds;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			Rect cell = action == MotionEvent.ACTION_DOWN ? from : to;
			MotionEvent event = MotionEvent.obtain(0, 0, action, cell.exactCenterX(), cell.exactCenterY(), 0);
			board.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private final ActivityController<BoardStoryActivity>[] board = new ActivityController[1];

	@Test
	public void secondPuzzleOfANewInstallAsksForARatingAndRatingGivesTheBonusOnResume() {
		prefs.edit().putInt("puzzleComplete", 1).commit(); // one puzzle finished before
		Dialog prompt = finishPuzzle(board);
		assertTrue(prompt instanceof CommonAlertDialog);
		assertEquals(board[0].get().getString(R.string.review_popup_share_msg), ((TextView) prompt.findViewById(R.id.unlockText)).getText().toString());

		click(prompt, R.id.confirm_button);
		assertTrue(prefs.getBoolean("reviewStatus", false));
		int coins = board[0].get().getHintCount();
		board[0].pause().resume();
		assertEquals(coins + 200, board[0].get().getHintCount());
		board[0].pause().resume();
		assertEquals(coins + 200, board[0].get().getHintCount());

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
