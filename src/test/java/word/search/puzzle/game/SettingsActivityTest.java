package word.search.puzzle.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.Endpoints;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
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

	@Test
	public void toggledSettingsKeepTheirValuesOnTheNextVisit() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rlGridLinesProperty).performClick();
		settings.findViewById(R.id.rlBlackBoardProperty).performClick();

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((SwitchCompat) again.findViewById(R.id.gridLinesSwitchButton)).isChecked());
		assertTrue(((SwitchCompat) again.findViewById(R.id.blackBoardSwitchButton)).isChecked());
		assertTrue(again.soundManager.isBlackBoardOn());
	}
}
