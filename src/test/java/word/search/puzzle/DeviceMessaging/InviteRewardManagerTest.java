/*
 * Follows an invite from the inviter's device through a fresh install. Requests made as another
 * device go through ApiClient.post. The share link is read from the intent the share dialog
 * starts, and its referrer value reaches SplashActivity through the install-referrer system
 * property. Each simulated install first wipes the two preference files. Both tests end by waiting
 * for the dialog that announces the hints earned from the friend, matched by its whole text.
 */
package word.search.puzzle.DeviceMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.startGame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.installreferrer.api.InstallReferrerClient;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.GameConfig;
import app.gamedb.SqlExecutor;
import network.ApiClient;
import prefs.Prefs;
import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.MainActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SplashActivity;
import word.search.puzzle.game.UserOwnThemeListActivity;
import word.search.puzzle.game.UserThemeBoardActivity;
import word.search.puzzle.game.UserThemeListActivity;

/** An install from a friend's invite link: the shared theme opens on the first start, and the friend's hints are claimed. */
@RunWith(RobolectricTestRunner.class)
public class InviteRewardManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	@Rule public final GameTestSupport game = new GameTestSupport();

	/** Sends a request as another device would and returns the server's answer. */
	private JSONObject send(JSONObject request) throws Exception {
		// A one-element array lets the lambda store the reply, and await polls until the callback
		// has run.
		JSONObject[] reply = {null};
		ApiClient client = ApiClient.getInstance();
		client.setCallback((ok, json) -> reply[0] = json);
		client.post("https://api.puzzlehost.example/engine/en/index.php", request, app);
		await(() -> reply[0] != null);
		return reply[0];
	}

	/** A fresh install starts from the launcher with this install referrer; returns the screen opened after the theme list. */
	private Intent freshInstallWith(String referrer) {
		// Both preference files are wiped so that nothing from an earlier launch or test carries
		// over into this start.
		app.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		app.getSharedPreferences("Date", 0).edit().clear().commit();
		// The referrer string is handed to the splash screen through this system property, set
		// before the activity is built.
		System.setProperty(InstallReferrerClient.REFERRER_PROPERTY, referrer);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the ad SDK starts
		// getNextStartedActivity removes the intent it returns. This call checks that the main
		// list was opened, and the next call returns whatever was started after it, or null.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		return shadowOf(splash).getNextStartedActivity();
	}

	private void awaitEarnedMessage(int hints) throws Exception {
		// Built from the two string resources with the count between them, for example the earned
		// text, then 5, then the friend text.
		String earned = app.getString(R.string.txt_you_have_earned) + " " + hints + " " + app.getString(R.string.txt_hints_from_your_friend);
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View text = d.findViewById(R.id.unlockText);
				// Shown dialogs stay in getShownDialogs after they close, so isShowing is checked
				// as well as the exact text of unlockText.
				if (d.isShowing() && text instanceof TextView && earned.equals(((TextView) text).getText().toString())) return true;
			}
			return false;
		});
	}

	@Test
	public void aSharedThemesLinkOpensTheThemeOnTheFriendsFirstStartAndClaimsTheInvitersHints() throws Exception {
		startGame(); // the inviter's device registers its messaging pin, makes a theme and shares it
		// The server answers the insert with a themes array whose first entry carries the new
		// theme id. The word list is URL-encoded before sending.
		String themeId = send(new JSONObject().put("action", "sperwrdsrch_manualgameinsert").put("name", "Zoo").put("boardSize", "12")
				.put("val_word", URLEncoder.encode("LION,TIGER,BEAR", "UTF-8"))).getJSONArray("themes").getJSONObject(0).getString("themeid");
		// Writes the theme to the local OwnTheme table under the server's id, so the own-themes
		// list has a row to share.
		new SqlExecutor(app, "userthemes.db").execSQL("INSERT INTO OwnTheme VALUES (?, 0, 'Zoo', '', 'r', 0)", themeId);
		UserOwnThemeListActivity mine = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		((RecyclerView) mine.findViewById(R.id.lvStoryPuzzle)).getChildAt(0).findViewById(R.id.btnShareTheme).performClick();
		// Lets the share dialog open before its share button is tapped.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
		// The share goes through a chooser, so the text is in the wrapped intent under
		// EXTRA_INTENT.
		String text = shadowOf(mine).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The first store link in the shared text is taken, and its referrer query parameter is
		// what the new install receives.
		Matcher link = Pattern.compile("https://play\\.google\\.com/\\S+").matcher(text);
		assertTrue(text, link.find());

		Intent shared = freshInstallWith(Uri.parse(link.group()).getQueryParameter("referrer"));
		// With a theme in the referrer, the screen opened after the main list is the friends'
		// themes list.
		assertEquals(UserThemeListActivity.class.getName(), shared.getComponent().getClassName());
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class, shared).setup().get();
		// The friends' list fetches the theme before it opens the board, so the test polls until
		// an activity has been started.
		await(() -> shadowOf(friends).peekNextStartedActivity() != null);
		Intent board = shadowOf(friends).getNextStartedActivity();
		assertEquals(UserThemeBoardActivity.class.getName(), board.getComponent().getClassName());
		// The board screen gets the theme id as its info extra, and the fetched boards are stored
		// locally under that id.
		assertEquals(themeId, board.getStringExtra("info"));
		assertTrue(friends.storage.getDatabase().hasBoards(Integer.parseInt(themeId)));
		awaitEarnedMessage(5);
		// The 5 earned hints are added on top of the starting count from GameConfig.
		assertEquals(GameConfig.initialHintCount + 5, friends.getHintCount());
	}

	@Test
	public void aReferrerWithoutAThemeOpensTheListAndReportsTheInstallClick() throws Exception {
		send(new JSONObject().put("action", "sperwrdsrch_pininsert").put("pin", "inviter-pin")); // the inviter's device
		// A referrer with only a sender and a click id opens no screen after the main list.
		assertNull(freshInstallWith("senderid=inviter-pin&clickid=click-1"));
		awaitEarnedMessage(5);
		// After the claim, the stored sender id is an empty string rather than being absent, since
		// the default here is null.
		assertEquals("", Prefs.getString(app, "app_invitation_sender_gcm_reg_id", null));
		// The click id is cleared once the install click has been sent, which happens
		// asynchronously.
		await(() -> Prefs.getString(app, "new_install_click_id", "").isEmpty());
		assertEquals("failure", send(new JSONObject().put("action", "newinstall").put("clickid", "click-1")).getString("check")); // already reported
	}
}
