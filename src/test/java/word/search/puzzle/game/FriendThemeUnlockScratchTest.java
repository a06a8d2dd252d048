package word.search.puzzle.game;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.Endpoints;
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class FriendThemeUnlockScratchTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
		new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db").execSQL("INSERT INTO Theme VALUES (3, 0, 'Colours', '', 'p')");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
	}

	@Test
	public void scratch() throws Exception {
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		RecyclerView list = friends.findViewById(R.id.lvStoryPuzzle);
		for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		System.out.println("ROWS " + list.getChildCount() + " adapter " + list.getAdapter());
		list.getChildAt(0).findViewById(R.id.llThemeName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d);
		d.findViewById(R.id.price).performClick();
		ShadowLooper.idleMainLooper();
		Dialog ok = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG2 " + ok);
		ok.findViewById(R.id.confirm_button).performClick();
		for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		Cursor c = friends.storage.getDatabase().sql.rawQuery("SELECT themeid, mode FROM UnlockTheme");
		while (c.moveToNext()) System.out.println("UNLOCK " + c.getInt(0) + " " + c.getInt(1));
		System.out.println("coins " + friends.getHintCount() + " count " + Prefs.getInt(friends, "count_level_unlock_by_watch_video", 0)
			+ " boards " + friends.storage.getDatabase().hasBoards(3) + " map " + friends.storage.getUnlockedThemes().keySet() + " " + friends.storage.getUnlocked().keySet());
	}
}
