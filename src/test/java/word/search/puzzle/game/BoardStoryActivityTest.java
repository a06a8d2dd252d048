package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToneGenerator;

import app.core.BoardView;
import app.dialogs.GameOverDialog;
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

/** A story board from the database, played by dragging over its cells. */
@RunWith(RobolectricTestRunner.class)
public class BoardStoryActivityTest {
	// CAT along the top row, DOG down the first column, BEE along the bottom row
	private static final String BOARD = "{\"board\":[[\"C\",\"A\",\"T\",\"X\",\"Y\"],[\"D\",\"Q\",\"Z\",\"W\",\"K\"],"
			+ "[\"O\",\"J\",\"V\",\"M\",\"N\"],[\"G\",\"H\",\"I\",\"L\",\"R\"],[\"B\",\"E\",\"E\",\"S\",\"U\"]]}";
	private static final String WORDS = "{\"val_word\":[[\"C\",\"A\",\"T\"],[\"D\",\"O\",\"G\"],[\"B\",\"E\",\"E\"]]}";

	private GameServer server;
	private SqlExecutor db;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		db = new SqlExecutor(RuntimeEnvironment.getApplication());
		db.execSQL("INSERT INTO Theme VALUES (7, 0, 'Pets', '', 'r')");
		db.execSQL("INSERT INTO Board VALUES (70, 7, ?, ?)", BOARD, WORDS);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<BoardStoryActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardStoryActivity.class)
				.putExtra("info", "7").putExtra("theme_position", "0");
		return Robolectric.buildActivity(BoardStoryActivity.class, intent).setup();
	}

	// the board sits in a holder layout of its own inside rlBoardBody
	private static BoardView board(BoardStoryActivity activity) {
		ViewGroup body = activity.findViewById(R.id.rlBoardBody);
		return (BoardView) ((ViewGroup) body.getChildAt(body.getChildCount() - 1)).getChildAt(0);
	}

	private static void drag(BoardView board, int row1, int col1, int row2, int col2) {
		Rect from = board.getBoardInfo().cells[row1][col1].bounds, to = board.getBoardInfo().cells[row2][col2].bounds;
		touch(board, MotionEvent.ACTION_DOWN, from);
		touch(board, MotionEvent.ACTION_MOVE, to);
		touch(board, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, Rect cell) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, cell.exactCenterX(), cell.exactCenterY(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static TextView word(BoardStoryActivity activity, int index) {
		return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llBoardWord)).getChildAt(index)).getChildAt(0);
	}

	private static String text(BoardStoryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int seconds(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	@Test
	public void aStraightDragOverAWordFindsItCrossesItOffAndScores() {
		BoardStoryActivity activity = open().get();
		drag(board(activity), 0, 0, 0, 2);

		assertTrue(board(activity).getBoardInfo().words.get(0).enabled);
		assertEquals("CAT", word(activity, 0).getText().toString());
		assertTrue((word(activity, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(activity, R.id.tvBoardScore));
	}

	@Test
	public void aDragThatSpellsNoWordPlaysTheWrongWordSound() {
		BoardStoryActivity activity = open().get();
		ShadowToneGenerator.reset();
		drag(board(activity), 1, 1, 1, 3);

		assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(" / 0", text(activity, R.id.tvBoardScore));
	}

	@Test
	public void foundWordsScoreAndTimeComeBackWhenTheBoardIsReopened() throws Exception {
		ActivityController<BoardStoryActivity> first = open();
		drag(board(first.get()), 3, 0, 1, 0);
		for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		first.pause().stop().destroy();
		int played = seconds(text(first.get(), R.id.tvBoardTimer));

		BoardStoryActivity again = open().get();
		assertTrue(board(again).getBoardInfo().words.get(1).enabled);
		assertTrue((word(again, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(again, R.id.tvBoardScore));
		int shown = seconds(text(again, R.id.tvBoardTimer));
		assertTrue(played + " then " + shown, played >= 2 && shown >= played && shown <= played + 1);
	}

	@Test
	public void theLastWordFinishesThePuzzle() {
		BoardStoryActivity activity = open().get();
		drag(board(activity), 0, 0, 0, 2);
		drag(board(activity), 1, 0, 3, 0);
		drag(board(activity), 4, 2, 4, 0);

		assertTrue(ShadowDialog.getLatestDialog() instanceof GameOverDialog);
		assertEquals(View.GONE, activity.findViewById(R.id.ibHint).getVisibility());
		Cursor row = db.rawQuery("SELECT gamefinished, score FROM PlayedGame WHERE boardid = 70");
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		assertEquals(21000, row.getInt(1));
		row.close();
	}

	@Test
	public void aBoughtHintMarksTheFirstUnfoundWordOnTheBoard() {
		BoardStoryActivity activity = open().get();
		BoardView board = board(activity);
		int coins = activity.getHintCount();
		drag(board, 0, 0, 0, 2);
		activity.findViewById(R.id.ibHint).performClick();
		// the board's next frame places the marker, which underlines the word
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));

		assertEquals(coins - 50, activity.getHintCount());
		assertTrue((word(activity, 1).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
	}
}
