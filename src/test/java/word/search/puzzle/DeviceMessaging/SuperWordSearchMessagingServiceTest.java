/*
 * Drives SuperWordSearchMessagingService directly. Data messages go to onMessageReceived, and the
 * resulting notifications are read from Robolectric's shadow NotificationManager. Each
 * notification's tap intent is taken from its PendingIntent. onNewToken is called to check that a
 * new token is sent to the server and the sent flag is restored.
 */
package word.search.puzzle.DeviceMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.Endpoints;
import app.common.GameConfig;
import prefs.Prefs;
import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SuperWordSearchMessagingServiceTest {

	/**
	 * Robolectric creates the service and runs onCreate, so it has a context for preferences and
	 * system services.
	 */
	private final SuperWordSearchMessagingService service = Robolectric.setupService(SuperWordSearchMessagingService.class);
	@Rule public final GameTestSupport game = new GameTestSupport();

	/** Delivers a data message and returns the notification it posted, found by its text. */
	private Notification push(String message, String url, String shownText) {
		Map<String, String> data = new HashMap<>();
		data.put("message", message);
		// The url key is left out entirely when null, so the service gets a message with no link.
		if (url != null) data.put("url", url);
		service.onMessageReceived(new RemoteMessage("sender", data, null));
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are matched by their shown text, which can differ from the message, as in
		// the free-hints case.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (shownText.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
		}
		throw new AssertionError("no notification: " + shownText);
	}

	private static Intent tapIntent(Notification n) {
		// The last saved intent is the activity that ends up on top when the notification is
		// tapped.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void dataMessageNotificationOpensTheLauncherOrTheLink() {
		Intent launch = tapIntent(push("New puzzles are here", null, "New puzzles are here"));
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// The launcher intent marks itself as coming from a push notification through the
		// callFromKey extra.
		assertEquals(GameConfig.pushNotificationKey, launch.getStringExtra(GameConfig.callFromKey));

		Intent link = tapIntent(push("Read this", "https://puzzle.example/news", "Read this"));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://puzzle.example/news"), link.getData());
	}

	@Test
	public void freeHintsMessageAddsItsCoinsOnce() {
		// Hint_earn starts at 10, so the effect of the message can be seen as an increase.
		service.getSharedPreferences("Date", 0).edit().putInt("Hint_earn", 10).commit();
		Notification n = push("Get 5 friend hints", null, "Claim 5 free hints from your friend");

		// The message's 5 friend hints bring it from 10 to 15, and the tap intent carries the same
		// 5 for the screen it opens.
		assertEquals(15, service.getSharedPreferences("Date", 0).getInt("Hint_earn", 0));
		assertEquals("5", tapIntent(n).getStringExtra(GameConfig.earnHintsKey));
	}

	@Test
	public void newTokenIsRegisteredWithTheServer() throws Exception {
		Endpoints.indexPage = "en/index.php";
		// The flag starts true. onNewToken clears it before returning, and the flag reads true
		// again only after the request has completed.
		Prefs.putBoolean(service, "is_device_messaging_pin_send_to_server", true);
		service.onNewToken("token-1");
		assertFalse(Prefs.getBoolean(service, "is_device_messaging_pin_send_to_server", true));

		await(() -> Prefs.getBoolean(service, "is_device_messaging_pin_send_to_server", false));
		// A completed registration also leaves a non-empty referrer code in the preferences.
		assertFalse(Prefs.getString(service, "app_invited_referrer_code", "").isEmpty());
	}
}
