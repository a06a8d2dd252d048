/*
 * These Robolectric tests check the coins of a new install and the free claim on CoinRewardDialog,
 * hosted by an online UserThemeActivity. A claim adds 100 coins and starts a half-hour countdown
 * on the claim button. The last claim's time sits in the pref "last_date_of_claim_coins", which
 * the second test moves back to claim again.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.online;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.GameConfig;
import app.dialogs.EarnCoinsDialog;
import prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class CoinRewardDialogTest {

	@Rule public final GameTestSupport game = new GameTestSupport();
	private UserThemeActivity host;

	@Before
	public void openHost() { // after the rule has started the server stand-in
		// online names each network's type so the game sees a connection.
		host = online(Robolectric.buildActivity(UserThemeActivity.class).setup().get());
	}

	private static String text(Dialog dialog, int id) {
		// Idles first so the dialog's posted text updates are shown before reading.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newInstallStartsWithTheInitialCoinsShownOnTheCoinDialogs() {
		assertEquals(GameConfig.initialHintCount, host.getHintCount());
		EarnCoinsDialog spend = new EarnCoinsDialog(host, 3, 500, "", 0, 0);
		spend.show();
		// Both dialogs show initialHintCount as "100".
		assertEquals("100", text(spend, R.id.availCoins));
		assertEquals("100", text(new CoinRewardDialog(host), R.id.availCoins));
	}

	@Test
	public void freeClaimOncePerHalfHourAndPacksStayUnpaid() {
		long claimed = System.currentTimeMillis();
		CoinRewardDialog store = new CoinRewardDialog(host);
		store.findViewById(R.id.claim).performClick();
		// One claim takes the count from 100 to 200.
		assertEquals(200, host.getHintCount());
		String[] left = text(store, R.id.claim).split(":");
		// The button reads "hh:mm:ss", for example "00:29:59" gives 29 * 60 + 59 = 1799. The lower
		// bound allows for the seconds that passed since the claim.
		long seconds = Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]), passed = (System.currentTimeMillis() - claimed) / 1000;
		assertTrue(left[0] + ":" + seconds, left[0].equals("00") && seconds <= 1800 && seconds >= 1799 - passed);
		// A second claim inside the half hour, and a click on either pack, leave the count at 200.
		store.findViewById(R.id.claim).performClick();
		store.findViewById(R.id.claim_layout).performClick();
		store.findViewById(R.id.claim_layout_2).performClick();
		assertEquals(200, host.getHintCount());

		// Setting the claim 1 800 001 ms back, 1 ms past half an hour, lets a new dialog pay
		// again: 300.
		Prefs.putLong(host, "last_date_of_claim_coins", System.currentTimeMillis() - 1800001L);
		new CoinRewardDialog(host).findViewById(R.id.claim).performClick();
		assertEquals(300, host.getHintCount());
	}
}
