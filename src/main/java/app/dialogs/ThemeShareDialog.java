/*
 * Shows a share dialog for a user-created puzzle theme, with buttons for Facebook, Google+,
 * Twitter, WhatsApp, email and the system share sheet, plus a store-review action. The constructor
 * does the setup: it requests an invite link from InviteSharer, inflates and sizes the views,
 * routes every button to onClick, shows itself and starts a short timer that makes the share
 * buttons glow one after another. The link arrives later through a callback and is stored in
 * shareLink. Every share path except Facebook reads that field, and until it is set those buttons
 * neither log nor share. onClick dispatches by view id to the share helpers, which build the
 * message body and hand it to an outside app through an Intent.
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
import prefs.Prefs;
import app.facebook.FacebookManager;
import social.GooglePlusShare;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class ThemeShareDialog extends Dialog  implements View.OnClickListener
{
    /**
     * The same object as context, cast to GameActivity, which supplies resources, scaling helpers,
     * fonts, sounds and startActivity for the whole dialog.
     */
    GameActivity activity=null;
    Context context;
    SharedPreferences prefs=null;
    /**
     * Written only by the InviteSharer callback. Each share path that needs it returns without
     * effect while it is still null.
     */
    String shareLink=null;
    /**
     * Static, so it is visible outside any dialog instance. shareOnFacebook sets it to true, and
     * nothing in this class sets it back to false.
     */
    public static boolean sharingOnFacebook;
    String themeId;
    String themeName;
    LinearLayout claimLayout;
    /**
     * Counts which button/glow swap the timer performs on its next tick. It starts at 1 and is
     * never reset, so the glow sequence runs once per dialog.
     */
    int animStep=1;
    View contentView=null;
    ImageView shareIcon;
    TextView shareTextView;
    TextView showYourLove;
    ImageButton closeButton;
    TextView heading;
    TextView facebookButton;
    TextView googlePlusButton;
    TextView twitterButton;
    TextView whatsappButton;
    TextView emailButton;
    TextView shareButton;
    /**
     * Each glow view is a second copy of a share button. The timer swaps a glow view and its
     * button by visibility to make that button flash.
     */
    TextView glowFacebook;
    TextView glowGooglePlus;
    TextView glowTwitter;
    TextView glowWhatsapp;
    TextView glowEmail;
    TextView glowShare;
    TextView leaveReviewButton;
    /**
     * Builds the dialog and shows it at once, so callers need not call show(). The context must be
     * a GameActivity, or the cast below throws ClassCastException. The theme's id and name both
     * go into the share texts.
     */
    public ThemeShareDialog(Context context, final String themeId, String themeName) {
        super(context);
        // Both the raw context and the cast activity are kept. The context is used for string and
        // color lookups, and the activity for everything else.
        this.context=context;
        activity=(GameActivity)context;
        this.themeId=themeId;
        this.themeName=themeName;
        // themeId must parse as an int, or this throws NumberFormatException before the dialog is
        // built. The link arrives later through the callback, so shareLink stays null until then,
        // and every share action does nothing while it is null.
        InviteSharer.shareInvite(activity,Integer.parseInt(themeId),new InviteSharer.ShareCallback() {
            @Override
            public void onLinkCreated(String shareLink) {
                ThemeShareDialog.this.shareLink=shareLink;
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView=getLayoutInflater().inflate(R.layout.share_invite_dialog, null);
        // This preferences file is used only by the leave_review case in onClick.
        prefs=activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        claimLayout = contentView.findViewById(R.id.claim_layout);
        shareIcon =contentView.findViewById(R.id.shareIcon);
        shareTextView = contentView.findViewById(R.id.shareText);
        showYourLove = contentView.findViewById(R.id.show_your_love);
        closeButton =contentView.findViewById(R.id.closeButton);
        heading = contentView.findViewById(R.id.heading);
        facebookButton = contentView.findViewById(R.id.fb);
        googlePlusButton = contentView.findViewById(R.id.gplus);
        twitterButton = contentView.findViewById(R.id.twitter);
        whatsappButton = contentView.findViewById(R.id.whatsapp);
        emailButton = contentView.findViewById(R.id.email);
        shareButton = contentView.findViewById(R.id.share);
        glowFacebook = contentView.findViewById(R.id.gfb);
        glowGooglePlus = contentView.findViewById(R.id.ggplus);
        glowTwitter = contentView.findViewById(R.id.gtwitter);
        glowWhatsapp = contentView.findViewById(R.id.gwhatsapp);
        glowEmail = contentView.findViewById(R.id.gemail);
        glowShare = contentView.findViewById(R.id.gshare);
        leaveReviewButton = contentView.findViewById(R.id.leave_review);

        //set sizes of views
        shareIcon.getLayoutParams().height= activity.scaleWidth( 50);
        shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(15));
        showYourLove.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(15));
        heading.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(13));
        facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        googlePlusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        twitterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        whatsappButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        emailButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowFacebook.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowGooglePlus.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowTwitter.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowWhatsapp.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        glowShare.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(40));
        leaveReviewButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.scaleWidthFloat(15));

        // Custom fonts are applied only when both storage and its manager exist. Otherwise the
        // typefaces from the layout stay in place.
        if(activity.storage!=null&&activity.storage.getManager()!=null){
            shareTextView.setTypeface(activity.storage.getManager().titleFont);
            showYourLove.setTypeface(activity.storage.getManager().titleFont);
            heading.setTypeface(activity.storage.getManager().titleFont);
            leaveReviewButton.setTypeface(activity.storage.getManager().titleFont);
            facebookButton.setTypeface(activity.storage.getManager().bodyFont);
            googlePlusButton.setTypeface(activity.storage.getManager().bodyFont);
            twitterButton.setTypeface(activity.storage.getManager().bodyFont);
            whatsappButton.setTypeface(activity.storage.getManager().bodyFont);
            emailButton.setTypeface(activity.storage.getManager().bodyFont);
            shareButton.setTypeface(activity.storage.getManager().bodyFont);
            glowFacebook.setTypeface(activity.storage.getManager().bodyFont);
            glowGooglePlus.setTypeface(activity.storage.getManager().bodyFont);
            glowTwitter.setTypeface(activity.storage.getManager().bodyFont);
            glowWhatsapp.setTypeface(activity.storage.getManager().bodyFont);
            glowEmail.setTypeface(activity.storage.getManager().bodyFont);
            glowShare.setTypeface(activity.storage.getManager().bodyFont);
        }

        // The claim layout and the review button start hidden. The review button still gets its
        // click listener below.
        claimLayout.setVisibility(View.GONE);
        leaveReviewButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        leaveReviewButton.setOnClickListener(this);
        if(GameConfig.StoreType.AMAZON.name().equalsIgnoreCase("google")) {
            whatsappButton.setVisibility(View.GONE);
            googlePlusButton.setVisibility(View.GONE);
        }
        shareTextView.setText(R.string.congratulation);
        // The puzzle_is_ready string is formatted with the theme id, not the theme name.
        showYourLove.setText(context.getResources().getString(R.string.puzzle_is_ready,themeId));
        heading.setText(R.string.user_theme_share_message);
        // The content view is set before the window is styled and shown below.
        setContentView(contentView);

        // The window is styled and shown only while the activity is still alive. this.show() runs
        // the overridden show() at the end of this class.
        if (!activity.isFinishing()) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // The params object is the window's own attributes. It is changed in place to anchor
            // the dialog at the top center, offset down by scaleHeight(20) and given a width of
            // scaleWidth(280).
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = activity.scaleHeight(20);
            params.width=activity.scaleWidth(280);
            this.show();
        }


        // A 2000 ms countdown with a 200 ms interval gives at most about ten ticks. Each tick
        // advances one animation step, so the eight steps fit inside it and any later ticks match
        // no case.
        final CountDownTimer timer=new CountDownTimer(2000, 200)
        {
            @Override
            public void onTick(long l)
            {
                // Each step restores the button that glowed on the previous tick and makes the
                // next one glow. For example, step 2 shows Facebook again and swaps Twitter for
                // its glow copy. The order is Facebook, Twitter, Email, Share, then Google+ and
                // WhatsApp.
                switch (animStep){
                    case 1:
                        facebookButton.setVisibility(View.GONE);
                        glowFacebook.setVisibility(View.VISIBLE);
                        animStep++;
                        break;
                    case 2:
                        glowFacebook.setVisibility(View.GONE);
                        facebookButton.setVisibility(View.VISIBLE);
                        twitterButton.setVisibility(View.GONE);
                        glowTwitter.setVisibility(View.VISIBLE);
                        animStep++;
                        break;
                    case 3:
                        glowTwitter.setVisibility(View.GONE);
                        twitterButton.setVisibility(View.VISIBLE);
                        emailButton.setVisibility(View.GONE);
                        glowEmail.setVisibility(View.VISIBLE);
                        animStep++;
                        break;
                    case 4:
                        glowEmail.setVisibility(View.GONE);
                        emailButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.GONE);
                        glowShare.setVisibility(View.VISIBLE);
                        animStep++;
                        break;
                    case 5:
                        glowShare.setVisibility(View.GONE);
                        shareButton.setVisibility(View.VISIBLE);
                        // GOOGLE.name() is "GOOGLE", which equals "google" ignoring case, so this
                        // branch swaps Google+ for its glow copy.
                        if(GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google")) {
                            googlePlusButton.setVisibility(View.GONE);
                            glowGooglePlus.setVisibility(View.VISIBLE);
                        }else if(GameConfig.StoreType.AMAZON.name().equalsIgnoreCase("google") ){
                            claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                            claimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient));
                        }
                        animStep++;
                        break;
                    case 6:
                        // On the same Google branch, this step restores Google+ and moves the glow
                        // to WhatsApp.
                        if(GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google") ) {
                            glowGooglePlus.setVisibility(View.GONE);
                            googlePlusButton.setVisibility(View.VISIBLE);
                            whatsappButton.setVisibility(View.GONE);
                            glowWhatsapp.setVisibility(View.VISIBLE);
                        }else if(GameConfig.StoreType.AMAZON.name().equalsIgnoreCase("google") ){
                            claimLayout.setBackground(null);
                            claimLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.board_black_word_color));
                        }
                        animStep++;
                        break;
                    case 7:
                        // animStep advances only inside this check. If the check failed, the timer
                        // would stay on step 7 for the rest of its ticks.
                        if(GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google") ) {
                            glowWhatsapp.setVisibility(View.GONE);
                            whatsappButton.setVisibility(View.VISIBLE);
                            // After WhatsApp is restored, the claim layout flashes: its color is
                            // cleared to transparent and a gradient drawable is set as its
                            // background.
                            claimLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                            claimLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient));
                            animStep++;
                        }
                        break;
                    case 8:
                        if(GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google") ) {
                            // Ends the flash. The background drawable is removed first so the
                            // solid board color shows through.
                            claimLayout.setBackground(null);
                            claimLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.board_black_word_color));
                            animStep++;
                        }
                        break;
                }
            }

            @Override
            public void onFinish()
            {

            }
        };

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
               timer.start();
            }
        }).start();
    }

    /**
     * Returns false only when no app can handle the intent. Any other exception from startActivity
     * still propagates to the caller.
     */
    private boolean tryStartActivity(Intent intent)
    {
        try
        {
            activity.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    /**
     * The parameter shadows the field. The R.id.share case already checks for null before calling,
     * and this method checks again.
     */
    private void shareByIntent(String shareLink)
    {
        if(shareLink!=null)
        {
            GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Share");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.user_theme_share_subject));
            // Share body layout: first text with the theme's id and name, a blank line, the link, a blank
            // line, then the closing text. The email, WhatsApp and Google+ paths build the same
            // body.
            String body1 = activity.getResources().getString(R.string.user_theme_share_body_1, themeId, themeName);
            String body = body1 +"\n\n"+shareLink +"\n\n"+ activity.getResources().getString(R.string.user_theme_share_body_3);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            // The intent is wrapped in a chooser, so the user always picks the target app instead
            // of a default being used.
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * For the Google store, it tries the market: scheme first, then the Play website, and shows a
     * toast only if both fail to start. The Amazon branch makes a single attempt with its web
     * link.
     */
    private void openStore() {
        final String appName = "word.search.puzzle.game";
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);

        if (GameConfig.StoreType.GOOGLE.name().equalsIgnoreCase("google"))
        {
            rateIntent.setData(Uri.parse("market://details?id=" + appName));
            if (!tryStartActivity(rateIntent))
            {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+appName));// otherwise fall back to the store website
                if (!tryStartActivity(rateIntent))
                {
                    Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (GameConfig.StoreType.AMAZON.name().equalsIgnoreCase("google"))
        {
            rateIntent.setData(Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + appName));
            if (!tryStartActivity(rateIntent))
            {
                Toast.makeText(activity, "Could not open Amazon app store.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any exception thrown while building the text or calling GooglePlusShare is caught and
     * ignored, so a failure here leaves no trace.
     */
    private void shareOnGooglePlus()
    {
        try
        {
            if(shareLink!=null)
            {
                GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Google");
                String body1 = activity.getResources().getString(R.string.user_theme_share_body_1, themeId, themeName);
                String body = body1 +"\n\n"+shareLink +"\n\n"+ activity.getResources().getString(R.string.user_theme_share_body_3);
                GooglePlusShare.share(activity,shareLink,body);
            }
        }catch (Exception e){

        }
    }

    /**
     * Unlike the other share paths, this one does not need shareLink, so it logs the event and
     * sets sharingOnFacebook even before a link exists.
     */
    private void shareOnFacebook()
    {
        GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Facebook");
        sharingOnFacebook=true;
        // If the user is already logged in, the invite is shared right away with a loading
        // indicator. Otherwise a login flow runs first, and the share follows only if that login
        // succeeds.
        if(FacebookManager.getInstance(activity).isLoggedIn())
        {
            FacebookManager.getInstance(activity).setShowLoading(true);
            FacebookManager.getInstance(activity).shareInvite();
        }
        else
        {
            FacebookManager.getInstance(activity).setShowLoading(false);
            // The listener is registered before fetchProfileAndConnect starts the login. On a
            // failed login it does nothing, so no share is attempted.
            FacebookManager.getInstance(activity).setLoginListener(new FacebookManager.LoginListener()
            {
                @Override
                public void onLoginResult(boolean success)
                {
                    if(success)
                    {
                        // Records the successful Facebook connection in preferences before the
                        // share is attempted.
                        Prefs.putBoolean(activity,"is_facebook_connected",success);
                        // The Thread object is used here only as a Runnable. It is never started,
                        // so its run() executes on the UI thread through runOnUiThread.
                        activity.runOnUiThread(new Thread()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    FacebookManager.getInstance(activity).shareInvite();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            FacebookManager.getInstance(activity).fetchProfileAndConnect();
        }
    }

    private void shareOnTwitter()
    {
        try
        {
            if(shareLink!=null)
            {
                GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Twitter");
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                // The same share link is passed as both the tweet text and the url parameter of
                // the web intent.
                twitterIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text="+shareLink+"&url="+shareLink));
                activity.startActivity(twitterIntent);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    /**
     * setPackage limits the send to WhatsApp. If WhatsApp is not installed, startActivity throws
     * ActivityNotFoundException, which is caught and printed below.
     */
    public void shareOnWhatsapp()
    {
        try
        {
            if(shareLink!=null)
            {
                GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Whatsapp");
                String body1 = activity.getResources().getString(R.string.user_theme_share_body_1, themeId, themeName);
                String body = body1 +"\n\n"+shareLink +"\n\n"+ activity.getResources().getString(R.string.user_theme_share_body_3);
                Intent sendingIntent = new Intent(Intent.ACTION_SEND);
                sendingIntent.setType("text/plain");
                sendingIntent.setPackage("com.whatsapp");
                sendingIntent.putExtra(Intent.EXTRA_TEXT, body);
                activity.startActivity(sendingIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every case plays the click sound before doing its work. Clicks on views without a
        // matching id fall through and do nothing.
        switch (v.getId()){
            case R.id.closeButton:
                activity.soundManager.play(GameConfig.clickSound);
                // Checking isShowing avoids dismissing a dialog that was never shown, which can
                // happen when the activity was finishing during construction.
                if(isShowing()) {
                    dismiss();
                }
                break;
            case R.id.fb:
                activity.soundManager.play(GameConfig.clickSound);
                shareOnFacebook();
                break;
            case R.id.gplus:
                activity.soundManager.play(GameConfig.clickSound);
                shareOnGooglePlus();
                break;
            case R.id.twitter:
                activity.soundManager.play(GameConfig.clickSound);
                shareOnTwitter();
                break;
            case R.id.whatsapp:
                activity.soundManager.play(GameConfig.clickSound);
                shareOnWhatsapp();
                break;
            case R.id.email:
                activity.soundManager.play(GameConfig.clickSound);
                if(shareLink!=null){
                    GameActivity.logEvent("User_Own_Theme_List", "User_Theme_Invitation_Initiated_Email");
                    // ACTION_SENDTO with a bare mailto: URI matches only email apps. The subject
                    // and body travel as extras.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.user_theme_share_subject));
                    String body1 = activity.getResources().getString(R.string.user_theme_share_body_1, themeId, themeName);
                    String body = body1 +"\n\n"+shareLink +"\n\n"+ activity.getResources().getString(R.string.user_theme_share_body_3);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    activity.startActivity(Intent.createChooser(emailIntent,"Send email..."));
                }
                break;
            case R.id.share:
                activity.soundManager.play(GameConfig.clickSound);
                if(shareLink!=null){
                    shareByIntent(shareLink);
                }
                break;
            case R.id.leave_review:
                activity.soundManager.play(GameConfig.clickSound);
                // Marks the review as done and resets the completed-puzzle count to 0. apply()
                // writes these asynchronously, before the dialog closes and the store opens.
                SharedPreferences.Editor editor = prefs.edit();
                GameActivity.logEvent("Puzzle_Board_Screen", "Invitation_Initiated_Leave_Review");
                editor.putBoolean("reviewStatus", true);
                editor.putInt("puzzleComplete", 0);
                editor.apply();
                dismiss();
                // openStore starts its intents through the activity, so it still works after this
                // dialog has been dismissed.
                openStore();
                break;
        }
    }

    @Override
    public void show()
    {
        try
        {
            // The window is shown while it is not focusable. The decor view's system UI flags are
            // set to GameConfig.buildFlags, and only then is the flag cleared so the dialog can
            // receive input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
