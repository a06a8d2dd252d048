/*
 * Exercises MainActivity's story theme list: setUp runs startGame and opens a SqlExecutor so tests
 * can seed the game database before the activity reads it. Each test builds a fresh activity with
 * open(), waits for asynchronous downloads with await, and reads rows that row() lays out first.
 * Failure cases stop the rule's server, or replace it to recover. downloadsEnded counts logged
 * analytics events to tell when a download has finished. Cases cover retries, an uncacheable list,
 * the help dialog, expired timed themes, unlocking expert mode, star ratings and the downloading
 * dots.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.layOut;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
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
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

/** MainActivity's story theme list: its download and retry, the notices over it, and what each row shows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	/**
	 * Seeds rows straight into the game database; inserts must come before open(), because the
	 * activity reads the tables while it is being created.
	 */
	private SqlExecutor db;

	@Before
	public void setUp() {
		startGame();
		db = new SqlExecutor(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each call builds a new MainActivity through the full setup; instances from earlier calls are
	 * left as they are.
	 */
	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The row of a listed theme, laid out. */
	private static View row(MainActivity main, String name) {
		RecyclerView list = main.findViewById(R.id.lvStoryPuzzle);
		// layOut makes the RecyclerView bind and place its rows, so getChildCount counts them;
		// only rows attached at this moment are searched, and null means none showed the name.
		layOut(list);
		for (int k = 0; k < list.getChildCount(); k++)
			if (name.equals(((TextView) list.getChildAt(k).findViewById(R.id.tvThemeName)).getText().toString()))
				return list.getChildAt(k);
		return null;
	}

	@Test
	public void aFailedDownloadRetriesThreeTimesThenTheRetryButtonReloads() throws Exception {
		// Stopping the server before the list opens makes every download attempt fail, which uses
		// up all the automatic retries.
		game.server.stop();
		MainActivity main = open();
		View retry = main.findViewById(R.id.btnStoryThemeRetry);
		await(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(3, main.retryCount);

		// The new server is in place before the click, so the reload the retry button starts can
		// reach it.
		game.server = GameServer.start(0);
		retry.performClick();
		// Checked straight after the click with no idling, so the button is hidden synchronously
		// when the reload begins.
		assertEquals(View.GONE, retry.getVisibility());
		await(() -> row(main, "Animals") != null);
	}

	private static long downloadsEnded() {
		// Events pile up across every activity opened in one test, so callers compare against a
		// count taken before opening.
		return FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().filter(e -> e.first.equals("Puzzle_Download_End")).count();
	}

	@Test
	public void aThemeListThatCannotBeCachedCountsAsAFailedDownload() throws Exception {
		// A directory in place of the cache file makes writing it fail, so the list counts as a
		// failed download even though the server answered.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "collectStoryThemes.txt").mkdirs(); // the cache file cannot be written
		MainActivity main = open();
		View retry = main.findViewById(R.id.btnStoryThemeRetry);
		await(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(3, main.retryCount);
	}

	@Test
	public void theThemeHelpShowsAfterEachDownloadUntilItsBoxIsTicked() throws Exception {
		Dialog last = null;
		// Round 0 shows the help and leaves the box unticked; round 1 shows a new help and ticks
		// the box; in round 2 the latest dialog is still round 1's, so the expression is false and
		// the loop stops.
		for (int round = 0; round < 3; round++) {
			long downloads = downloadsEnded();
			MainActivity main = open();
			await(() -> downloadsEnded() > downloads);
			Dialog help = ShadowDialog.getLatestDialog();
			// help != last ensures that a dialog left over from the previous round does not count
			// as showing the help again.
			assertEquals(round < 2, help != last && help.isShowing());
			if (round == 2) break;
			assertEquals(main.getString(R.string.theme_help), text(help, R.id.unlockText));
			((CheckBox) help.findViewById(R.id.chkbox_pause)).setChecked(round == 1);
			help.findViewById(R.id.confirm_button).performClick();
			// Idling lets the confirm click's dismissal and saved choice take effect before the
			// next activity opens.
			ShadowLooper.idleMainLooper();
			last = help;
		}
	}

	@Test
	public void theNoticeCountsTheTimedThemesThatHaveExpired() {
		game.server.stop(); // the list stays as stored
		for (int id = 8; id <= 9; id++) {
			// Themes 8 and 9 are timed ('t') and their TimedGame end is 60 seconds before now, so
			// both have expired when the list opens.
			db.execSQL("INSERT INTO Theme VALUES (?, 0, ?, '', 't')", id, "Old " + id);
			db.execSQL("INSERT INTO TimedGame VALUES (?, ?)", id, System.currentTimeMillis() / 1000 - 60);
		}
		MainActivity main = open();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlStoryThemeExpire).getVisibility());
		assertEquals("2 stories have expired", text(main, R.id.tvStoryThemeExpire));
		// Opening the list clears the expired theme's stored name, leaving the empty string.
		assertEquals("", main.storage.getProvider().getThemeName(8));
	}

	@Test
	public void expertModeUnlocksWhenTheFifthPuzzleIsFinished() {
		// Four finished boards of theme 1 leave exactly one more needed, which the label asserted
		// below reports.
		for (int board = 1; board <= 4; board++)
			db.execSQL("INSERT INTO PlayedGame VALUES (?, 1, 100, '', 1, 7000, 0)", board);
		MainActivity main = open();
		assertEquals("Finish 1 more puzzle to unlock Expert mode", text(main, R.id.tvExpartMode));
		main.onNamedEvent(0, "1"); // a board is opened from the list, and its fifth puzzle finished there
		ShadowLooper.idleMainLooper();
		Intent board = shadowOf(main).getNextStartedActivityForResult().intent;
		// The fifth finished row is inserted before the result is delivered, so the recount on
		// return finds five; the result code here is CANCELED, and the unlock still follows.
		db.execSQL("INSERT INTO PlayedGame VALUES (5, 1, 100, '', 1, 7000, 0)");
		shadowOf(main).receiveResult(board, Activity.RESULT_CANCELED, null);

		assertEquals(main.getString(R.string.expert_mode_unlocked), text(main, R.id.tvExpartMode));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvExpertTag).getVisibility());
		assertTrue(GameConfig.expertMode);
	}

	/** How many of a row's three stars are filled. */
	private static int stars(View row) {
		// A star counts as filled only when its drawable was created from R.drawable.star; stars
		// with no drawable or another image are skipped.
		LinearLayout stars = row.findViewById(R.id.llThemeStar);
		int filled = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			ImageView star = (ImageView) stars.getChildAt(i);
			if (star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star) filled++;
		}
		return filled;
	}

	@Test
	public void aPlayedThemeShowsItsProgressAndStarsFromItsAverageTime() throws Exception {
		// Animals: half its words found, its two boards finished in 100 s and 140 s (120 s on average)
		db.execSQL("INSERT INTO Board VALUES (101, 1, '', ''), (102, 1, '', '')");
		// Board 101 has all 8 of its words found and board 102 none, so theme 1 is half done; the
		// row's type icon checks that.
		db.execSQL("INSERT INTO WordsFound VALUES (101, 1, 8, 8), (102, 1, 8, 0)");
		db.execSQL("INSERT INTO PlayedGame VALUES (101, 1, 100, '', 1, 7000, 0), (102, 1, 140, '', 1, 7000, 0)");
		int[] expected = {3, 2, 3}; // normal: 3 stars up to 120 s; expert: 2; expert, but played before it: 3
		for (int round = 0; round < 3; round++) {
			// Round 0 has expert mode off and rounds 1 and 2 have it on; round 2 also lists theme
			// 1 in theme_played_before_expert, so it keeps the normal rating.
			Prefs.putBoolean(RuntimeEnvironment.getApplication(), "expert_mode_checked", round > 0);
			if (round == 2) Prefs.setString(RuntimeEnvironment.getApplication(), "theme_played_before_expert", "4,1");
			MainActivity main = open();
			await(() -> row(main, "Animals") != null);
			// The row is fetched again after the wait rather than taken from the lambda, since
			// row() returns a view only from its own lookup.
			View animals = row(main, "Animals");
			assertEquals(R.drawable.half_02, shadowOf(((ImageView) animals.findViewById(R.id.ivThemeType)).getDrawable()).getCreatedFromResId());
			assertEquals("round " + round, expected[round], stars(animals));
		}
	}

	@Test
	public void aThemeFinishedInExpertModeIsRatedWithTheExpertTimesLikeItsPopup() throws Exception {
		// The seeded 150 s of earlier play is added to the time of the board finished below, which
		// puts the total between 2 and 3 minutes.
		GameTestSupport.petsTheme().execSQL("INSERT INTO PlayedGame VALUES (70, 7, 150, '', 0, 0, 0)"); // 2.5 minutes played before
		GameConfig.expertMode = true; // expert mode
		MainActivity main = online(open());
		await(() -> row(main, "Pets") != null);
		row(main, "Pets").findViewById(R.id.llThemeName).performClick();
		ShadowLooper.idleMainLooper();
		Intent board = shadowOf(main).getNextStartedActivityForResult().intent;
		// findAll finds every word on the board, which finishes it and stores the play that the
		// rating uses.
		GameTestSupport.findAll(Robolectric.buildActivity(BoardStoryActivity.class, board).setup().get());
		shadowOf(main).receiveResult(board, Activity.RESULT_CANCELED, null);
		assertEquals(1, stars(row(main, "Pets"))); // 1 star from 2 to 3 minutes, as in the game-over popup
	}

	@Test
	public void theDownloadingDotsStopWhenTheBoardsFailToDownload() throws Exception {
		MainActivity main = open();
		online(main);
		await(() -> row(main, "Animals") != null);
		TextView name = row(main, "Animals").findViewById(R.id.tvThemeName);
		// The server is stopped only after the list has loaded, so only the board download for the
		// tapped theme fails.
		game.server.stop();
		row(main, "Animals").findViewById(R.id.llThemeName).performClick();
		// A one-element array lets the lambda store the last text it saw for the assertion after
		// the wait.
		String[] shown = {""};
		await(() -> { // each half second of the clock moves the dots on, until the download has failed
			String before = name.getText().toString();
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
			// Each poll advances 600 ms, more than the dots' half-second step, so equal text
			// before and after means the animation has stopped.
			return before.equals(shown[0] = name.getText().toString());
		});
		assertTrue(shown[0], shown[0].endsWith("Animals")); // the row shows its name again
		assertFalse(main.storage.getProvider().hasBoards(1));
	}
}
