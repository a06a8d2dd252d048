package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ToneGenerator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import achievements.AchievementManager;
import app.common.Endpoints;
import app.common.GameConfig;
import app.common.GameConfig.PrefKey;
import app.core.BoardView;
import app.dialogs.CommonAlertDialog;
import app.dialogs.ContactUsDialog;
import app.gamedb.SqlExecutor;
import gameserver.GameServer;
import prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsScratchTest {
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
		GameConfig.premiumUnlocked = false;
		AppLovinSdk.getInstance(app).getConfiguration().setConsentFlowUserGeography(ConsentFlowUserGeography.OTHER);
	}

	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static boolean checked(SettingsActivity settings, int id) {
		return ((SwitchCompat) settings.findViewById(id)).isChecked();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view of the dialog on top, then runs the action it posts. */
	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void storedValuesShowWithoutAskingAndTheQuestionsGuardNotificationsAndTimer() {
		Prefs.putBoolean(app, PrefKey.NOTIFICATION.name(), false);
		Prefs.putBoolean(app, PrefKey.DISABLE_TIMER.name(), true);
		SettingsActivity settings = open();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(checked(settings, R.id.notificationSwitchButton));
		assertTrue(checked(settings, R.id.disableTimerSwitchButton));

		settings.findViewById(R.id.rlNotificationProperty).performClick(); // on: no question
		assertNull(ShadowDialog.getLatestDialog());
		settings.findViewById(R.id.rlNotificationProperty).performClick(); // off: asks; its cancel keeps it on
		clickInDialog(R.id.confirm_button);
		assertTrue(checked(settings, R.id.notificationSwitchButton));
		assertTrue(settings.soundManager.isNotificationOn());
		settings.findViewById(R.id.rlNotificationProperty).performClick();
		clickInDialog(R.id.turn_off);
		assertFalse(settings.soundManager.isNotificationOn());

		settings.findViewById(R.id.rlDisableTimerProperty).performClick(); // off: no question
		assertFalse(settings.soundManager.isTimerDisabled());
		settings.findViewById(R.id.rlDisableTimerProperty).performClick(); // on: asks; closing leaves it off
		clickInDialog(R.id.closeButton);
		assertFalse(checked(settings, R.id.disableTimerSwitchButton));
		assertFalse(settings.soundManager.isTimerDisabled());
		settings.findViewById(R.id.rlDisableTimerProperty).performClick();
		clickInDialog(R.id.confirm_button);
		assertTrue(settings.soundManager.isTimerDisabled());
	}

	@Test
	public void gameSoundAndMusicFollowTheirSwitches() {
		SettingsActivity settings = open();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "music.wav").getPath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		settings.findViewById(R.id.rlBGSoundProperty).performClick();
		assertFalse(settings.soundManager.isMusicPlaying());
		settings.findViewById(R.id.bgSoundSwitchButton).performClick();
		assertTrue(settings.soundManager.isMusicPlaying());

		settings.findViewById(R.id.rlSoundProperty).performClick();
		ShadowToneGenerator.reset();
		settings.findViewById(R.id.rlSoundProperty).performClick(); // the tap's own sound, still off
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		settings.findViewById(R.id.rlFaqs).performClick();
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void scratchNewsFaq() {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlFaqs).performClick();
		Intent faq = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("https://www.puzzles.example/help/?faqs", faq.getDataString());

		settings.findViewById(R.id.rlNews).performClick();
		WebView news = settings.findViewById(R.id.news_webview);
		String url = shadowOf(news).getLastLoadedUrl();
		assertEquals("https://www.puzzles.example/super/misc/news?ver=1.0", url);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_news_items_containers).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.settings_items_scrl_view).getVisibility());
		View progress = settings.findViewById(R.id.news_progress_bar);
		shadowOf(news).getWebViewClient().onPageStarted(news, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(news).getWebViewClient().onPageFinished(news, url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(settings.getString(R.string.close_info), text(settings, R.id.tvNewsMainTxt));

		settings.findViewById(R.id.rlNews).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.ll_news_items_containers).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_items_scrl_view).getVisibility());
		assertEquals(settings.getString(R.string.wordSearch_news), text(settings, R.id.tvNewsMainTxt));
	}

	@Test
	public void contactUs() throws Exception {
		SettingsActivity settings = open();
		settings.findViewById(R.id.rlContactus).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		EditText email = form.findViewById(R.id.etEmail), message = form.findViewById(R.id.etComments);
		email.setText("player@mail");
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter your email", String.valueOf(email.getError()));
		email.setText("player@mail.example");
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("Please enter your message", String.valueOf(message.getError()));
		message.setText("The board froze.");
		form.findViewById(R.id.btnSend).performClick();
		await(() -> form.findViewById(R.id.tvSend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.btnSend).getVisibility());

		await(() -> !Prefs.getString(app, "user_contact_us_email", "").isEmpty());
		assertEquals("player@mail.example", ((EditText) new ContactUsDialog(settings).findViewById(R.id.etEmail)).getText().toString());
	}
}
