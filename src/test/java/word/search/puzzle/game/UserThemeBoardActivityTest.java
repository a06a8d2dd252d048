/*
 * Plays friends' themes taken from the user-theme database. setUp seeds themes 1 and 2, each with
 * one board (ids 10 and 20) and a WordsFound row, and turns off the welcome dialog so it does not
 * cover the board. open() taps the first row of the friends' list and builds the board screen from
 * the intent it started. Tests drag over letters or find every word with findAll, then check the
 * views, the stored found-word count and the server's play count through plays().
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.BOARD;
import static word.search.puzzle.game.GameTestSupport.WORDS;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.board;
import static word.search.puzzle.game.GameTestSupport.drag;
import static word.search.puzzle.game.GameTestSupport.findAll;
import static word.search.puzzle.game.GameTestSupport.text;
import static word.search.puzzle.game.GameTestSupport.word;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialogs.GameOverDialog;
import app.gamedb.SqlExecutor;
import network.ApiClient;
import prefs.Prefs;

/** Friends' themes 1 and 2 in the user-theme database, opened from the friends' list and played. */
@RunWith(RobolectricTestRunner.class)
public class UserThemeBoardActivityTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private SqlExecutor db;

	@Before
	public void setUp() {
		// The welcome dialog is turned off before any activity is built, so no dialog covers the
		// board or becomes the latest dialog the tests read.
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "welcome_board_dialog", false);
		db = new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db");
		for (int theme = 1; theme <= 2; theme++) {
			db.execSQL("INSERT INTO Theme VALUES (?, 0, ?, '', 'r')", theme, "Pets " + theme);
			// Board ids are theme * 10, giving 10 for theme 1 and 20 for theme 2; both use the
			// shared BOARD grid and WORDS list.
			db.execSQL("INSERT INTO Board VALUES (?, ?, ?, ?)", theme * 10, theme, BOARD, WORDS);
			db.execSQL("INSERT INTO WordsFound VALUES (?, ?, 3, 0)", theme * 10, theme);
		}
	}

	// a row of the friends' puzzles list opens its board
	private static UserThemeBoardActivity open() {
		UserThemeListActivity list = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		((RecyclerView) list.findViewById(R.id.lvStoryPuzzle)).getChildAt(0).findViewById(R.id.llThemeName).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("info"));
		// The default passed is true, so the assertion fails unless the list sends isOwnTheme as
		// false.
		assertFalse(intent.getBooleanExtra("isOwnTheme", true));
		return Robolectric.buildActivity(UserThemeBoardActivity.class, intent).setup().get();
	}

	private int wordsFound() {
		// Reads the stored count for board 10; it is updated off the UI, so callers poll it with
		// await.
		Cursor row = db.rawQuery("SELECT wordfoundcnt FROM WordsFound WHERE boardid = 10");
		row.moveToFirst();
		int count = row.getInt(0);
		row.close();
		return count;
	}

	// how often the server counts theme 1 as played by friends
	private static String plays(UserThemeBoardActivity host) throws Exception {
		String[] count = {null};
		// ApiClient is a single shared instance, and setCallback replaces whatever callback an
		// earlier request set.
		ApiClient client = ApiClient.getInstance();
		// The reply's first themes entry is theme 1, and its count string is what the board
		// reports raise.
		client.setCallback((ok, reply) -> count[0] = reply.optJSONArray("themes").optJSONObject(0).optString("count"));
		client.post("https://www.puzzle-server.example/super/engine/en/index.php", new JSONObject()
				.put("action", "superwordsearchthemes_manual").put("themeid", new JSONArray().put(1)), host);
		await(() -> count[0] != null);
		return count[0];
	}

	@Test
	public void aDragOverAWordFindsItScoresItAndCountsItWhileTheClockRuns() throws Exception {
		UserThemeBoardActivity activity = open();
		assertEquals("Pets 1", text(activity, R.id.tvBoardTheme));
		// The drag covers three cells of row 0 of BOARD, and the asserts that follow check that
		// this finds word 0 of WORDS.
		drag(board(activity), 0, 0, 0, 2);

		assertTrue(board(activity).getBoardInfo().words.get(0).enabled);
		TextView cat = word(activity, 0);
		assertTrue((cat.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(" / 7000", text(activity, R.id.tvBoardScore));
		await(() -> wordsFound() == 1);
		// Comparing strings works because the timer is zero-padded mm:ss, so "00:02" or later
		// sorts at or after "00:02".
		await(() -> text(activity, R.id.tvBoardTimer).compareTo("00:02") >= 0);
	}

	@Test
	public void theListedWordsAreInTheWordFont() {
		UserThemeBoardActivity activity = open();
		// assertSame requires the exact Typeface object from storage's fonts, not just an equal
		// one.
		assertSame(activity.storage.getFonts().wordFont, word(activity, 0).getTypeface());
	}

	@Test
	public void finishingAFriendsThemeReportsItAndContinueOpensTheNextOneThenLeaves() throws Exception {
		UserThemeBoardActivity activity = open();
		findAll(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof GameOverDialog);
		// The second query asserting "1" again shows that asking for the count does not add a
		// play.
		await(() -> "1".equals(plays(activity)));
		assertEquals("1", plays(activity));

		// Continue on the game-over dialog loads theme 2 into the same activity rather than
		// starting a new one.
		first.findViewById(R.id.claim_layout).performClick();
		await(() -> "Pets 2".equals(text(activity, R.id.tvBoardTheme))); // an ad, if one shows first, closes
		findAll(activity);
		Dialog second = null;
		// The loop keeps the last GameOverDialog shown, since an ad's dialog may be the latest
		// one.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof GameOverDialog) second = d;
		assertNotSame(first, second);

		second.findViewById(R.id.claim_layout).performClick();
		ShadowLooper.idleMainLooper();
		// After the second theme the continue action starts SplashActivity.
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
