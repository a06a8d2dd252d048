/*
 * Checks MainActivity's theme list under Robolectric: each test starts the game, builds the
 * activity, then reads list rows, clicks and the activities those clicks start. The server's
 * themes and the started intents arrive asynchronously, so rows() and nextStarted() hand a
 * condition to await rather than reading once. typeIcon reduces a row to the drawable resource of
 * its type badge, or 0 when the badge's container is hidden, so rows can be compared by plain
 * resource ids.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.layOut;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private MainActivity main;

	@Before
	public void openThemeList() {
		// setup() runs create, start and resume in one go, so startGame has to come before it for
		// those callbacks to see what it prepares.
		startGame();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The list's rows by theme name, once the server's four themes are listed. */
	private Map<String, View> rows() throws Exception {
		RecyclerView list = main.findViewById(R.id.lvStoryPuzzle);
		Map<String, View> rows = new HashMap<>();
		// The condition rebuilds the map each time it is checked: layOut forces a layout pass so
		// newly bound rows become children, and clearing drops rows that were recycled since the
		// last check.
		await(() -> {
			layOut(list);
			rows.clear();
			for (int k = 0; k < list.getChildCount(); k++)
				rows.put(((TextView) list.getChildAt(k).findViewById(R.id.tvThemeName)).getText().toString(), list.getChildAt(k));
			return rows.size() >= 4;
		});
		return rows;
	}

	private static int typeIcon(View row) {
		ImageView icon = row.findViewById(R.id.ivThemeType);
		// A hidden parent means the row shows no type and yields 0; otherwise the drawable's
		// shadow gives the resource it was created from, e.g. R.drawable.home_clock for the
		// Colours row.
		return ((View) icon.getParent()).getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private Intent nextStarted() throws Exception {
		// A one-slot array lets the lambda keep the intent it found; each getNextStartedActivity
		// call takes the next intent off Robolectric's queue, so it cannot simply be asked for
		// again.
		Intent[] next = {null};
		await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void listsTheServersThemesWithTypeIconAndTimeLeft() throws Exception {
		Map<String, View> rows = rows();
		// Animals shows no badge, so 0; the other three rows each show a different one.
		assertEquals(0, typeIcon(rows.get("Animals")));
		assertEquals(R.drawable.ic_dollar_16bit, typeIcon(rows.get("Fruits")));
		assertEquals(R.drawable.home_clock, typeIcon(rows.get("Colours")));
		assertEquals(R.drawable.fb_theme, typeIcon(rows.get("Space")));
		TextView timeLeft = rows.get("Colours").findViewById(R.id.tvThemeExpireTime);
		assertEquals(View.VISIBLE, timeLeft.getVisibility());
		assertEquals("7d remaining", timeLeft.getText().toString());
	}

	@Test
	public void openingAFreeThemeDownloadsItsBoardsThenOpensTheBoard() throws Exception {
		// The activity is marked online before the click, because opening a free theme downloads
		// its boards first.
		online(main);
		rows().get("Animals").findViewById(R.id.llThemeName).performClick();
		Intent board = nextStarted();

		assertEquals(BoardStoryActivity.class.getName(), board.getComponent().getClassName());
		// The same value, 1, is the board intent's "info" extra and the key checked in storage, so
		// the boards are stored by the time the board opens.
		assertEquals("1", board.getStringExtra("info"));
		assertTrue(main.storage.getProvider().hasBoards(1));
	}

	@Test
	public void settingsIconOpensSettings() throws Exception {
		main.findViewById(R.id.rl_settings_puzzles).performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
