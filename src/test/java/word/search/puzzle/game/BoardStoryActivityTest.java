/*
 * These Robolectric tests open story board 70 of theme 7 and play it with touch drags from one
 * cell centre to another. They then check the word list, the score label, the timer, the hint, the
 * pause flow and the database row that result. Each test gets its database seeded by setUp through
 * petsTheme. Coordinates are rows and columns of BOARD: CAT lies on row 0, DOG down column 0 in
 * rows 1 to 3, and BEE on row 4.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.board;
import static word.search.puzzle.game.GameTestSupport.drag;
import static word.search.puzzle.game.GameTestSupport.findAll;
import static word.search.puzzle.game.GameTestSupport.openBoard;
import static word.search.puzzle.game.GameTestSupport.petsTheme;
import static word.search.puzzle.game.GameTestSupport.text;
import static word.search.puzzle.game.GameTestSupport.word;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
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
import prefs.Prefs;

/** A story board from the database, played by dragging over its cells. */
@RunWith(RobolectricTestRunner.class)
public class BoardStoryActivityTest {
	/**
	 * As a JUnit rule, its before starts a GameServer on port 0 ahead of each test. Its after
	 * idles the main looper until the game's threads end, for at most 10 s, then stops the server
	 * and resets the statics a test may change.
	 */
	@Rule public final GameTestSupport game = new GameTestSupport();
	/**
	 * Kept so tests can read the PlayedGame row after play.
	 */
	private SqlExecutor db;

	@Before
	public void setUp() {
		// petsTheme turns the welcome popup off and inserts theme 7 "Pets" with board 70, which is
		// what openBoard's "info" extra of 7 looks up.
		db = petsTheme();
	}

