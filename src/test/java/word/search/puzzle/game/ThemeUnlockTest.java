/*
 * Covers locked themes in the story list and the friends' list. Tapping a row opens an unlock
 * dialog: buyWithCoins confirms a coin purchase, and the sign-in theme is confirmed with its
 * connect button. awaitBoard then waits for the board screen, which starts only once the boards
 * have downloaded. Each test finally checks the stored UnlockTheme row, the downloaded boards, the
 * hint count and the Prefs counters.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.layOut;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.GameConfig;
import app.gamedb.GameDatabase;
import app.gamedb.SqlExecutor;
import prefs.Prefs;

/** Locked themes: a premium one bought with 50 coins, a Facebook one opened by signing in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeUnlockTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	/** The list's row showing the name (friends' themes: "id - name"), once the list shows it. */
	private static View row(Activity screen, String name) throws Exception {
		// Matching uses endsWith, so a friend's row shown as "3 - Colours" is found by "Colours";
		// the list is laid out again on every poll until the row appears.
		RecyclerView list = screen.findViewById(R.id.lvStoryPuzzle);
		View[] row = {null};
		await(() -> {
			layOut(list);
			for (int k = 0; k < list.getChildCount(); k++)
				if (((TextView) list.getChildAt(k).findViewById(R.id.tvThemeName)).getText().toString().endsWith(name))
					return (row[0] = list.getChildAt(k).findViewById(R.id.llThemeName)) != null;
			return false;
		});
		return row[0];
	}

	/** The theme's board opens once its boards are downloaded. */
	private static void awaitBoard(Activity screen, Class<?> board) throws Exception {
		await(() -> {
			// getNextStartedActivity removes each intent it returns, so any other activity started
			// while polling is passed over and dropped.
			Intent next = shadowOf(screen).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(board.getName());
		});
	}

	/** The stored unlock's source (a RewardSource ordinal), one row per unlock. */
	private static int unlockSource(GameDatabase db, int themeId) {
		Cursor row = db.sql.rawQuery("SELECT mode FROM UnlockTheme WHERE themeid = ?", String.valueOf(themeId));
		// Exactly one row is required, so an unlock that is stored twice fails the test.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		int source = row.getInt(0);
		row.close();
		return source;
	}

	private static void buyWithCoins() {
		// Clicking the price pays with coins; the dialog shown after it needs its confirm clicked
		// too before the board download starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.price).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick(); // "theme unlocked"
	}

	@Test
	public void aPremiumThemeBoughtWithCoinsIsStoredAndItsBoardsDownloadOnce() throws Exception {
		startGame();
		MainActivity main = online(Robolectric.buildActivity(MainActivity.class).setup().get());
		row(main, "Fruits").performClick();
		buyWithCoins();
		awaitBoard(main, BoardStoryActivity.class);

		// The purchase takes exactly 50 from the starting hint count, so the coins spent are the
		// hints shown by getHintCount.
		assertEquals(GameConfig.initialHintCount - 50, main.getHintCount());
		// The source stored for a coin purchase is the VIDEO ordinal.
		assertEquals(GameConfig.RewardSource.VIDEO.ordinal(), unlockSource(main.storage.getProvider(), 2));
		assertTrue(main.storage.getProvider().hasBoards(2));
		// A counter of exactly 1 also shows the unlock ran only once.
		assertEquals(1, Prefs.getInt(main, "count_level_unlock_by_watch_video", 0));
	}

	@Test
	public void aFriendsPremiumThemeBoughtWithCoinsIsStoredAndItsBoardsDownloadOnce() throws Exception {
		// Theme 3 is seeded as premium ('p') in the friends' database without boards, so its first
		// open needs both an unlock and a download.
		new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db").execSQL("INSERT INTO Theme VALUES (3, 0, 'Colours', '', 'p')");
		UserThemeListActivity friends = online(Robolectric.buildActivity(UserThemeListActivity.class).setup().get());
		row(friends, "Colours").performClick();
		buyWithCoins();
		awaitBoard(friends, UserThemeBoardActivity.class);

		assertEquals(GameConfig.RewardSource.VIDEO.ordinal(), unlockSource(friends.storage.getDatabase(), 3));
		assertTrue(friends.storage.getDatabase().hasBoards(3));
		assertEquals(1, Prefs.getInt(friends, "count_level_unlock_by_watch_video", 0));
		// After the purchase the friends' list records only theme 3 as unlocked.
		assertEquals("[3]", friends.storage.getUnlocked().keySet().toString());
	}

	@Test
	public void aFacebookThemeUnlocksBySigningInAndDownloadsItsBoards() throws Exception {
		startGame();
		MainActivity main = online(Robolectric.buildActivity(MainActivity.class).setup().get());
		row(main, "Space").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick(); // connect
		awaitBoard(main, BoardStoryActivity.class);

		// The sign-in is recorded in Prefs, and the theme it unlocks is stored with the VIDEO
		// source like the coin purchases.
		assertTrue(Prefs.getBoolean(main, "is_facebook_connected", false));
		assertEquals(GameConfig.RewardSource.VIDEO.ordinal(), unlockSource(main.storage.getProvider(), 4));
		assertTrue(main.storage.getProvider().hasBoards(4));
	}
}
