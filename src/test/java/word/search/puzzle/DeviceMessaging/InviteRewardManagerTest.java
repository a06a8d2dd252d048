package word.search.puzzle.DeviceMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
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
import app.common.GameConfig;
import gameserver.GameServer;
import network.ApiClient;
import prefs.Prefs;
import word.search.puzzle.game.MainActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SplashActivity;

/** An install from a friend's invite link: the friend's hints and the install click, once this device's pin is registered. */
@RunWith(RobolectricTestRunner.class)
public class InviteRewardManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(Endpoints.SERVER_PROPERTY);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.call());
	}

	/** Sends a request as another device would and returns the server's answer. */
	private JSONObject send(JSONObject request) throws Exception {
		JSONObject[] reply = {null};
		ApiClient client = ApiClient.getInstance();
		client.setCallback((ok, json) -> reply[0] = json);
		client.post("https://api.puzzlehost.example/engine/en/index.php", request, app);
		await(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void theFriendsHintsAreClaimedAndShownOnTheOpenScreenAndTheInstallClickIsReported() throws Exception {
		send(new JSONObject().put("action", "sperwrdsrch_pininsert").put("pin", "inviter-pin")); // the inviter's device
		Prefs.putString(app, "app_invitation_sender_gcm_reg_id", "inviter-pin"); // as the install referrer left them
		Prefs.putString(app, "new_install_click_id", "click-1");

		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String earned = main.getString(R.string.txt_you_have_earned) + " 5 " + main.getString(R.string.txt_hints_from_your_friend);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.unlockText) != null
				&& earned.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.unlockText)).getText().toString()));

		assertEquals(GameConfig.initialHintCount + 5, main.getHintCount());
		assertEquals("", Prefs.getString(app, "app_invitation_sender_gcm_reg_id", null));
		await(() -> Prefs.getString(app, "new_install_click_id", null).isEmpty());
		assertEquals("failure", send(new JSONObject().put("action", "newinstall").put("clickid", "click-1")).getString("check")); // already reported
	}
}
