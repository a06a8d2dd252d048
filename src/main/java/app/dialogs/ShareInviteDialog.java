/*
 * Builds and shows a share-and-invite dialog over a GameActivity, with buttons for Facebook,
 * Google+, Twitter, WhatsApp, email, a generic chooser and a store-review link. The constructor
 * inflates the layout, sizes text from the activity's width scaling, applies fonts, and routes
 * every button to onClick. It then asks InviteSharer for a link that becomes shareText, shows
 * itself, and starts a timer that briefly swaps each button for its glow twin in turn. onClick
 * sends each tap to one helper; most share helpers do nothing while shareText is still null. The
 * variant argument hides the claim and review area and changes what the Facebook button does.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.common.GameConfig;
import app.common.InviteSharer;
import app.facebook.FacebookManager;
import social.GooglePlusShare;
import prefs.Prefs;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

/**
 * The dialog is its own click listener, so each button id handled in onClick must also be
 * registered in the constructor, or taps on it are ignored.
 */
public class ShareInviteDialog extends Dialog implements View.OnClickListener{


	/**
	 * The passed context, cast once; scaling, sounds, resources, preferences and every
	 * startActivity call go through it.
	 */
	GameActivity activity = null;
	SharedPreferences preferences = null;

	TextView shareTextView, showLoveView, headingView, leaveReviewView;
	LinearLayout claimLayout;
	ImageView shareIcon;
	ImageButton closeButton;

	TextView fbButton, gplusButton, twitterButton, whatsappButton, emailButton, shareButton;
	TextView glowFacebook, glowGooglePlus, glowTwitter, glowWhatsapp, glowEmail, glowShare;
    /**
     * Position in the onTick sequence. It starts at 1 and each case advances it, so once case 8
     * moves it to 9, later ticks match no case and change nothing.
     */
    int animationStep = 1;

	/**
	 * With zero, the claim area and review link stay and Facebook taps call postToFacebook; any
	 * other value hides both and uses shareToFacebook instead.
	 */
	int variant = 0;
	/**
	 * Static, so one value is shared by every instance and outlives the dialog; both Facebook
	 * helpers set it to true and nothing here clears it.
	 */
	public static boolean facebookShared;
	View dialogView = null;
	Context context;
	/**
	 * Null until the InviteSharer callback runs; afterwards it is the invitation string, a space,
	 * the character for code point 0x1F60A, a newline and the link.
	 */
	String shareText;

