/*
 * Tests ShareInviteDialog on a UserThemeActivity host, opened from the like icon or from
 * CoinRewardDialog's invite row. Opened from the like icon, it shows the claim and review rows.
 * Each share button starts an intent whose text is the invitation string, a symbol, a newline and
 * a store link whose referrer carries this device's messaging token. The review button stores the
 * review state and opens the store page. The Facebook button shares the link when opened from the
 * like icon, and sends a game request from the invite row once sign-in has finished.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static word.search.puzzle.game.GameTestSupport.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import word.search.puzzle.game.CoinRewardDialog;
import word.search.puzzle.game.GameTestSupport;
import word.search.puzzle.game.R;
import word.search.puzzle.game.UserThemeActivity;

/** The like/share dialog: variant 0 from a screen's like icon, variant 1 from the coin store's invite row. */
@RunWith(RobolectricTestRunner.class)
public class ShareInviteDialogTest {
	@Rule public final GameTestSupport game = new GameTestSupport();
	// the referrer names this device by its messaging id
	private static final String LINK = "https://play.google.com/store/apps/details?id=word.search.puzzle.game&referrer=senderid%3D"
			+ FirebaseMessaging.getInstance().getToken().getResult();
	private UserThemeActivity host;

	@Before
	public void openHost() { // after the rule has started the server stand-in
		host = online(Robolectric.buildActivity(UserThemeActivity.class).setup().get());
	}

	/**
	 * Opens the dialog through the host's like icon and returns the newest dialog, cast to
	 * ShareInviteDialog.
	 */
	private ShareInviteDialog likeDialog() {
		host.findViewById(R.id.ivLike).performClick();
		ShadowLooper.idleMainLooper(); // the link comes with the messaging id
		return (ShareInviteDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks a button of the dialog and returns the intent it started (a chooser's target, unwrapped). */
	private Intent click(ShareInviteDialog dialog, int id) {
		dialog.findViewById(id).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		// A chooser wraps the real intent in EXTRA_INTENT, so it is unwrapped before its action,
		// text and data are checked; other intents are returned as started.
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void eachShareButtonBuildsItsIntentWithTheInviteLink() {
		ShareInviteDialog dialog = likeDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.claim_layout).getVisibility());
		// The expected text is the invitation string, a space, the surrogate-pair character, a
		// newline, then LINK.
		String text = host.getString(R.string.invitation_txt_with_link) + " \uD83D\uDE0A\n" + LINK;

		Intent share = click(dialog, R.id.share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
		// The gplus button sends the same text as share.
		assertEquals(text, click(dialog, R.id.gplus).getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = click(dialog, R.id.email);
		// The mail intent's data is the bare mailto: URI, and the text goes in EXTRA_TEXT.
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		// Only the start of the tweet URL is checked: the prefix followed by the raw text.
		assertTrue(click(dialog, R.id.twitter).getDataString().startsWith("https://twitter.com/intent/tweet?text=" + text));
		// The WhatsApp URL is compared whole, with the text appended as it is.
		assertEquals("https://api.whatsapp.com/send?text=" + text, click(dialog, R.id.whatsapp).getDataString());
	}

	@Test
	public void leaveReviewStoresTheReviewStateAndOpensTheStorePage() {
		// puzzleComplete starts at 7 so that the reset to 0 can be seen.
		host.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("puzzleComplete", 7).commit();
		ShareInviteDialog dialog = likeDialog();
		Intent store = click(dialog, R.id.leave_review);

		assertEquals(Uri.parse("market://details?id=word.search.puzzle.game"), store.getData());
		SharedPreferences prefs = host.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("reviewStatus", false));
		assertEquals(0, prefs.getInt("puzzleComplete", -1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facebookButtonSharesTheLinkFromTheLikeIconAndSendsAGameRequestFromTheCoinStore() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("t", "7", Long.MAX_VALUE)); // signed in: the profile is checked first
		likeDialog().findViewById(R.id.fb).performClick();
		ShadowLooper.idleMainLooper();
		// ShareDialog.lastShown keeps the content of the last share, so the link and the quote can
		// be read back.
		assertEquals(Uri.parse(LINK), ShareDialog.lastShown.getContentUrl());
		// The quote is the text without its newline and link.
		assertEquals(host.getString(R.string.invitation_txt_with_link) + " \uD83D\uDE0A", ShareDialog.lastShown.getQuote());

		AccessToken.setCurrentAccessToken(null); // signed out: sign-in comes first
		new CoinRewardDialog(host).findViewById(R.id.rl_invite).performClick();
		ShareInviteDialog invite = (ShareInviteDialog) ShadowDialog.getLatestDialog();
		// From the invite row, the claim and review rows are hidden.
		assertEquals(View.GONE, invite.findViewById(R.id.claim_layout).getVisibility());
		assertEquals(View.GONE, invite.findViewById(R.id.leave_review).getVisibility());
		invite.findViewById(R.id.fb).performClick();
		ShadowLooper.idleMainLooper();
		// The game request was shown and a token now exists, so sign-in ran before the request.
		assertTrue(GameRequestDialog.lastShown != null && AccessToken.getCurrentAccessToken() != null);
	}
}
