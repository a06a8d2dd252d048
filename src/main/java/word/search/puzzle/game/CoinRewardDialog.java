/*
 * A coin shop dialog shown over a GameActivity. The constructor inflates and styles the layout,
 * pins the window near the top of the screen, starts loading a rewarded video and starts the
 * free-claim countdown. Every tap goes to onClick, which does one of four things: grants free
 * coins at most once per 30 minutes, plays a ready video, opens an invite dialog, or passes a pack
 * size to the purchase manager. The free-claim time is stored in Prefs under
 * "last_date_of_claim_coins". The coin total is the activity's hint count, and claimLocked with
 * claimTimer is the state that startClaimTimer and onClick share to gate the claim button.
 */
package word.search.puzzle.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import ads.RewardedAd;
import app.common.GameConfig;
import app.dialogs.ShareInviteDialog;
import prefs.Prefs;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import word.search.puzzle.support.ApplicationStorage;

public class CoinRewardDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Static flag that buyCoins sets to true before a purchase starts; this class never sets it
     * back to false.
     */
    public static boolean rewardGranted = false;
    ImageView dollarImage, gdollarImage;
    /**
     * These amounts only feed the label text; the claim button actually grants
     * GameConfig.coinStep, not freeBonusCoins.
     */
    int freeBonusCoins = 100;
    int watchVideoCoins = 300;
    int inviteCoins = 500;
    int extraCoins = 10000;
    /**
     * Stays null until startClaimTimer has to lock the button; cancelTimer checks for null before
     * cancelling.
     */
    CountDownTimer claimTimer = null;
    Button claimButton = null;
    /**
     * True while a countdown runs; onClick reads it to choose between granting coins and showing
     * "Timer Running".
     */
    boolean claimLocked = false;
    GameActivity activity;
    RelativeLayout playVideoButton;
    ProgressBar progressBar;
    ImageView playIcon;
    RelativeLayout extraLayout;
    TextView availCoinsView = null;
    View rootView = null;

    public CoinRewardDialog(GameActivity context) {
        super(context);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = getLayoutInflater().inflate(R.layout.cart_activity_dialog, null);
        dollarImage = rootView.findViewById(R.id.dollarImg);
        gdollarImage = rootView.findViewById(R.id.gdollarImg);
        TextView freeBonus = rootView.findViewById(R.id.free_bonus);
        TextView inviteFriendsText = rootView.findViewById(R.id.invite_friends_text);
        TextView watchVideo = rootView.findViewById(R.id.watch_video);
        TextView inviteButton = rootView.findViewById(R.id.invite_button);
        TextView buy_coin_slab_01 = rootView.findViewById(R.id.buy_coin_slab_01);
        TextView buy_coin_slab_01_1 = rootView.findViewById(R.id.buy_coin_slab_01_1);
        TextView buy_coin_slab_01_2 = rootView.findViewById(R.id.buy_coin_slab_01_2);
        TextView availCoinsText = rootView.findViewById(R.id.availCoinsText);
        availCoinsView = rootView.findViewById(R.id.availCoins);
        TextView buyCoinsText = rootView.findViewById(R.id.buy_coins_text);
        TextView headingView = rootView.findViewById(R.id.heading);
        claimButton = rootView.findViewById(R.id.claim);
        playVideoButton = rootView.findViewById(R.id.play_video_button);
        playIcon = rootView.findViewById(R.id.ivPlay);
        progressBar = rootView.findViewById(R.id.progressDialog);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
        extraLayout = rootView.findViewById(R.id.linLayout02);
        // Without Wi-Fi or mobile data the linLayout02 section is set to GONE, so it takes no
        // space instead of only being hidden.
        if (!activity.hasWifiOrMobile()) {
            extraLayout.setVisibility(View.GONE);
        }
        ImageButton closeButton = rootView.findViewById(R.id.closeButton);
        RelativeLayout rlInvite = rootView.findViewById(R.id.rl_invite);
        LinearLayout smallPackLayout = rootView.findViewById(R.id.claim_layout);
        LinearLayout mediumPackLayout = rootView.findViewById(R.id.claim_layout_1);
        LinearLayout largePackLayout = rootView.findViewById(R.id.claim_layout_2);
        // Sizes are in raw pixels from scaleWidthFloat, so the text scales with screen width
        // rather than the user's font setting.
        freeBonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        watchVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        inviteFriendsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        claimButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        availCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        availCoinsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        buyCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        buy_coin_slab_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        buy_coin_slab_01_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        buy_coin_slab_01_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        headingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleWidthFloat(13));
        ApplicationStorage storage = activity.storage;
        // The shared dialog typeface is used only when storage and its manager both exist;
        // otherwise the views keep the layout's default font.
        if (storage != null && storage.getManager() != null) {
            freeBonus.setTypeface(activity.storage.getManager().dialogTypeface);
            watchVideo.setTypeface(activity.storage.getManager().dialogTypeface);
            inviteButton.setTypeface(activity.storage.getManager().dialogTypeface);
            claimButton.setTypeface(activity.storage.getManager().dialogTypeface);
            availCoinsText.setTypeface(activity.storage.getManager().dialogTypeface);
            inviteFriendsText.setTypeface(activity.storage.getManager().dialogTypeface);
            availCoinsView.setTypeface(activity.storage.getManager().dialogTypeface);
            buyCoinsText.setTypeface(activity.storage.getManager().dialogTypeface);
            buy_coin_slab_01.setTypeface(activity.storage.getManager().dialogTypeface);
            buy_coin_slab_01_1.setTypeface(activity.storage.getManager().dialogTypeface);
            buy_coin_slab_01_2.setTypeface(activity.storage.getManager().dialogTypeface);
            headingView.setTypeface(activity.storage.getManager().dialogTypeface);
        }
        // Each label is the localized title, a newline, then the amount formatted with the default
        // locale's grouping, e.g. 5000 shows as "5,000" in English.
        freeBonus.setText(activity.getResources().getString(R.string.free_bonus) + "\n" + NumberFormat.getNumberInstance(Locale.getDefault()).format(freeBonusCoins) + " " + activity.getResources().getString(R.string.coins));
        watchVideo.setText(activity.getResources().getString(R.string.watch_video) + "\n" + NumberFormat.getNumberInstance(Locale.getDefault()).format(watchVideoCoins) + " " + activity.getResources().getString(R.string.coins));
        inviteFriendsText.setText(activity.getResources().getString(R.string.invite_friends) + "\n" + NumberFormat.getNumberInstance(Locale.getDefault()).format(inviteCoins) + " " + activity.getResources().getString(R.string.coins));
        // These hard-coded pack sizes must match the amounts that onClick passes to buyCoins for
        // the matching layout.
        buy_coin_slab_01.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(5000) + " " + activity.getResources().getString(R.string.coins));
        buy_coin_slab_01_1.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(10000) + " " + activity.getResources().getString(R.string.coins));
        buy_coin_slab_01_2.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(100000) + " " + activity.getResources().getString(R.string.coins));
        closeButton.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        setContentView(rootView);

        // The label is singular when the balance is exactly 1 and plural otherwise; both branches
        // refresh the shown number.
        if (activity.getHintCount() == 1) {
            availCoinsText.setText(context.getResources().getString(R.string.my_coin));
            updateCoinCount();
        } else {
            availCoinsText.setText(context.getResources().getString(R.string.my_coins));
            updateCoinCount();
        }
        // Showing a dialog for a finishing activity can throw, so the layout params and show() are
        // skipped in that case. The params remove the dim, anchor the dialog top-center 20 scaled
        // pixels down, and set its width to 280 scaled pixels.
        if (!activity.isFinishing()) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.dimAmount = 0.0f;
            wlp.gravity = Gravity.TOP | Gravity.CENTER;
            wlp.y = activity.scaleHeight(20);
            wlp.width = activity.scaleWidth(280);
            show();
        }
        // The heading is two icon phrases, each followed by ", ", and then the unlock text.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The key word is appended to the text so buildIconText can find it and draw the icon over
        // it in place of the word.
        ssb.append(buildIconText(context, R.drawable.ic_flame_16bit, context.getResources().getString(R.string.coins_take_hints) + " flame", activity.scaleHeight(13), "flame"));
        ssb.append(buildIconText(context, R.drawable.ic_dollar_16bit, context.getResources().getString(R.string.access_premium) + " dollar", activity.scaleHeight(12), "dollar"));
        ssb.append(context.getResources().getString(R.string.unlock_pro));
        headingView.setText(ssb);
        // The result may come back on another thread, so the views change through runOnUiThread.
        // The play icon appears only when the load succeeded and the unit id matches this dialog's
        // unit, ignoring case; otherwise the spinner shows.
        RewardedAd.loadRewardedAd(activity.getResources().getString(R.string.reward_ad_unit_id), activity, new RewardedAd.RewardLoadCallback() {
            @Override
            public void onRewardLoaded(final String unitId, final boolean loaded) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded && activity.getResources().getString(R.string.reward_ad_unit_id).equalsIgnoreCase(unitId)) {
                            progressBar.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Handles an ad that is already ready when the dialog opens, so the play icon shows
        // without waiting for the load callback.
        if (RewardedAd.isReady(activity.getResources().getString(R.string.reward_ad_unit_id))) {
            progressBar.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        }
        playVideoButton.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        rlInvite.setOnClickListener(this);
        smallPackLayout.setOnClickListener(this);
        mediumPackLayout.setOnClickListener(this);
        largePackLayout.setOnClickListener(this);
        claimButton.setOnClickListener(this);
        // Sets the claim button's starting text and lock state; the cancel listener then stops any
        // countdown when the dialog is cancelled.
        startClaimTimer();
        setOnCancelListener(this);
    }

    /**
     * Icon width keeps the drawable's aspect ratio at the given height using integer math, e.g. a
     * 32x16 icon at size 13 gets 32*13/16 = 26 wide. The image span covers from the first
     * occurrence of ssbKey to the end of the text. Any exception is logged and null is returned.
     */
    private SpannableStringBuilder buildIconText(Context context, int iconResId, String text, int size, String ssbKey) {
        SpannableStringBuilder ssb = null;
        try {
            Drawable drawable = ContextCompat.getDrawable(context, iconResId);
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * size / drawable.getIntrinsicHeight()), size);
            ssb = new SpannableStringBuilder(text + " ");
            ssb.setSpan(new ImageSpan(drawable), text.indexOf(ssbKey), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(", ");
        } catch (Exception e) {
            GameActivity.logException(e);
        }
        return ssb;
    }

    /**
     * Does nothing if no countdown was ever started.
     */
    private void cancelTimer() {
        if (claimTimer != null)
            claimTimer.cancel();
    }

    // Free coins can be claimed once every 30 minutes
    private void startClaimTimer() {
        // The stored time defaults to 0, so on the first run elapsed is huge and the button
        // unlocks at once.
        long elapsed = System.currentTimeMillis() - Prefs.getLong(activity, "last_date_of_claim_coins", 0L);
        // 1800000 ms is 30 minutes; exactly 30 minutes still counts as locked because the test is
        // strictly greater.
        if (elapsed > 1800000L) {
            claimButton.setText(activity.getResources().getString(R.string.claim));
            claimLocked = false;
        } else {
            claimLocked = true;
            // Counts down only the time left, ticking each second, e.g. a claim 10 minutes ago
            // gives elapsed 600000 and a 1200000 ms countdown.
            claimTimer = new CountDownTimer(1800000L - elapsed, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Formats as hours, minutes mod 60 and seconds mod 60, e.g. 1234567 ms is 1234
                    // s, shown as "00:20:34".
                    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    claimButton.setText(hms);
                }

                // Unlocks the button when the countdown ends while the dialog still holds the
                // timer.
                public void onFinish() {
                    claimButton.setText(activity.getResources().getString(R.string.claim));
                    claimLocked = false;
                }
            }.start();
        }
    }

    private void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only starts the purchase through the purchase manager; crediting the coins happens outside
     * this dialog.
     */
    public void buyCoins(int coins) {
        rewardGranted = true;
        activity.storage.getPurchaseManager().purchaseCoins(coins, activity);
    }

    /**
     * Bounces the dollar image and plays the hint sound; the animation listener methods are empty.
     */
    public void playClaimAnimation() {
        Animation anim = activity.createBounceAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dollarImage.startAnimation(anim);
        activity.soundManager.playSound(GameConfig.hintSound);
    }

    /**
     * Refreshes the balance first so the snackbar and the number agree. The amount is shown raw,
     * e.g. 100 gives "You got 100 coins!" in English.
     */
    public void showRewardMessage(int amount) {
        updateCoinCount();
        String message = activity.getResources().getString(R.string.you_got) + " " + amount + " " + activity.getResources().getString(R.string.coins).toLowerCase() + "!";
        showSnackbar(rootView, message);
        playClaimAnimation();
    }

    /**
     * MainActivity and BoardStoryActivity handle the coin display themselves; any other activity
     * gets this dialog's own snackbar and animation.
     */
    public void rewardCoins(int amount) {
        if (activity instanceof MainActivity)
            ((MainActivity) activity).updateHintProgress(amount);
        else if (activity instanceof BoardStoryActivity) {
            ((BoardStoryActivity) activity).updateCoinDialogs(amount);
        } else {
            showRewardMessage(amount);
        }
    }

    /**
     * Runs through runOnUiThread so it can be called from any thread; the balance is formatted
     * with the default locale's grouping.
     */
    public void updateCoinCount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (availCoinsView != null)
                    availCoinsView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(activity.getHintCount()));
            }
        });
    }

    /**
     * Runs on back press or an outside tap; it stops the countdown so it no longer writes to the
     * button after the dialog is gone.
     */
    public void onCancel(DialogInterface dialog) {
        cancelTimer();
    }

    public void onClick(View v) {
        // The click sound plays for every tap before the switch on the view id.
        activity.soundManager.playSound(GameConfig.clickSound);
        switch (v.getId()) {
            case R.id.closeButton:
                // Dismisses only if the dialog is still showing, then stops the countdown, since
                // dismiss() alone does not trigger onCancel.
                if (isShowing()) {
                    dismiss();
                    cancelTimer();
                }
                break;
            case R.id.play_video_button:
                // The rewarded flow is handed to activity.loadRewardAd only when the ad for this
                // unit is ready; otherwise the user sees a snackbar.
                if (RewardedAd.isReady(activity.getResources().getString(R.string.reward_ad_unit_id))) {
                    activity.loadRewardAd();
                } else {
                    showSnackbar(v, "Video not available");
                }
                break;
            case R.id.rl_invite:
                ShareInviteDialog shareInviteDialog = new ShareInviteDialog(activity, 1);
                if (!shareInviteDialog.isShowing()) {
                    shareInviteDialog.show();
                }
                break;
            case R.id.claim:
                // Adds coinStep to the hint count, e.g. 250 becomes 250 + coinStep, then records
                // the claim time. Restarting the timer afterwards finds elapsed near 0 and locks
                // the button for a full 30 minutes.
                if (!claimLocked) {
                    int coins = activity.getHintCount();
                    coins += GameConfig.coinStep;
                    activity.setHintCount(coins);
                    rewardCoins(GameConfig.coinStep);
                    playClaimAnimation();
                    Prefs.putLong(activity.getApplicationContext(), "last_date_of_claim_coins", System.currentTimeMillis());
                    startClaimTimer();
                } else {
                    showSnackbar(v, "Timer Running");
                }
                break;
            // Each pack layout maps to the amount shown on its label.
            case R.id.claim_layout:
                buyCoins(5000);
                break;
            case R.id.claim_layout_1:
                buyCoins(10000);
                break;
            case R.id.claim_layout_2:
                buyCoins(100000);
                break;
        }
    }

    @Override
    public void show() {
        try {
            // Apply the system UI flags before the window takes focus
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // The system UI flags are set while the window cannot take focus. Clearing
            // FLAG_NOT_FOCUSABLE afterwards lets the dialog receive focus and key input again.
            // Errors are logged instead of thrown.
            this.getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
