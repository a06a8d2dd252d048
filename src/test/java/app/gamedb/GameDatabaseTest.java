/*
 * Exercises GameDatabase and UserThemeDatabase on an activity built by Robolectric. Rows go in
 * through the insert and save methods. The load methods fill collections in the activity's
 * storage, which the tests then read, while the query methods return their values directly. setUp
 * builds a fresh GameDatabase for each test, over the same activity setup.
 */
package app.gamedb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.GameEntry;
import app.core.StoryEntry;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.support.ApplicationStorage;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {
	private GameActivity activity;
	private GameDatabase db;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).get();
		// The loaded themes and unlocks are read back through activity.storage, so it has to point
		// at the shared ApplicationStorage instance.
		activity.storage = ApplicationStorage.getInstance();
		db = new GameDatabase(activity);
	}

	@Test
	public void storedThemeBoardAndPlayedGameReadBack() {
		db.insertTheme(7, 0, "Animals", "ic.png", "r");
		db.insertBoard(70, 7, "[[\"C\",\"A\",\"T\"]]", "{\"val_word\":[[\"C\",\"A\",\"T\"]]}");
		db.insertWordsFound(70, 7, 4, 1);
		db.insertPlayedGame("70", 7, 42, "CAT", 15, 0, 1);

		db.loadThemes();
		StoryEntry theme = activity.storage.getThemes().get(0);
		assertEquals(7, theme.id);
		assertEquals("Animals", theme.name);
		// The played-game row's last two arguments read back as paused and not solved, and a board
		// with such a row is still returned as the first unplayed board.
		assertEquals("70", db.getFirstUnplayedBoard(7));
		GameEntry game = db.loadGameState(7, 70);
		assertEquals("[[\"C\",\"A\",\"T\"]]", game.board);
		assertEquals("CAT", game.foundPositions);
		assertEquals(42, game.elapsed);
		assertEquals(15, game.score);
		assertTrue(game.paused);
		assertFalse(game.solved);
		// 25 matches the words-found row's 1 out of 4.
		assertEquals(25, db.getCompletionPercent(7));
	}

	@Test
	public void unlockedThemesLoadUntilDeleted() {
		db.insertUnlockTheme(5, "1700000000", 1);
		db.loadUnlockedThemes();
		assertEquals("1700000000", activity.storage.getUnlockedThemes().get(5).date);
		assertEquals(1, activity.storage.getUnlockedThemes().get(5).mode);

		db.deleteUnlock(5);
		// The map is cleared by hand so that an empty result shows the row is gone, rather than an
		// old entry left in memory.
		activity.storage.getUnlockedThemes().clear();
		db.loadUnlockedThemes();
		assertTrue(activity.storage.getUnlockedThemes().isEmpty());
	}

	@Test
	public void timedThemesExpireByNumberNotText() {
		db.insertTimedGame(3, "900");
		db.insertTimedGame(4, "1000000000");
		// Only one row goes, because the times are compared as numbers: 900 is below 1000 and
		// 1000000000 is not. Compared as text, "900" sorts after "1000" and so does "1000000000",
		// so neither row would be deleted.
		assertEquals(1, db.deleteExpired(1000));
		assertFalse(db.hasTimedGame(3));
		assertTrue(db.hasTimedGame(4));
	}

	@Test
	public void ownThemesKeepTheirPlayCountsApartFromOtherThemes() {
		UserThemeDatabase userDb = new UserThemeDatabase(activity);
		userDb.saveTheme(11, 0, "Mine", "", "r", 0);
		userDb.saveTheme(12, 0, "Mine too", "", "r", 0);
		userDb.updateThemeCount(12, 5);

		// Index 1 is the second saved theme, 12, with the count of 5 set by updateThemeCount,
		// while theme 11 keeps 0.
		assertEquals(5, userDb.getOwnThemes().get(1).playedCount);
		assertArrayEquals(new String[] {"11", "12"}, userDb.getThemeIds());
		// The theme after 11 is 12, and after the last own theme the result is 0.
		assertEquals(12, userDb.getOwnNextPuzzleId(11));
		assertEquals(0, userDb.getOwnNextPuzzleId(12));
		// own themes are neither friends' themes nor story themes
		userDb.loadThemes();
		assertTrue(activity.storage.getArchivedItems().isEmpty());
		// The story database has no name for an own theme, and it answers with an empty string,
		// not null.
		assertEquals("", db.getThemeName(11));
	}
}
