/*
 * These Robolectric tests cover the end of a story puzzle. They check the stars won for the time
 * taken, the score, the progress line and the next theme on the game-over popup, where its
 * continue leads, and redoing a finished puzzle. setUp seeds two themes, with a board only for
 * theme 7. open reloads the themes and opens a board by theme id and list position. finish plays
 * all three words and lets the star animation run.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.BOARD;
import static word.search.puzzle.game.GameTestSupport.WORDS;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.board;
import static word.search.puzzle.game.GameTestSupport.findAll;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.GameConfig;
import app.dialogs.GameOverDialog;
import app.gamedb.SqlExecutor;
import prefs.Prefs;
import word.search.puzzle.support.ApplicationStorage;

/** The end of a story puzzle: the game-over popup, where its continue leads, and redoing a finished puzzle. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private SqlExecutor db;

	@Before
	public void setUp() {
		// Keeps the welcome popup from becoming the latest dialog.
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		startGame();
		online(RuntimeEnvironment.getApplication());
		// listed by name: Aardvarks (7, played here), then Animals (1, the server's) with no boards yet
		db = new SqlExecutor(RuntimeEnvironment.getApplication());
		db.execSQL("INSERT INTO Theme VALUES (7, 0, 'Aardvarks', '', 'r'), (1, 0, 'Animals', '', 'r')");
		// Only theme 7 gets a board, so continuing to Animals must fetch boards or use ones a test
		// inserts.
		db.execSQL("INSERT INTO Board VALUES (70, 7, ?, ?)", BOARD, WORDS);
	}

	/** Opens the board of the theme at this place of the list, as the list does. */
	private BoardStoryActivity open(int themeId, int position) {
		// Clearing the cached themes and loading them again picks up rows the test inserted.
		ApplicationStorage.getInstance().getThemes().clear();
		ApplicationStorage.getInstance().getProvider().loadThemes();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardStoryActivity.class)
				.putExtra("info", String.valueOf(themeId)).putExtra("theme_position", String.valueOf(position));
		return Robolectric.buildActivity(BoardStoryActivity.class, intent).setup().get();
	}

	/** Finds the three words; returns the game-over popup with its stars grown. */
	private static GameOverDialog finish(BoardStoryActivity activity) {
		findAll(activity);
		// Three seconds of looper time let the stars finish growing before they are counted.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return (GameOverDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Counts images whose drawable was made from R.drawable.star; any other image counts as empty.
	 */
	private static int stars(GameOverDialog popup) {
		LinearLayout stars = popup.findViewById(R.id.llstars);
		int filled = 0;
		for (int i = 0; i < stars.getChildCount(); i++)
			if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star) filled++;
		return filled;
	}

	@Test
	public void thePopupShowsStarsForTheTimeTheScoreTheProgressAndTheNextPuzzle() {
		db.execSQL("INSERT INTO PlayedGame VALUES (70, 7, 150, '', 0, 0, 0)"); // two and a half minutes played before
		GameOverDialog popup = finish(open(7, 0));

		assertEquals(2, stars(popup)); // 2 stars up to 4 minutes
		assertEquals("21000", text(popup, R.id.tvScore));
		// Two themes with one finished give "1 puzzle solved, 1 to go", and the next theme by name
		// is Animals.
		assertEquals("1 puzzle solved, 1 to go.\nNext puzzle: \"Animals\"", text(popup, R.id.LowBalText));
	}

	@Test
	public void expertModeAsksForAFasterTimeForTheSameStars() {
		db.execSQL("INSERT INTO PlayedGame VALUES (70, 7, 150, '', 0, 0, 0)");
		// The rule's after resets expertMode.
		GameConfig.expertMode = true;
		assertEquals(1, stars(finish(open(7, 0)))); // 1 star from 2 to 3 minutes
	}

	@Test
	public void theFacebookThemeIsNotOfferedAsTheNextPuzzle() throws Exception {
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get(); // the server's themes come in
		// Building MainActivity brings in the server's themes; the test waits until theme 4 is
		// named Space.
		await(() -> "Space".equals(list.storage.getProvider().getThemeName(4)));
		db.execSQL("INSERT INTO Theme VALUES (8, 0, 'Shells', '', 'r')"); // by name, only Space comes after it
		db.execSQL("INSERT INTO Board VALUES (80, 8, ?, ?)", BOARD, WORDS);
		GameOverDialog popup = finish(open(8, 4));
		// The message shows the popup text if it still offers Space.
		assertFalse(text(popup, R.id.LowBalText), text(popup, R.id.LowBalText).contains("Space"));
	}

	@Test
	public void continueDownloadsTheNextThemeAndOpensItOnTheSameBoard() throws Exception {
		BoardStoryActivity activity = open(7, 0);
		// claim_layout is the popup's continue. Animals has no local boards, so they are fetched
		// before the theme label changes.
		finish(activity).findViewById(R.id.claim_layout).performClick();
		await(() -> "Animals".equals(text(activity, R.id.tvBoardTheme)));

		assertTrue(activity.storage.getProvider().hasBoards(1));
		// The new board has 12 rows, not BOARD's 5, so it came from the fetch.
		assertEquals(12, board(activity).getBoardInfo().cells.length);
	}

	@Test
	public void continueOpensTheNextThemeAtOnceWhenItsBoardsAreHere() {
		db.execSQL("INSERT INTO Board VALUES (11, 1, ?, ?)", BOARD, WORDS);
		// With the server stopped, continue can only use the local board 11.
		game.server.stop();
		BoardStoryActivity activity = open(7, 0);
		finish(activity).findViewById(R.id.claim_layout).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("Animals", text(activity, R.id.tvBoardTheme));
		// The new theme starts with a score of zero.
		assertEquals(" / 0", text(activity, R.id.tvBoardScore));
	}

	@Test
	public void continueAfterTheLastThemeGoesBackToTheList() throws Exception {
		db.execSQL("INSERT INTO Board VALUES (11, 1, ?, ?)", BOARD, WORDS);
		// Animals at position 1 is the last theme, so continue leads back to SplashActivity.
		BoardStoryActivity activity = open(1, 1);
		finish(activity).findViewById(R.id.claim_layout).performClick();
		await(activity::isFinishing); // the popup's download comes first

		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFinishedPuzzleOpenedAgainOffersRedoWhichResetsIt() {
		// The row is finished, with gamefinished 1 and score 21000, after 90 s of play.
		db.execSQL("INSERT INTO PlayedGame VALUES (70, 7, 90, 'AAAC,BADA,ECEA', 1, 21000, 0)");
		BoardStoryActivity activity = open(7, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.ibHint).getVisibility());
		// On a finished board, pause opens an AlertDialog whose positive button redoes the puzzle.
		activity.findViewById(R.id.ibPause).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Cursor row = db.rawQuery("SELECT elapsed, found, gamefinished, score FROM PlayedGame WHERE boardid = 70");
		assertTrue(row.moveToFirst());
		// The joined string checks elapsed 0, an empty found list, unfinished and score 0 all at
		// once.
		assertEquals("0||0|0", row.getInt(0) + "|" + row.getString(1) + "|" + row.getInt(2) + "|" + row.getInt(3));
		row.close();
		assertTrue(activity.isFinishing());
		// The activity finishes and starts itself again with the same intent.
		assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
	}
}
