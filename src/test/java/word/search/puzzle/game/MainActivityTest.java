package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.common.Endpoints;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private GameServer server;
	private MainActivity main;

	@Before
	public void openThemeList() throws Exception {
		server = GameServer.start(0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
	}

	/** The list's rows by theme name, once the server's four themes are listed. */
	private Map<String, View> rows() throws InterruptedException {
		RecyclerView list = main.findViewById(R.id.lvStoryPuzzle);
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < 200 && rows.size() < 4; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			rows.clear();
			for (int k = 0; k < list.getChildCount(); k++)
				rows.put(((TextView) list.getChildAt(k).findViewById(R.id.tvThemeName)).getText().toString(), list.getChildAt(k));
		}
		return rows;
	}

	private static int typeIcon(View row) {
		ImageView icon = row.findViewById(R.id.ivThemeType);
		return ((View) icon.getParent()).getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private Intent nextStarted() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void listsTheServersThemesWithTypeIconAndTimeLeft() throws Exception {
		Map<String, View> rows = rows();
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
		for (NetworkInfo network : main.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) // named as on a device
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		rows().get("Animals").findViewById(R.id.llThemeName).performClick();
		Intent board = nextStarted();

		assertEquals(BoardStoryActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("1", board.getStringExtra("info"));
		assertTrue(main.storage.getProvider().hasBoards(1));
	}

	@Test
	public void settingsIconOpensSettings() throws Exception {
		main.findViewById(R.id.rl_settings_puzzles).performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
