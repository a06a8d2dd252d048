/*
 * Runs MainActivity, a GameActivity, with the network switched off and back on through network(),
 * which rewrites Robolectric's connectivity state and broadcasts the change. One test clicks the
 * friend and invite buttons and reads the error text from the newest dialog; the other plants an
 * offline start in GameActivity's static offlineSince field and counts the Offline_Time events
 * that FirebaseAnalytics records on reconnecting.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.startGame;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** GameActivity without a network: the server's actions refuse with the network error, and the time offline is logged. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private MainActivity main;
	private ConnectivityManager connectivity;

	@Before
	public void openThemeList() {
		startGame();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		connectivity = main.getSystemService(ConnectivityManager.class);
	}

	/** Sets every network of the device (named as on a device) to connected or not, and reports the change. */
	private void network(boolean connected) {
		// The active network becomes a Wi-Fi NetworkInfo whose detailed and plain states agree, so
		// code reading either one sees the same answer.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		online(main);
		// Every listed network is set as well, not only the active one, so checks that walk all
		// networks agree with the active network.
		for (NetworkInfo n : connectivity.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Sending CONNECTIVITY_ACTION and idling the main looper delivers the change to registered
		// receivers before this returns, so tests can assert right after.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void facebookAndInviteShowTheNetworkErrorWhenOffline() {
		network(false);
		// Both buttons get the same check; each error dialog is dismissed before the next click so
		// the following assertion reads a newly shown dialog.
		for (int button : new int[] {R.id.fbFriend, R.id.invite}) {
			main.findViewById(button).performClick();
			Dialog error = ShadowDialog.getLatestDialog();
			assertTrue(error.isShowing());
			assertEquals(main.getString(R.string.alert_Network_Error_message), text(error, R.id.unlockText));
			error.dismiss();
		}
	}

	/** The values of the "Offline_Time" events logged so far. */
	private List<String> offlineTimes() {
		List<String> times = new ArrayList<>();
		// Events are read in logging order, which the test below relies on: an index counted
		// before reconnecting picks out the first event logged after it.
		for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(main).getLoggedEvents())
			if (event.first.equals("Offline_Time")) times.add(event.second.getString("value"));
		return times;
	}

	@Test
	public void theTimeOfflineIsLoggedOnceWhenTheNetworkComesBack() {
		network(false);
		// Times are whole seconds; offlineSince is put 90 s before start, as though the device had
		// been offline that long.
		long start = System.currentTimeMillis() / 1000;
		ReflectionHelpers.setStaticField(GameActivity.class, "offlineSince", start - 90);
		// before counts Offline_Time events already logged, so only what the reconnects add is
		// checked.
		int before = offlineTimes().size();
		network(true);
		network(true); // no change: nothing more is logged
		long passed = System.currentTimeMillis() / 1000 - start;

		List<String> times = offlineTimes();
		assertEquals(before + 1, times.size());
		long seconds = Long.parseLong(times.get(before));
		// passed bounds how long the reconnects took, so the value must lie between 90 and 90 +
		// passed; with passed at 0 only exactly 90 is accepted.
		assertTrue(seconds + " s", seconds >= 90 && seconds <= 90 + passed);
	}
}