	/**
	 * Turns timer text "m:ss" into seconds, for example "1:05" gives 1 * 60 + 5 = 65. The text
	 * needs a colon; without one, parts[1] throws.
	 */
	private static int seconds(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	@Test
	public void aStraightDragOverAWordFindsItCrossesItOffAndScores() {
		BoardStoryActivity activity = openBoard().get();
		// Cells (0,0) to (0,2) spell C, A, T along the top row.
		drag(board(activity), 0, 0, 0, 2);

		// Word 0 is CAT, the first entry of WORDS; the test takes enabled == true as found.
		assertTrue(board(activity).getBoardInfo().words.get(0).enabled);
		assertEquals("CAT", word(activity, 0).getText().toString());
		assertTrue((word(activity, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// One found word scores 7000, so three give the 21000 checked when the puzzle ends.
		assertEquals(" / 7000", text(activity, R.id.tvBoardScore));
	}

	@Test
	public void theListedWordsAreInBold() {
		BoardStoryActivity activity = openBoard().get();
		// assertSame requires the very Typeface object held by storage's fonts, not just an equal
		// style.
		assertSame(activity.storage.getFonts().boldTypeface, word(activity, 0).getTypeface());
	}

	@Test
	public void aDragThatSpellsNoWordPlaysTheWrongWordSound() {
		BoardStoryActivity activity = openBoard().get();
		// Clears tones recorded during opening, so get(0) is the tone of this drag.
		ShadowToneGenerator.reset();
		// Cells (1,1) to (1,3) spell Q, Z, W, which is no listed word.
		drag(board(activity), 1, 1, 1, 3);

		assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(" / 0", text(activity, R.id.tvBoardScore));
	}

	@Test
	public void foundWordsScoreAndTimeComeBackWhenTheBoardIsReopened() throws Exception {
		ActivityController<BoardStoryActivity> first = openBoard();
		// Drags from (3,0) up to (1,0), reading G, O, D: DOG backwards. Word 1 is asserted found
		// below, so a reversed drag counts.
		drag(board(first.get()), 3, 0, 1, 0);
		// Lets at least 2 s pass, so there is elapsed time that must survive the reopen.
		await(() -> seconds(text(first.get(), R.id.tvBoardTimer)) >= 2);
		// The timer is read after destroy, giving the value at which the first activity stopped.
		first.pause().stop().destroy();
		int played = seconds(text(first.get(), R.id.tvBoardTimer));

		long opening = System.currentTimeMillis();
		BoardStoryActivity again = openBoard().get();
		int shown = seconds(text(again, R.id.tvBoardTimer));
		long ticks = (System.currentTimeMillis() - opening) / 1000 + 1; // the most the clock can have ticked since
		assertTrue(board(again).getBoardInfo().words.get(1).enabled);
		assertTrue((word(again, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(again, R.id.tvBoardScore));
		// Example: played 2 and ticks 2 accept a shown time of 2 to 4. The message prints both
		// values when the check fails.
		assertTrue(played + " then " + shown, played >= 2 && shown >= played && shown <= played + ticks);
	}

	@Test
	public void theLastWordFinishesThePuzzle() {
		BoardStoryActivity activity = openBoard().get();
		findAll(activity);

		assertTrue(ShadowDialog.getLatestDialog() instanceof GameOverDialog);
		// The hint button goes once every word is found.
		assertEquals(View.GONE, activity.findViewById(R.id.ibHint).getVisibility());
		// The finished row has gamefinished 1 and score 21000, that is 3 × 7000.
		Cursor row = db.rawQuery("SELECT gamefinished, score FROM PlayedGame WHERE boardid = 70");
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		assertEquals(21000, row.getInt(1));
		row.close();
	}

	@Test
	public void aBoughtHintMarksTheFirstUnfoundWordOnTheBoard() {
		BoardStoryActivity activity = openBoard().get();
		BoardView board = board(activity);
		// The coin count is read before the purchase, because a hint costs 50.
		int coins = activity.getHintCount();
		// With CAT found, the first unfound word is DOG at index 1, the one the hint must
		// underline.
		drag(board, 0, 0, 0, 2);
		activity.findViewById(R.id.ibHint).performClick();
		// the board's next frame places the marker, which underlines the word
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));

		assertEquals(coins - 50, activity.getHintCount());
		assertTrue((word(activity, 1).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
	}

	@Test
	public void thePauseButtonStopsTheClockUntilThePauseScreenIsLeftAndPlayResumed() throws Exception {
		ActivityController<BoardStoryActivity> board = openBoard();
		BoardStoryActivity activity = board.get();
		activity.findViewById(R.id.ibPause).performClick();
		// Runs the click's posted work so the pause screen's start is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// The captured intent is needed later, both to build ResumeActivity and to deliver its
		// result back.
		Intent pause = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ResumeActivity.class.getName(), pause.getComponent().getClassName());
		// Pausing the controller here is what lets the clock stop. Without it, the board would
		// still count as in front.
		board.pause(); // the pause screen covers the board
		String stopped = text(activity, R.id.tvBoardTimer);
		// Idles the looper every 50 ms for 1.5 s of real time. A running clock would have changed
		// its text at least once in that span.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, text(activity, R.id.tvBoardTimer));

		// Leaving through rlexitpuzzle, delivering RESULT_CANCELED and resuming brings up a dialog
		// with game_pause_message. Only its confirm button restarts the clock.
		ActivityController<ResumeActivity> screen = Robolectric.buildActivity(ResumeActivity.class, pause).setup();
		screen.get().findViewById(R.id.rlexitpuzzle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(pause, Activity.RESULT_CANCELED, null);
		board.resume();
		Dialog paused = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.game_pause_message), text(paused, R.id.unlockText));
		paused.findViewById(R.id.confirm_button).performClick();
		await(() -> seconds(text(activity, R.id.tvBoardTimer)) > seconds(stopped));
	}

	@Test
	public void theFirstBoardShowsTheWelcomeThenTheTutorialWhichFindsTheFirstWord() {
		// setUp turned the welcome popup off, so it is turned back on here.
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", true);
		BoardStoryActivity activity = openBoard().get();
		Dialog welcome = ShadowDialog.getLatestDialog();
		// The welcome text names the theme from its Theme row.
		assertTrue(text(welcome, R.id.unlockText).contains("Pets"));
		welcome.findViewById(R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(text(tutorial, R.id.unlockText).startsWith(activity.getString(R.string.board_tutorial_1)));
		tutorial.findViewById(R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BoardView board = board(activity);
		// The tutorial's effect is checked after one frame, drawn into an off-screen bitmap.
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));

		assertTrue(board.getBoardInfo().words.get(0).enabled);
		assertTrue((word(activity, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(activity, R.id.tvBoardScore));
		// The getter's default is true, so the test passes only if the game stored false.
		assertFalse(Prefs.getBoolean(activity, "welcome_board_dialog", true));
	}

	@Test
	public void turningToLandscapeRebuildsTheBoardWithTheSameFoundWords() {
		ActivityController<BoardStoryActivity> controller = openBoard();
		// Cells (1,0) to (3,0) spell DOG forwards.
		drag(board(controller.get()), 1, 0, 3, 0);
		// "+land" adds the landscape qualifier to the current configuration. controller.get() is
		// read again afterwards because the change may recreate the activity.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		BoardStoryActivity activity = controller.get();

		assertNotNull(activity.findViewById(R.id.vView1)); // the landscape layout
		assertTrue(board(activity).getBoardInfo().words.get(1).enabled);
		assertTrue((word(activity, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(activity, R.id.tvBoardScore));
	}
}
