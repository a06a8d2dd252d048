package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.MainActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SplashActivity;

/** Popups stored from push messages, shown one after another when the launcher screen comes up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPopupTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private final Context app = RuntimeEnvironment.getApplication();

	private static String title(Dialog popup) {
		return ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString();
	}

	private String stored() {
		return app.getSharedPreferences("notification", 0).getString("notification", null);
	}

	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void popupsShowInTurnAndTheirActionOpensTheLinkOnceTrackingIsLogged() throws Exception {
		JSONArray popups = new JSONArray()
				.put(new JSONObject().put("title", "One").put("ok_button", "OK").put("cancel_button", "Later").put("notificationId", 3))
				.put(new JSONObject().put("title", "Two").put("popup_action", "https://puzzle.example/news"))
				.put(new JSONObject().put("title", "Three").put("popup_action", "settings"));
		app.getSharedPreferences("notification", 0).edit().putString("notification", new JSONObject().put("dataStored", popups).toString()).commit();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		notifications.notify(3, new Notification());

		Intent launch = new Intent(app, SplashActivity.class).putExtra("tracking_id", "t1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		boolean tracked = false;
		for (Pair<String, ?> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) tracked |= event.first.equals("Tracking_ID t1");
		assertTrue(tracked);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		assertEquals("One", title(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().cancel(); // back keeps it and shows the next
		ShadowLooper.idleMainLooper();
		assertEquals("Two", title(ShadowDialog.getLatestDialog()));
		press(R.id.btnPositive);
		Intent link = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://puzzle.example/news"), link.getData());
		assertFalse(stored().contains("Two"));

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get(); // the next launch
		assertEquals("One", title(ShadowDialog.getLatestDialog()));
		press(R.id.btnNegative);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("Three", title(ShadowDialog.getLatestDialog()));
		shadowOf(again).getNextStartedActivity();
		press(R.id.btnPositive); // not a link: handed to onPushMessage, nothing opens
		assertNull(shadowOf(again).getNextStartedActivity());
		assertNull(stored());
	}
}