	public ShareInviteDialog(final Context context, int variant)
	{
		super(context);
		this.context = context;
		this.variant = variant;

		// Throws ClassCastException unless the context is a GameActivity, which every later step
		// needs for scaling, sounds and storage.
		activity = (GameActivity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView = this.getLayoutInflater().inflate(R.layout.share_invite_dialog, null);

		// The same preferences file that the leave-review tap later writes reviewStatus and
		// puzzleComplete into.
		preferences = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

		claimLayout = dialogView.findViewById(R.id.claim_layout);
		shareIcon = dialogView.findViewById(R.id.shareIcon);
		shareTextView = dialogView.findViewById(R.id.shareText);
		showLoveView = dialogView.findViewById(R.id.show_your_love);
		closeButton = dialogView.findViewById(R.id.closeButton);
		headingView = dialogView.findViewById(R.id.heading);

		fbButton = dialogView.findViewById(R.id.fb);
		gplusButton = dialogView.findViewById(R.id.gplus);
		twitterButton = dialogView.findViewById(R.id.twitter);
		whatsappButton = dialogView.findViewById(R.id.whatsapp);
		emailButton = dialogView.findViewById(R.id.email);
		shareButton = dialogView.findViewById(R.id.share);

		glowFacebook = dialogView.findViewById(R.id.gfb);
		glowGooglePlus = dialogView.findViewById(R.id.ggplus);
		glowTwitter = dialogView.findViewById(R.id.gtwitter);
		glowWhatsapp = dialogView.findViewById(R.id.gwhatsapp);
		glowEmail = dialogView.findViewById(R.id.gemail);
		glowShare = dialogView.findViewById(R.id.gshare);

		leaveReviewView = dialogView.findViewById(R.id.leave_review);

		// Sizes are already pixel values scaled from the screen width, so setTextSize is given
		// COMPLEX_UNIT_PX to stop Android scaling them again as sp; for example, 15 becomes
		// whatever scaleWidthFloat(15) returns, in px.
		shareIcon.getLayoutParams().height = activity.scaleWidth(50);
		shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(15));
		showLoveView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(15));
		headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
		fbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		gplusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		twitterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		whatsappButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		emailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowGooglePlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowTwitter.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowWhatsapp.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));
		glowShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(40));

		leaveReviewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(15));

		// Fonts are set only when storage and its manager exist; otherwise the layout's own
		// typefaces stay. Labels get the text font, while icon buttons and their glow copies get
		// the icon font.
		if(activity.storage != null && activity.storage.getManager() != null) {
			shareTextView.setTypeface(activity.storage.getManager().textTypeface);
			showLoveView.setTypeface(activity.storage.getManager().textTypeface);
			headingView.setTypeface(activity.storage.getManager().textTypeface);
			leaveReviewView.setTypeface(activity.storage.getManager().textTypeface);

			fbButton.setTypeface(activity.storage.getManager().iconTypeface);
			gplusButton.setTypeface(activity.storage.getManager().iconTypeface);
			twitterButton.setTypeface(activity.storage.getManager().iconTypeface);
			whatsappButton.setTypeface(activity.storage.getManager().iconTypeface);
			emailButton.setTypeface(activity.storage.getManager().iconTypeface);
			shareButton.setTypeface(activity.storage.getManager().iconTypeface);
			glowFacebook.setTypeface(activity.storage.getManager().iconTypeface);
			glowGooglePlus.setTypeface(activity.storage.getManager().iconTypeface);
			glowTwitter.setTypeface(activity.storage.getManager().iconTypeface);
			glowWhatsapp.setTypeface(activity.storage.getManager().iconTypeface);
			glowEmail.setTypeface(activity.storage.getManager().iconTypeface);
			glowShare.setTypeface(activity.storage.getManager().iconTypeface);
		}

		// Any non-zero variant removes the reward claim area and the review link, leaving only the
		// share buttons.
		if(this.variant != 0)
		{
			claimLayout.setVisibility(View.GONE);
			leaveReviewView.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(this);
		fbButton.setOnClickListener(this);
		gplusButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		leaveReviewView.setOnClickListener(this);

		// "google" is the store this build targets
		if ("google".equalsIgnoreCase(GameConfig.StoreType.AMAZON.name())){
			// Runs only when the store check matches AMAZON; WhatsApp and Google+ are then
			// removed, and the timer uses its AMAZON branches, which pulse the claim area instead
			// of those two buttons.
			whatsappButton.setVisibility(View.GONE);
			gplusButton.setVisibility(View.GONE);
		}

		shareTextView.setText(R.string.share);
		showLoveView.setText(R.string.review_prize);
		headingView.setText(R.string.share_message);

		// The content must be set before show() below, or the window would open empty.
		setContentView(dialogView);

		// shareText stays null until onLinkCreated runs, so taps before then fall through the null
		// checks in the share helpers.
		InviteSharer.shareInvite(activity, 0, new InviteSharer.ShareCallback() {
			@Override
			public void onLinkCreated(String link) {
				String invitation_txt_with_link = activity.getResources().getString(R.string.invitation_txt_with_link);
				invitation_txt_with_link += " " + activity.codePointToString(0x1F60A);
				shareText = invitation_txt_with_link + "\n" + link;
			}
		});

		// Showing a dialog for an activity that is already finishing can fail, so in that case the
		// dialog is built but never shown.
		if(!activity.isFinishing()) {
			getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

			WindowManager.LayoutParams lparams = getWindow().getAttributes();
			lparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			// Because gravity is TOP, y is a downward offset from the top edge, scaled like the
			// width.
			lparams.y = activity.scaleHeight(20);
			lparams.width = activity.scaleWidth(280);

			show();
		}

		// highlights the share buttons one after another
		final CountDownTimer timer = new CountDownTimer(2000, 200) {
			// Each tick advances one step. For example, tick 1 hides fbButton and shows
			// glowFacebook, and tick 2 restores Facebook and glows Twitter. Each step undoes the
			// previous highlight before starting the next, so only one button glows at a time.
			@Override
			public void onTick(long millis) {
				switch(animationStep) {
					case 1:
						fbButton.setVisibility(View.GONE);
						glowFacebook.setVisibility(View.VISIBLE);
						animationStep++;
						break;
					case 2:
						glowFacebook.setVisibility(View.GONE);
						fbButton.setVisibility(View.VISIBLE);
						twitterButton.setVisibility(View.GONE);
						glowTwitter.setVisibility(View.VISIBLE);
						animationStep++;
						break;
					case 3:
						glowTwitter.setVisibility(View.GONE);
						twitterButton.setVisibility(View.VISIBLE);
						emailButton.setVisibility(View.GONE);
						glowEmail.setVisibility(View.VISIBLE);
						animationStep++;
						break;
					case 4:
						glowEmail.setVisibility(View.GONE);
						emailButton.setVisibility(View.VISIBLE);
						shareButton.setVisibility(View.GONE);
						glowShare.setVisibility(View.VISIBLE);
						animationStep++;
						break;
					// From here the path splits by store: the GOOGLE branch goes on to glow
					// Google+ and WhatsApp, while the AMAZON branch flashes the claim layout
					// between the gradient and a solid colour.
					case 5:
						glowShare.setVisibility(View.GONE);
						shareButton.setVisibility(View.VISIBLE);
						if ("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())){
							gplusButton.setVisibility(View.GONE);
							glowGooglePlus.setVisibility(View.VISIBLE);
						}
						else if ("google".equalsIgnoreCase(GameConfig.StoreType.AMAZON.name())){
                            claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                            claimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient));
						}
						animationStep++;
						break;
					// The AMAZON path ends here by putting back the solid background that case 5
					// replaced.
					case 6:
						if ("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())){
							glowGooglePlus.setVisibility(View.GONE);
							gplusButton.setVisibility(View.VISIBLE);
							whatsappButton.setVisibility(View.GONE);
							glowWhatsapp.setVisibility(View.VISIBLE);
						}
						else if ("google".equalsIgnoreCase(GameConfig.StoreType.AMAZON.name())){
							claimLayout.setBackground(null);
							claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.board_black_word_color));
						}
						animationStep++;
						break;
					// If the GOOGLE check fails, animationStep is not advanced, so every later
					// tick comes back to this case and does nothing.
					case 7:
						if ("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())) {
							glowWhatsapp.setVisibility(View.GONE);
							whatsappButton.setVisibility(View.VISIBLE);
							claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
							claimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient));
							animationStep++;
						}
						break;
					case 8:
						if ("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())) {
							claimLayout.setBackground(null);
							claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.board_black_word_color));
							animationStep++;
						}
				}
			}

			@Override
			public void onFinish() {
			}
		};

		// The timer is created in the constructor but started from a separate thread; the ticks
		// update the views built above.
		final Thread timerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				timer.start();
			}
		});
		timerThread.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The window is made unfocusable while it is shown so GameConfig.buildFlags can be applied to
	 * the decor view before it takes key focus; clearing the flag afterwards gives focus back. Any
	 * exception is logged instead of thrown.
	 */
	@Override
	public void show()
	{
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();
            getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            GameActivity.logException(e);
        }

	}

	@Override
	public void onClick(View v) {
		// Every case plays the click sound first and then runs that button's action.
		switch(v.getId()) {
			case R.id.closeButton:
				activity.soundManager.play(GameConfig.clickSound);
				if(isShowing())
					dismiss();
				break;
			// Stores reviewStatus as true and resets puzzleComplete to 0 with apply(), which
			// writes asynchronously. The dialog is then dismissed before the store opens.
			case R.id.leave_review:
				activity.soundManager.play(GameConfig.clickSound);
				SharedPreferences.Editor editor = preferences.edit();
				GameActivity.logEvent("Puzzle_Board_Screen", "Invitation_Initiated_Leave_Review");
				editor.putBoolean("reviewStatus", true);
				editor.putInt("puzzleComplete", 0);
				editor.apply();

				dismiss();
				openAppStore();

				break;
			case R.id.share:
				activity.soundManager.play(GameConfig.clickSound);
				shareViaChooser(shareText);
			break;
			case R.id.fb:
				activity.soundManager.play(GameConfig.clickSound);
				// Variant 0 uses the fetch-profile or share-invite path; any other value sends a
				// game request.
				if(variant != 0)
					shareToFacebook();
				else
					postToFacebook();
			break;
			case R.id.gplus:
				activity.soundManager.play(GameConfig.clickSound);
				shareToGooglePlus();
			break;
			case R.id.whatsapp:
				activity.soundManager.play(GameConfig.clickSound);
				shareToWhatsapp();
			break;
			case R.id.twitter:
				activity.soundManager.play(GameConfig.clickSound);
				shareToTwitter();
			break;
			// ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the subject
			// comes from resources and the body is shareText.
			case R.id.email:
				activity.soundManager.play(GameConfig.clickSound);
				GameActivity.logEvent("Friends", "Invitation_Initiated_Email");
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
		}
	}

	/**
	 * Returns false only when no activity can handle the intent; other exceptions still propagate
	 * to the caller.
	 */
	private boolean startIfResolvable(final Intent intent) {
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Does nothing until the invite link has arrived; otherwise it offers a plain-text send
	 * through the system chooser, with the subject and the invite text.
	 */
	private void shareViaChooser(String shareText) {
		if(shareText != null) {
			GameActivity.logEvent("Friends", "Invitation_Initiated_Share");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_subject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
		}
	}

	/**
	 * On the GOOGLE path, the market: URI is tried first, then the web page, and a toast appears
	 * only if both fail. On the AMAZON path, there is one web URL and a toast if it fails.
	 */
	private void openAppStore() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		// Try Google play
		if("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())) {
			goToMarket.setData(Uri.parse("market://details?id=word.search.puzzle.game"));
			if (!startIfResolvable(goToMarket)) {
				// Market (Google play) app seems not installed, let's try to open a webbrowser
				goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=word.search.puzzle.game"));
				if (!startIfResolvable(goToMarket)) {
					// Well if this also fails, we have run out of options, inform the user.
					Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
				}
			}
		}
			 else if("google".equalsIgnoreCase(GameConfig.StoreType.AMAZON.name())){
			 goToMarket.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=word.search.puzzle.game"));
			 if (!startIfResolvable(goToMarket)){
				 // The app seems not installed, inform the user.
				 Toast.makeText(activity, "Could not open Amazon app store.", Toast.LENGTH_SHORT).show();
			 }
		 }
	}


	/**
	 * Also resets GameConfig.tutorialShown to false. A logged-in user gets a game request right
	 * away with loading shown; otherwise the same request follows a successful login.
	 */
	private void shareToFacebook() {
		facebookShared = true;
		GameActivity.logEvent("Friends", "Invitation_Initiated_Facebook");
		GameConfig.tutorialShown = false;
		if (FacebookManager.getInstance(activity).isLoggedIn()) {
			FacebookManager.getInstance(activity).setShowLoading(true);
			FacebookManager.getInstance(activity).sendGameRequest(activity);;
		} else {
			FacebookManager.getInstance(activity).setShowLoading(false);
			// The listener is registered before login() so the login result reaches it. A failed
			// login stores nothing and sends nothing.
			FacebookManager.getInstance(activity).setLoginListener(new FacebookManager.LoginListener() {
				@Override
				public void onLoginResult(boolean isLoggedIn) {
					if (isLoggedIn){
						Prefs.putBoolean(activity, "is_facebook_connected", isLoggedIn);
						activity.runOnUiThread(new Thread() {
							@Override
							public void run() {
								try {
									FacebookManager.getInstance(activity).sendGameRequest(activity);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
			FacebookManager.getInstance(activity).login();
		}
	}

	/**
	 * A logged-in user goes through fetchProfileAndConnect, while a user who logs in here goes
	 * through shareInvite instead, so the two starting states follow different FacebookManager
	 * calls.
	 */
	private void postToFacebook() {
		GameActivity.logEvent("Friends", "Invitation_Initiated_Facebook");
		facebookShared = true;
		if (FacebookManager.getInstance(activity).isLoggedIn()) {
			FacebookManager.getInstance(activity).setShowLoading(true);
			FacebookManager.getInstance(activity).fetchProfileAndConnect();
		} else {
			FacebookManager.getInstance(activity).setShowLoading(false);
			FacebookManager.getInstance(activity).setLoginListener(new FacebookManager.LoginListener() {
				@Override
				public void onLoginResult(boolean isLoggedIn) {
					if (isLoggedIn){
						Prefs.putBoolean(activity, "is_facebook_connected", isLoggedIn);
						activity.runOnUiThread(new Thread() {
							@Override
							public void run() {
								try {
									FacebookManager.getInstance(activity).shareInvite();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});
			FacebookManager.getInstance(activity).login();
		}
	}

	/**
	 * Passes shareText as both arguments. Any exception is swallowed, so a failure leaves the
	 * dialog unchanged and logs nothing.
	 */
	private void shareToGooglePlus() {
		try {
			if (shareText != null) {
				GameActivity.logEvent("Friends", "Invitation_Initiated_Google");
				GooglePlusShare.share(activity, shareText, shareText);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The tweet text and url parameters both carry the full shareText, appended to the URL as it
	 * is. If no app or browser can handle the intent, the exception is swallowed.
	 */
	private void shareToTwitter() {
		try {
			if (shareText != null) {
				GameActivity.logEvent("Friends", "Invitation_Initiated_Twitter");
                String uriString = "https://twitter.com/intent/tweet?text=" + shareText + "&url=" + shareText;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uriString));
                activity.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Opens the WhatsApp send URL with shareText as the prefilled message. Failures, including no
	 * handler for the URL, are printed rather than thrown.
	 */
	public void shareToWhatsapp() {
		try {
			// shareText already starts with the invitation string.
			if (shareText != null) {
				GameActivity.logEvent("Friends", "Invitation_Initiated_Whatsapp");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String uriString = "https://api.whatsapp.com/send?text=" + shareText;
				intent.setData(Uri.parse(uriString));
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
