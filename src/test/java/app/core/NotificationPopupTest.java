/*
 * Drives SplashActivity through three popups stored as the "dataStored" array in the
 * "notification" preference. Cancelling a popup keeps it stored and shows the next one. A positive
 * button runs the popup_action: a URL opens an ACTION_VIEW intent, and "settings" starts
 * SettingsActivity; the popup is then dropped from storage. A negative button drops the popup and
 * cancels the system notification whose id it carries. The launcher opens MainActivity only once
 * no popup waits, and the launch's tracking_id is logged once across all resumes.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.MainActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SettingsActivity;
import word.search.puzzle.game.SplashActivity;

/** Popups stored from push messages, shown one after another when the launcher screen comes up. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPopupTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	private final Context app = RuntimeEnvironment.getApplication();

	private static String title(Dialog popup) {
		return ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString();
	}

	/**
	 * Reads the raw JSON the popups are kept in; the end of the test expects this to read null
	 * once none remains.
	 */
	private String stored() {
		return app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("notification", null);
	}

	/**
	 * Clicks a button in the newest dialog, then runs the main looper so that the next popup or
	 * started activity exists before the next check.
	 */
	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Counts analytics events named after the launch intent's tracking_id n1; exactly one means
	 * only the first resume logged it.
	 */
	private int trackingLogs() {
		int logs = 0;
		for (Pair<String, ?> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) logs += event.first.equals("Tracking_ID n1") ? 1 : 0;
		return logs;
	}

	@Test
	public void popupsShowInTurnOnTheLauncherBeforeTheListAndTheirActionsOpenTheLinkOrSettings() throws Exception {
		JSONArray popups = new JSONArray()
				.put(new JSONObject().put("title", "One").put("ok_button", "OK").put("cancel_button", "Later").put("notificationId", 3))
				.put(new JSONObject().put("title", "Two").put("popup_action", "https://puzzle.example/news"))
				.put(new JSONObject().put("title", "Three").put("popup_action", "settings"));
		// commit writes synchronously, so the popups are stored before the activity is built and
		// reads them.
		app.getSharedPreferences("notification", Context.MODE_PRIVATE).edit().putString("notification", new JSONObject().put("dataStored", popups).toString()).commit();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Notification id 3 matches popup One's notificationId, so the negative button's
		// cancelling can be counted afterwards.
		notifications.notify(3, new Notification());

		// SplashActivity removes tracking_id from its intent after each resume, so only the first
		// resume can log it.
		Intent launch = new Intent(app, SplashActivity.class).putExtra("tracking_id", "n1");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the ad SDK has started: only the popups hold the list back
		// One shows first, in the order the popups were stored.
		assertEquals("One", title(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().cancel(); // back keeps it and shows the next
		ShadowLooper.idleMainLooper();
		assertEquals("Two", title(ShadowDialog.getLatestDialog()));
		press(R.id.btnPositive);
		// The positive button on a link popup starts a view intent at the URL given in its
		// popup_action.
		Intent link = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://puzzle.example/news"), link.getData());
		assertFalse(stored().contains("Two"));

		splash.pause().resume(); // back from the link: the popups left show again
		assertEquals("One", title(ShadowDialog.getLatestDialog()));
		press(R.id.btnNegative);
		// The negative button on One cancels notification 3, the id in its JSON, which leaves none
		// posted.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("Three", title(ShadowDialog.getLatestDialog()));
		// A negative answer starts nothing, and no MainActivity starts while Three still waits.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		press(R.id.btnPositive);
		assertEquals(SettingsActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// Once the last popup is answered, the stored value reads null rather than an empty array.
		assertNull(stored());

		splash.pause().resume(); // back from Settings, no popup waits: the list opens, and the launch was tracked once
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, trackingLogs());
	}
}
