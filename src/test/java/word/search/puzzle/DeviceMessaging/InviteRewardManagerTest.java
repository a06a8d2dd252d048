package word.search.puzzle.DeviceMessaging;

import static org.junit.Assert.assertEquals;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.startGame;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.GameConfig;
import network.ApiClient;
import prefs.Prefs;
import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.MainActivity;
import word.search.puzzle.game.R;

/** An install from a friend's invite link: the friend's hints and the install click, once this device's pin is registered. */
@RunWith(RobolectricTestRunner.class)
public class InviteRewardManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	@Rule public final GameTestSupport game = new GameTestSupport();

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

		startGame();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String earned = main.getString(R.string.txt_you_have_earned) + " 5 " + main.getString(R.string.txt_hints_from_your_friend);
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View text = d.findViewById(R.id.unlockText);
				if (d.isShowing() && text instanceof TextView && earned.equals(((TextView) text).getText().toString())) return true;
			}
			return false;
		});

		assertEquals(GameConfig.initialHintCount + 5, main.getHintCount());
		assertEquals("", Prefs.getString(app, "app_invitation_sender_gcm_reg_id", null));
		await(() -> Prefs.getString(app, "new_install_click_id", null).isEmpty());
		assertEquals("failure", send(new JSONObject().put("action", "newinstall").put("clickid", "click-1")).getString("check")); // already reported
	}
}
