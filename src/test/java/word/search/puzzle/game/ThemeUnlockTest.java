package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.common.Endpoints;
import gameserver.GameServer;
import prefs.Prefs;

/** Locked themes on the theme list: a premium one bought with coins, a Facebook one by signing in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeUnlockTest {
	private GameServer server;
	private MainActivity main;

	@Before
	public void openThemeList() throws Exception {
		server = GameServer.start(0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (NetworkInfo network : main.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) // named as on a device
			ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
		AccessToken.setCurrentAccessToken(null);
	}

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

	private Intent board() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().endsWith("BoardStoryActivity")) return next;
			Thread.sleep(50);
		}
		return null;
	}

	private int[] unlock(int themeId) {
		Cursor row = main.storage.getProvider().sql.rawQuery("SELECT COUNT(*), MIN(mode) FROM UnlockTheme WHERE themeid = ?", String.valueOf(themeId));
		row.moveToFirst();
		int[] r = {row.getInt(0), row.getInt(1)};
		row.close();
		return r;
	}

	@Test
	public void premiumThemeBoughtWithCoins() throws Exception {
		rows().get("Fruits").findViewById(R.id.llThemeName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " " + ((TextView) d.findViewById(R.id.unlockText)).getText());
		d.findViewById(R.id.price).performClick();
		ShadowLooper.idleMainLooper();
		Dialog ok = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG2 " + ok);
		ok.findViewById(R.id.confirm_button).performClick();
		Intent b = board();
		System.out.println("BOARD " + b + " coins " + main.getHintCount() + " unlock " + unlock(2)[0] + "," + unlock(2)[1]
			+ " boards " + main.storage.getProvider().hasBoards(2) + " count " + Prefs.getInt(main, "count_level_unlock_by_watch_video", 0));
	}

	@Test
	public void facebookThemeBySignIn() throws Exception {
		rows().get("Space").findViewById(R.id.llThemeName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d);
		d.findViewById(R.id.confirm_button).performClick();
		Intent b = board();
		System.out.println("BOARD " + b + " unlock " + unlock(4)[0] + "," + unlock(4)[1]
			+ " boards " + main.storage.getProvider().hasBoards(4) + " fb " + Prefs.getBoolean(main, "is_facebook_connected", false));
	}
}
