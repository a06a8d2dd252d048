/*
 * Covers the screens for user-made themes: the own-theme list, the friends' list, theme creation,
 * and sharing. Tests seed userthemes.db through SqlExecutor and post as a friend through the
 * shared ApiClient. They read dialogs and toasts through the Robolectric shadows, and next()
 * builds whichever screen a click started. Timing relies on await, on explicit looper advances,
 * and on gameThreadRunning to know when background requests have ended. Failure paths stop the
 * rule's server or point Endpoints.SERVER_PROPERTY at an address with no listener.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.await;
import static word.search.puzzle.game.GameTestSupport.online;
import static word.search.puzzle.game.GameTestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowToast;

import app.common.Endpoints;
import app.core.StoryEntry;
import app.core.ThemeSync;
import app.dialogs.CommonAlertDialog;
import app.dialogs.ThemeShareDialog;
import app.gamedb.SqlExecutor;
import network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class UserThemeScreensTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	/**
	 * Takes and removes the next started intent, checks that it targets type, and builds that
	 * activity from the same intent through a full setup.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void myPuzzlesListsOwnThemesWithTheServersPlayCounts() throws Exception {
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		// With no own themes the list shows its empty notice.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoPuzzlesCreated).getVisibility());
		list.findViewById(R.id.btnPlayFriendsTheme).performClick();
		assertEquals(UserThemeListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Own theme 1 is saved directly into storage, so the reload below lists it.
		list.storage.getStorage().saveTheme(1, 0, "Animals", "", "r", 0);
		final boolean[] played = {false}; // a friend finished theme 1
		ApiClient friend = ApiClient.getInstance();
		// The callback records only whether the server accepted the report; the await waits for
		// that before reloading.
		friend.setCallback((ok, reply) -> played[0] = ok);
		friend.post("https://www.puzzle-server.example/super/engine/en/index.php",
				new JSONObject().put("action", "sperwrdsrch_gamefinish").put("themeid", new JSONArray().put("1")), list);
		await(() -> played[0]);
		// Calling onActivityResult directly with this request code and RESULT_OK makes the list
		// reload, as the wait below for the row and its count shows.
		list.onActivityResult(10008, Activity.RESULT_OK, null);
		RecyclerView rows = list.findViewById(R.id.lvStoryPuzzle);
		await(() -> rows.getChildCount() == 1
				&& "1".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvPlayedByCount)).getText().toString()));
		// Own rows show their id and name as "id - name".
		assertEquals("1 - Animals", ((TextView) rows.getChildAt(0).findViewById(R.id.tvOwnThemeName)).getText().toString());
		// Once a row exists, the empty notice is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.tvNoPuzzlesCreated).getVisibility());
	}

	private static String plays(RecyclerView rows, int row) {
		// Reads the count of an attached row by index, so callers first wait until the row count
		// is right.
		return ((TextView) rows.getChildAt(row).findViewById(R.id.tvPlayedByCount)).getText().toString();
	}

	@Test
	public void theFriendsListCountsAFinishedFriendsThemeOncePerDeviceAndNeverMyOwn() throws Exception {
		// A fixed ANDROID_ID makes both list openings below report as the same device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3"); // a device's id
		SqlExecutor db = new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db");
		db.execSQL("INSERT INTO OwnTheme VALUES (2, 0, 'Fruits', '', 'r', 0)"); // mine
		db.execSQL("INSERT INTO Theme VALUES (3, 0, 'Colours', '', 'r')"); // a friend's
		// Both themes have a finished game on this device, but theme 2 is in OwnTheme, so only
		// theme 3 is reported.
		db.execSQL("INSERT INTO PlayedGame VALUES (20, 2, 60, '', 1, 7000, 0), (30, 3, 60, '', 1, 7000, 0)"); // both finished here
		// Two openings each report theme 3; with one device id the server counts it once.
		Robolectric.buildActivity(UserThemeListActivity.class).setup();
		Robolectric.buildActivity(UserThemeListActivity.class).setup();
		await(() -> !GameTestSupport.gameThreadRunning()); // both lists' reports have been answered

		// Adding theme 3 to OwnTheme makes it appear in the maker's list, which shows the server's
		// count.
		db.execSQL("INSERT INTO OwnTheme VALUES (3, 0, 'Colours', '', 'r', 0)"); // theme 3 in its maker's list
		RecyclerView rows = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get().findViewById(R.id.lvStoryPuzzle);
		// Row 0 is theme 2, never counted because it is my own, so it stays "0"; row 1 is theme 3,
		// counted once despite two reports, so "1".
		await(() -> rows.getChildCount() == 2 && !"0".equals(plays(rows, 1)));
		assertEquals("0", plays(rows, 0));
		assertEquals("1", plays(rows, 1));
	}

	@Test
	public void createThemeChecksInputThenStoresTheServersBoard() throws Exception {
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		list.findViewById(R.id.btnCreateOwnTheme).performClick();
		UserThemeActivity create = next(list, UserThemeActivity.class);
		EditText name = create.findViewById(R.id.etEnterThemeName), words = create.findViewById(R.id.etEnterThemeWords);

		// An empty name is refused with the name error, and the words section stays closed.
		create.findViewById(R.id.btnEnterThemeName).performClick();
		assertEquals(create.getString(R.string.err_theme_name), name.getError().toString());
		name.setText("Zoo");
		create.findViewById(R.id.btnEnterThemeName).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.rlEnterThemeWords).getVisibility());
		// A one-letter word is refused with the length error.
		words.setText("a");
		create.findViewById(R.id.btnEnterThemeWords).performClick();
		assertEquals(create.getString(R.string.err_word_length), words.getError().toString());
		// Three words are refused at submit with the count error, but they stay in the list, so
		// adding zebra makes four and the submit succeeds.
		words.setText("lion tiger bear");
		create.findViewById(R.id.ibSubmitThemeWords).performClick();
		assertEquals(create.getString(R.string.err_word_count), words.getError().toString());

		words.setText("zebra");
		create.findViewById(R.id.ibSubmitThemeWords).performClick();
		// The share dialog appears only after the server has returned a board and it has been
		// stored, so waiting for it covers both.
		await(() -> ShadowDialog.getLatestDialog() instanceof ThemeShareDialog);
		StoryEntry made = create.storage.getStorage().getOwnThemes().get(0);
		assertEquals("Zoo", made.name);
		assertTrue(create.storage.getStorage().hasBoards(made.id));
		Dialog share = ShadowDialog.getLatestDialog();
		// The share text includes the id the server gave the new theme.
		assertTrue(text(share, R.id.show_your_love).contains(String.valueOf(made.id)));
	}

	@Test
	public void wordsSeparatedByACommaAndASpaceAreAllAdded() {
		UserThemeActivity create = Robolectric.buildActivity(UserThemeActivity.class).setup().get();
		((EditText) create.findViewById(R.id.etEnterThemeName)).setText("Zoo");
		create.findViewById(R.id.btnEnterThemeName).performClick();
		((EditText) create.findViewById(R.id.etEnterThemeWords)).setText("lion, tiger, bear");
		create.findViewById(R.id.btnEnterThemeWords).performClick();
		// "lion, tiger, bear" is split on the comma and the space into exactly three words, with
		// no empty entries.
		assertEquals("[lion, tiger, bear]", create.themeWords.toString());
	}

	@Test
	public void friendsThemeIsFetchedByIdAndAnUnknownIdIsReported() throws Exception {
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		EditText id = friends.findViewById(R.id.etPutUserThemeId);
		id.setText("3");
		friends.findViewById(R.id.btnSubmitId).performClick();
		RecyclerView rows = friends.findViewById(R.id.lvStoryPuzzle);
		// The adapter may be null until the fetch returns, so it is checked before counting its
		// items.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
		assertTrue(friends.storage.getDatabase().hasBoards(3));
		// Submitting an id already in the list shows theme_already_available instead of adding a
		// second row.
		id.setText("3");
		friends.findViewById(R.id.btnSubmitId).performClick();
		await(() -> friends.getString(R.string.theme_already_available).equals(ShadowToast.getTextOfLatestToast()));

		// An unknown id brings back the server's message as a toast.
		id.setText("999");
		friends.findViewById(R.id.btnSubmitId).performClick();
		await(() -> "Theme does not exist!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRowsDeleteIconAsksFirstThenRemovesTheTheme() throws Exception {
		SqlExecutor db = new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db");
		db.execSQL("INSERT INTO Theme VALUES (3, 0, 'Pets', '', 'r')");
		// Theme 3 gets a board of empty JSON so hasBoards is true before the delete.
		db.execSQL("INSERT INTO Board VALUES (30, 3, '{}', '{}')");
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		RecyclerView rows = friends.findViewById(R.id.lvStoryPuzzle);
		// The star view is captured while the row is still bound; the click near the end uses it
		// after the theme is gone.
		View star = rows.getChildAt(0).findViewById(R.id.rl_type_star);
		rows.getChildAt(0).findViewById(R.id.iv_ThemeDelete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The confirmation text is the delete string formatted with the theme's name.
		assertEquals(friends.getString(R.string.delete, "Pets"), text(ask, R.id.availCoinsText));
		// Nothing is removed until the dialog is confirmed.
		assertEquals(1, rows.getAdapter().getItemCount());

		ask.findViewById(R.id.confirm_button).performClick();
		await(() -> rows.getAdapter().getItemCount() == 0);
		assertFalse(friends.storage.getDatabase().hasBoards(3));
		star.performClick(); // the gone row's star, tapped before the list rebinds: as its name, the splash
		assertEquals(SplashActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFriendsTimedThemeShowsItsTimeLeft() {
		SqlExecutor db = new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db");
		db.execSQL("INSERT INTO Theme VALUES (4, 0, 'Colours', '', 't')");
		// The expiry is stored in seconds, 7 * 86400 = 604800 after now, which the row shows as
		// "7d remaining".
		db.execSQL("INSERT INTO TimedGame VALUES (4, ?)", System.currentTimeMillis() / 1000 + 7 * 86400);
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class).setup().get();
		TextView left = ((RecyclerView) friends.findViewById(R.id.lvStoryPuzzle)).getChildAt(0).findViewById(R.id.tvThemeExpireTime);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("7d remaining", left.getText().toString());
	}

	@Test
	public void anInviteLinksThemeIdIsFetchedAndOpened() throws Exception {
		Intent invite = new Intent(RuntimeEnvironment.getApplication(), UserThemeListActivity.class).putExtra("themeid", "3");
		UserThemeListActivity friends = Robolectric.buildActivity(UserThemeListActivity.class, invite).setup().get();
		// peekNextStartedActivity does not remove the intent, so the wait leaves it for
		// getNextStartedActivity below.
		await(() -> shadowOf(friends).peekNextStartedActivity() != null);
		Intent board = shadowOf(friends).getNextStartedActivity();
		assertEquals(UserThemeBoardActivity.class.getName(), board.getComponent().getClassName());
		assertEquals("3", board.getStringExtra("info"));
		// A board opened from an invite is flagged with isThemeReferrer.
		assertTrue(board.getBooleanExtra("isThemeReferrer", false));
		assertTrue(friends.storage.getDatabase().hasBoards(3));
	}

	@Test
	public void aFriendsThemeWhoseDownloadFailsStopsItsDownloadingDotsAndShowsItsNameAgain() throws Exception {
		// Theme 3 has no Board row, so tapping it starts a download.
		new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db").execSQL("INSERT INTO Theme VALUES (3, 0, 'Colours', '', 'r')"); // no boards yet
		UserThemeListActivity friends = online(Robolectric.buildActivity(UserThemeListActivity.class).setup().get());
		// The server is stopped after the list is built and before the tap, so only the board
		// download fails.
		game.server.stop();
		View row = ((RecyclerView) friends.findViewById(R.id.lvStoryPuzzle)).getChildAt(0);
		row.findViewById(R.id.llThemeName).performClick();
		await(() -> !GameTestSupport.gameThreadRunning()); // the download has failed
		TextView name = row.findViewById(R.id.tvThemeName);
		// Two five-second advances with unchanged text show that the downloading dots no longer
		// run after the failure.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		String shown = name.getText().toString();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(shown, name.getText().toString());
		assertEquals("3 - Colours", shown);
	}

	@Test
	public void thePlayCountSyncReportsAFailureWhenTheServerIsDown() throws Exception {
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		game.server.stop();
		boolean[] failed = {false};
		ThemeSync sync = new ThemeSync(list);
		sync.setListener(new ThemeSync.ThemeSyncListener() {
			// Only the failure callback is recorded; reaching onCompleted would leave the flag
			// false and the wait would not end.
			public void onCompleted(boolean success) {}
			public void onFailed() { failed[0] = true; }
		});
		sync.uploadThemes(new String[] {"1"});
		await(() -> failed[0]);
	}

	@Test
	public void creatingAThemeWithoutTheServerShowsTheNetworkError() throws Exception {
		// The property is set before the activity is built, so its theme request goes to that
		// address.
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
		UserThemeActivity create = Robolectric.buildActivity(UserThemeActivity.class).setup().get();
		((EditText) create.findViewById(R.id.etEnterThemeName)).setText("Zoo");
		create.findViewById(R.id.btnEnterThemeName).performClick();
		((EditText) create.findViewById(R.id.etEnterThemeWords)).setText("lion tiger bear zebra");
		create.findViewById(R.id.ibSubmitThemeWords).performClick();

		// The network error arrives as a CommonAlertDialog, whose unlockText view holds the
		// message.
		await(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
		assertEquals(create.getString(R.string.alert_Network_Error_message),
				text(ShadowDialog.getLatestDialog(), R.id.unlockText));
	}

	/** Clicks a button of the share dialog and returns the intent it started (a chooser's target, unwrapped). */
	private static Intent click(Activity host, Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		// A chooser wraps the real intent in EXTRA_INTENT, so it is unwrapped there; other intents
		// are returned as they are.
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void aThemeOfMyListIsSharedWithItsInviteLink() {
		new SqlExecutor(RuntimeEnvironment.getApplication(), "userthemes.db").execSQL("INSERT INTO OwnTheme VALUES (5, 0, 'Zoo', '', 'r', 0)");
		UserOwnThemeListActivity list = Robolectric.buildActivity(UserOwnThemeListActivity.class).setup().get();
		((RecyclerView) list.findViewById(R.id.lvStoryPuzzle)).getChildAt(0).findViewById(R.id.btnShareTheme).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// Idling lets the messaging token arrive, and the dialog text shows the theme id.
		ShadowLooper.idleMainLooper(); // the link comes with the messaging id
		assertEquals(list.getString(R.string.puzzle_is_ready, "5"), text(share, R.id.show_your_love));

		// The referrer query is URL-encoded: %3D is '=' and %26 is '&', carrying senderid and
		// themeid=5.
		String link = "https://play.google.com/store/apps/details?id=word.search.puzzle.game&referrer=senderid%3D"
				+ FirebaseMessaging.getInstance().getToken().getResult() + "%26themeid%3D5";
		// The shared body is body 1 with the id and name, a blank line, the link, a blank line,
		// then body 3.
		String text = list.getString(R.string.user_theme_share_body_1, "5", "Zoo") + "\n\n" + link + "\n\n"
				+ list.getString(R.string.user_theme_share_body_3);
		assertEquals(text, click(list, share, R.id.share).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(text, click(list, share, R.id.gplus).getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = click(list, share, R.id.email);
		// The email button's intent carries mailto: data along with the same text.
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent whatsapp = click(list, share, R.id.whatsapp);
		// This button's intent is restricted to one messaging app's package.
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		// The last button sends no EXTRA_TEXT; it opens a web URL that carries the link both as
		// text and as url.
		assertEquals("https://twitter.com/intent/tweet?text=" + link + "&url=" + link, click(list, share, R.id.twitter).getDataString());
	}
}
