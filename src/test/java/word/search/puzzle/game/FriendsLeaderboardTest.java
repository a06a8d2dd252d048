/*
 * These Robolectric tests cover MainActivity's friend view after startGame has run the splash
 * screen: sign-in, friends' scores from the server, the invite row and the loading dialog. Friends
 * come from GraphRequest.setTestFriends and the signed-in user from AccessToken. rows polls the
 * RecyclerView until every row's avatar has loaded, then reads each row as "name score".
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.layOut;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.Endpoints;
import app.dialogs.LoadingDialog;
import app.facebook.FacebookManager;
import network.ApiClient;

/** MainActivity's Facebook friend view: sign-in, the friends' scores from the server, and the invite row. */
@RunWith(RobolectricTestRunner.class)
public class FriendsLeaderboardTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private MainActivity main;

	@Before
	public void openThemeList() {
		startGame();
		// online is needed so the activity sends its requests.
		main = online(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/**
	 * Builds a friend entry with the avatar URL nested under picture.data.url.
	 */
	private static JSONObject friend(String id, String name) throws Exception {
		return new JSONObject().put("id", id).put("name", name)
				.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
	}

	/** The rows shown as "name score", once every avatar has arrived. */
	private List<String> rows(int count) throws Exception {
		RecyclerView list = main.findViewById(R.id.lvFriendlist);
		List<String> rows = new ArrayList<>();
		// The list is laid out on every pass because it makes its rows only once laid out. The
		// rows are cleared each pass so a partial read never adds up.
		await(() -> {
			layOut(list);
			rows.clear();
			for (int k = 0; k < list.getChildCount(); k++) {
				View row = list.getChildAt(k);
				// A row whose avatar is not yet a BitmapDrawable ends this pass with false, so
				// await tries again.
				if (!(((ImageView) row.findViewById(R.id.ivFbImageContainer)).getDrawable() instanceof BitmapDrawable)) return false;
				rows.add(((TextView) row.findViewById(R.id.tvUserName)).getText() + " " + ((TextView) row.findViewById(R.id.tvScore)).getText());
			}
			// Passes only with exactly count rows, not at least count.
			return rows.size() == count;
		});
		return rows;
	}

	@Test
	public void signingInListsTheFriendsBestFirstWithAvatarsAndBackReturnsToTheThemes() throws Exception {
		// fb_sig_user "2" matches Ann's id in the friend list below, so her 120 appears on her
		// row.
		JSONObject annPlayed = new JSONObject().put("action", "sperwrdsrch_insertfbScore").put("fb_sig_user", "2").put("score", "120").put("puzzle_solved", "4");
		// A one-element array lets the lambda set the flag.
		boolean[] sent = {false};
		ApiClient client = ApiClient.getInstance(); // Ann's own game sends her score first
		client.setCallback((ok, reply) -> sent[0] = ok);
		client.post("https://www.game-server.example/super/engine/en/index.php", annPlayed, main);
		await(() -> sent[0]);
		GraphRequest.setTestFriends(new JSONArray().put(friend("3", "Bob")).put(friend("2", "Ann")));

		main.findViewById(R.id.fbFriend).performClick();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.fb_login_privacy_dialog_msg), text(privacy, R.id.unlockText));
		privacy.findViewById(R.id.confirm_button).performClick();

		List<String> rows = rows(3);
		// Three rows: two friends plus the signed-in user. Ann's 120 puts her first, and the
		// others show 0.
		assertEquals("[Ann 120, Test User 0, Bob 0]", rows.toString());
		assertEquals(LoginManager.TEST_USER_ID, AccessToken.getCurrentAccessToken().getUserId());

		// Back from the friend list shows the themes again without finishing the activity.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlThemeContainer).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.llFriendlist).getVisibility());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void signedInWithNoFriendsShowsThatNoFriendIsPlaying() throws Exception {
		// A token for user "7" that never expires, with no test friends set, leaves one row.
		AccessToken.setCurrentAccessToken(new AccessToken("t", "7", Long.MAX_VALUE));
		main.findViewById(R.id.fbFriend).performClick();

		assertEquals(1, rows(1).size());
		TextView message = main.findViewById(R.id.tvStoryTabContainer);
		assertEquals(main.getString(R.string.fb_no_friend_playing), message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
	}

	@Test
	public void inviteRowSignsInThenSendsTheGameRequestToNonPlayers() throws Exception {
		// No token exists yet, so the click has to sign in before the request dialog shows.
		main.findViewById(R.id.invite).performClick();
		await(() -> GameRequestDialog.lastShown != null);

		assertTrue(AccessToken.getCurrentAccessToken() != null);
		GameRequestContent request = GameRequestDialog.lastShown;
		assertEquals("Let's play this amazing word game.", request.getMessage());
		assertEquals(GameRequestContent.Filters.APP_NON_USERS, request.getFilters());
	}

	@Test
	public void theLoadingDialogGoesWhenTheFriendsRequestFails() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("t", "7", 0)); // expired, so the Graph requests answer null
		// With showLoading on, fetchProfile shows a LoadingDialog, and the test waits for it to
		// close.
		FacebookManager.getInstance(main).setShowLoading(true);
		FacebookManager.getInstance(main).fetchProfile();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		await(() -> !loading.isShowing());
	}

	@Test
	public void withTheScoreServerDownTheFriendsStillShowAndTheLoadingDialogGoes() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("t", "7", Long.MAX_VALUE));
		GraphRequest.setTestFriends(new JSONArray().put(friend("3", "Bob")));
		// Port 1 on the local host gets no answer. The rule's after clears the property again.
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing answers there
		main.findViewById(R.id.fbFriend).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);

		RecyclerView list = main.findViewById(R.id.lvFriendlist);
		// The list still gets two items although the score request fails.
		await(() -> !loading.isShowing() && list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
	}

	@Test
	public void theLoadingDialogShownAgainAnimatesAndClosesTwiceWithoutACrash() throws Exception {
		// Shows, dismisses and shows again. The icon text must change after the second show, and a
		// double dismiss must not throw.
		LoadingDialog loading = new LoadingDialog(main);
		loading.show();
		loading.dismiss();
		loading.show();
		TextView icon = loading.findViewById(R.id.ivLoadingIcon);
		String first = icon.getText().toString();
		await(() -> !icon.getText().toString().equals(first));
		loading.dismiss();
		loading.dismiss();
		assertFalse(loading.isShowing());
	}
}
