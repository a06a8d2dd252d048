/*
 * Checks EarnCoinsDialog's price button on a UserThemeActivity host holding 60 hint coins. A
 * 500-coin dialog in mode 3 spends nothing, stays open and animates the dollar image. A 50-coin
 * dialog in mode 2 takes 50, leaving 10, records theme 7 at position 3 as pending, and closes.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.GameConfig;
import word.search.puzzle.game.R;
import word.search.puzzle.game.UserThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class EarnCoinsDialogTest {

	@Test
	public void spendsThePriceForItsModeAndNothingWhenCoinsAreTooFew() {
		UserThemeActivity host = Robolectric.buildActivity(UserThemeActivity.class).setup().get();
		host.setHintCount(60);
		EarnCoinsDialog adFree = new EarnCoinsDialog(host, 3, 500, "", 0, 0);
		adFree.show();
		adFree.findViewById(R.id.price).performClick();
		assertEquals(60, host.getHintCount());
		assertTrue(adFree.isShowing());
		// The animation on dollarImg is the only visible sign that the coins fell short.
		assertNotNull(adFree.findViewById(R.id.dollarImg).getAnimation());

		EarnCoinsDialog unlock = new EarnCoinsDialog(host, 2, 50, "", 7, 3);
		unlock.show();
		unlock.findViewById(R.id.price).performClick();
		assertEquals(10, host.getHintCount());
		// The pending theme id and position come from the last two constructor arguments, 7 and 3.
		assertEquals(7, GameConfig.pendingThemeId);
		assertEquals(3, GameConfig.pendingThemePosition);
		assertFalse(unlock.isShowing());
	}
}
