package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.Endpoints;
import app.core.StoryEntry;
import app.dialogs.ShareInviteDialog2;
import gameserver.GameServer;
import network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class UserThemeScreensTest {

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void myPuzzlesListsOwnThemesWithTheServersPlayCounts() throws Exception {
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoPuzzlesCreated).getVisibility());
		list.findViewById(R.id.btnPlayFriendsTheme).performClick();
		assertEquals(UserThemeListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.storage.getStorage().saveTheme(1, 0, "Animals", "", "r", 0);
		final boolean[] played = {false}; // a friend finished theme 1
		ApiClient friend = ApiClient.getInstance();
		friend.setCallback((ok, reply) -> played[0] = ok);
		friend.post("https://www.puzzle-server.example/super/engine/en/index.php",
				new JSONObject().put("action", "sperwrdsrch_gamefinish").put("themeid", new JSONArray().put("1")), list);
		await(() -> played[0]);
		list.onActivityResult(10008, Activity.RESULT_OK, null);
		RecyclerView rows = list.findViewById(R.id.lvStoryPuzzle);
		await(() -> rows.getChildCount() == 1
				&& "1".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvPlayedByCount)).getText().toString()));
		assertEquals("1 - Animals", ((TextView) rows.getChildAt(0).findViewById(R.id.tvOwnThemeName)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.tvNoPuzzlesCreated).getVisibility());
	}

	@Test
	public void createThemeChecksInputThenStoresTheServersBoard() throws Exception {
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		list.findViewById(R.id.btnCreateOwnTheme).performClick();
		UserThemeActivity create = next(list, UserThemeActivity.class);
		EditText name = create.findViewById(R.id.etEnterThemeName), words = create.findViewById(R.id.etEnterThemeWords);

		create.findViewById(R.id.btnEnterThemeName).performClick();
		assertEquals(create.getString(R.string.err_theme_name), name.getError().toString());
		name.setText("Zoo");
		create.findViewById(R.id.btnEnterThemeName).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.rlEnterThemeWords).getVisibility());
		words.setText("a");
		create.findViewById(R.id.btnEnterThemeWords).performClick();
		assertEquals(create.getString(R.string.err_word_length), words.getError().toString());
		words.setText("lion tiger bear");
		create.findViewById(R.id.ibSubmitThemeWords).performClick();
		assertEquals(create.getString(R.string.err_word_count), words.getError().toString());

		words.setText("zebra");
		create.findViewById(R.id.ibSubmitThemeWords).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof ShareInviteDialog2);
		StoryEntry made = create.storage.getStorage().getOwnThemes().get(0);
		assertEquals("Zoo", made.name);
		assertTrue(create.storage.getStorage().hasBoards(made.id));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) share.findViewById(R.id.show_your_love)).getText().toString().contains(String.valueOf(made.id)));
	}

	@Test
	public void friendsThemeIsFetchedByIdAndAnUnknownIdIsReported() throws Exception {
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		EditText id = friends.findViewById(R.id.etPutUserThemeId);
		id.setText("3");
		friends.findViewById(R.id.btnSubmitId).performClick();
		RecyclerView rows = friends.findViewById(R.id.lvStoryPuzzle);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
		assertTrue(friends.storage.getDatabase().hasBoards(3));

		id.setText("999");
		friends.findViewById(R.id.btnSubmitId).performClick();
		await(() -> "Theme does not exist!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
