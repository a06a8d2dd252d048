/*
 * Settings screen for a word search game. It binds rows and switches for sound, music, display,
 * timer, notification, orientation and language, shows the stored values, and writes changes back
 * through soundManager. A tap on a row flips a cached boolean and sets its switch. The switch's
 * checked-change callback then logs and persists the value, and the loadingSettings flag silences
 * that callback while onResume or init reload stored state. Turning notifications off, or turning
 * the disable-timer switch on, is confirmed in a dialog whose other path resets the switch. Other
 * rows open dialogs or services: a language change and progress recalculation both restart the
 * app, the news row toggles an in-page WebView, and leaderboard or achievement requests are kept
 * in pending flags for openGameServices.
 */
package word.search.puzzle.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import achievements.AchievementManager;
import ads.BannerAd;
import ads.GdprManager;
import ads.InterstitialAd;
import app.common.GameConfig;
import app.dialogs.CommonAlertDialog;
import app.dialogs.ContactUsDialog;
import app.dialogs.EarnCoinsDialog;
import app.facebook.FacebookManager;
import prefs.Prefs;
import settings.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity also serves as the checked-change listener for every switch. Its
 * setOnClickListener(this) calls only compile because GameActivity also supplies a View click
 * listener, so switch toggles and row taps both arrive at this one instance.
 */
public class SettingsActivity extends GameActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Row containers. Most are registered in onCreate with this activity as click listener, so a
     * tap anywhere on the row reaches onClick and is dispatched by view id.
     */
    private RelativeLayout headingLayout = null;
    private RelativeLayout soundLayout = null;
    private RelativeLayout bgSoundLayout = null;
    private RelativeLayout monochromeLayout = null;
    private RelativeLayout languageLayout = null;
    private RelativeLayout orientationLayout = null;
    private RelativeLayout userConsentLayout = null;
    private RelativeLayout faqsLayout = null;
    private RelativeLayout contactUsLayout = null;
    private RelativeLayout reCalLayout = null;
    private RelativeLayout notificationLayout = null;
    private RelativeLayout gridLinesLayout = null;
    private RelativeLayout disableTimerLayout = null;
    private RelativeLayout blackBoardLayout = null;
    private RelativeLayout tutorialLayout = null;
    private RelativeLayout adPurchaseLayout = null;
    /**
     * Filled by goBack from InterstitialAd.getInstance and set to null again in clearViews.
     */
    private InterstitialAd backNavigator;
    private ImageButton leaderboardButton;
    private ImageButton achievementButton;
    private SwitchCompat gameSoundSwitch;
    private SwitchCompat bgSoundSwitch;
    private SwitchCompat monochromeSwitch;
    private SwitchCompat disableTimerSwitch;
    private SwitchCompat gridLinesSwitch;
    private SwitchCompat notificationSwitch;
    private SwitchCompat blackBoardSwitch;
    /**
     * At most one of these two flags is set at a time, by showAchievements or showLeaderboard.
     * onClick clears both before dispatching, onActivityResult clears both for request codes 5001
     * and 33, and openGameServices reads them to replay the request.
     */
    boolean achievementPending = false;
    boolean leaderboardPending = false;
    private TextView headingText = null;
    private TextView contactUsText = null;
    private TextView faqsText = null;
    private TextView soundText = null;
    private TextView bgSoundText = null;
    private TextView monochromeText = null;
    private TextView notificationText = null;
    private TextView gridLinesText = null;
    private TextView orientationText = null;
    private TextView userConsentText = null;
    private TextView disableTimerText = null;
    private TextView orientationModeText = null;
    private TextView blackBoardText = null;
    private TextView tutorialText = null;
    private TextView adPurchaseText = null;
    private TextView adPurchaseModeText = null;
    private TextView reCalText = null;
    private TextView newsText = null;
    private View sectionDivider1 = null;
    private View sectionDivider2 = null;
    private View sectionDivider3 = null;
    private View sectionDivider4 = null;
    private View sectionDivider5 = null;
    private View sectionDivider6 = null;
    private View sectionDivider7 = null;
    private View sectionDivider8 = null;
    private View sectionDivider9 = null;
    private View sectionDivider10 = null;
    private View sectionDivider11 = null;
    /**
     * Value of the launching Intent's "data" extra, read once in onCreate.
     */
    private String intentData = null;
    /**
     * Set to true on every news tap just before it is tested, so whether the tap opens or closes
     * the news depends on newsOpen alone.
     */
    boolean newsRequested = false;
    /**
     * True while the news WebView container is shown and the settings scroll view is hidden; each
     * tap on the news row flips it.
     */
    boolean newsOpen = false;
    private RelativeLayout newsLayout;
    private ScrollView newsScrollView;
    private ProgressBar newsProgressBar;
    private WebView newsWebView;
    private LinearLayout newsItemsContainer;
    /**
     * Cached copies of each stored toggle. loadSettings fills them from soundManager, row taps
     * flip them before calling setChecked, and onCheckedChanged overwrites them with the switch's
     * new state.
     */
    private boolean gameSoundOn = false;
    private boolean bgSoundOn = false;
    private boolean monochromeOn = false;
    private boolean notificationOn = false;
    private boolean gridLinesOn = false;
    private boolean disableTimerOn = false;
    private boolean blackBoardOn = false;
    /**
     * Starts true and is cleared by onRestart, so init applies text and fonts only before the
     * first restart. onResume still reloads settings on every resume.
     */
    private boolean initPending = true;
    /**
     * True only while loadSettings runs. onCheckedChanged returns at once while it is set, so
     * programmatic setChecked calls do not log, persist or open a confirmation dialog.
     */
    private boolean loadingSettings = false;
    /**
     * Set to null inside the recalculate action.
     */
    private AlertDialog.Builder recalculateDialogBuilder = null;
    /**
     * Last language code picked in showLanguageDialog. It starts as "en" and keeps the previous
     * pick between dialog openings, because the chain of matches only overwrites it on a match.
     */
    String selectedLanguageCode = "en";
    /**
     * Null until showUnlockDialog first runs; onRewardEarned updates whichever dialog it currently
     * refers to.
     */
    public EarnCoinsDialog unlockDialog = null;
    TextView languageText;
    TextView languageMainText;
    /**
     * Name of the stored language written in that language itself, computed in loadSettings and
     * shown in the language row.
     */
    String currentLanguageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The Google services initialize event is sent before any views are bound, so the services
        // can be starting while the screen is set up.
        AchievementManager.getInstance(this).handleEvent(GameConfig.ServiceEvent.google_initialize);
        Intent intent = getIntent();
        intentData = intent.getStringExtra("data");

        headingLayout = findViewById(R.id.rlHeading);
        languageText = findViewById(R.id.tvLanguageProperty);
        languageMainText = findViewById(R.id.tvLanguagePropertyMainTxt);
        languageLayout = findViewById(R.id.rlLanguageProperty);
        headingText = findViewById(R.id.tvHeading);
        achievementButton = findViewById(R.id.ib_achievement);
        leaderboardButton = findViewById(R.id.ib_leaderboard);
        soundLayout = findViewById(R.id.rlSoundProperty);
        soundLayout.setOnClickListener(this);
        soundText = findViewById(R.id.tvSoundPropertyMainTxt);
        bgSoundLayout = findViewById(R.id.rlBGSoundProperty);
        bgSoundLayout.setOnClickListener(this);
        bgSoundText = findViewById(R.id.tvBGSoundPropertyMainTxt);
        monochromeLayout = findViewById(R.id.rlMonochromeProperty);
        monochromeLayout.setOnClickListener(this);
        monochromeText = findViewById(R.id.tvMonochromePropertyMainTxt);
        faqsLayout = findViewById(R.id.rlFaqs);
        faqsLayout.setOnClickListener(this);
        contactUsLayout = findViewById(R.id.rlContactus);
        contactUsLayout.setOnClickListener(this);
        tutorialLayout = findViewById(R.id.rlTutoroal);
        tutorialLayout.setOnClickListener(this);
        contactUsText = findViewById(R.id.tvContactus);
        tutorialText = findViewById(R.id.tvTutorial);
        faqsText = findViewById(R.id.tvFaqs);
        reCalLayout = findViewById(R.id.rlRe_cal);
        reCalLayout.setOnClickListener(this);
        reCalText = findViewById(R.id.tvRe_calMainTxt);
        notificationLayout = findViewById(R.id.rlNotificationProperty);
        notificationLayout.setOnClickListener(this);
        notificationText = findViewById(R.id.tvNotificationPropertyMainTxt);
        gridLinesLayout = findViewById(R.id.rlGridLinesProperty);
        gridLinesLayout.setOnClickListener(this);
        gridLinesText = findViewById(R.id.tvGridLinesPropertyMainTxt);
        disableTimerLayout = findViewById(R.id.rlDisableTimerProperty);
        disableTimerLayout.setOnClickListener(this);
        disableTimerText = findViewById(R.id.tvDisableTimerPropertyMainTxt);
        orientationLayout = findViewById(R.id.rlScreenOrientation);
        orientationLayout.setOnClickListener(this);
        orientationModeText = findViewById(R.id.tvOrientationModeTxt);
        orientationText = findViewById(R.id.tvScreenOrientationMainTxt);
        userConsentLayout = findViewById(R.id.rlUserConsent);
        userConsentLayout.setOnClickListener(this);
        userConsentText = findViewById(R.id.tvUserConsentMainTxt);
        blackBoardLayout = findViewById(R.id.rlBlackBoardProperty);
        blackBoardLayout.setOnClickListener(this);
        blackBoardText = findViewById(R.id.tvBlackBoardPropertyMainTxt);
        // Each switch gets both listeners. The checked-change listener persists the value. The
        // click listener only reaches onClick's default branch, which plays the click sound and
        // clears the pending leaderboard and achievement flags.
        blackBoardSwitch = findViewById(R.id.blackBoardSwitchButton);
        blackBoardSwitch.setOnCheckedChangeListener(this);
        blackBoardSwitch.setOnClickListener(this);
        gridLinesSwitch = findViewById(R.id.gridLinesSwitchButton);
        notificationSwitch = findViewById(R.id.notificationSwitchButton);
        monochromeSwitch = findViewById(R.id.monochromeSwitchButton);
        disableTimerSwitch = findViewById(R.id.disableTimerSwitchButton);
        gameSoundSwitch = findViewById(R.id.buttonSoundSwitchButton);
        bgSoundSwitch = findViewById(R.id.bgSoundSwitchButton);
        gridLinesSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        monochromeSwitch.setOnCheckedChangeListener(this);
        disableTimerSwitch.setOnCheckedChangeListener(this);
        gameSoundSwitch.setOnCheckedChangeListener(this);
        bgSoundSwitch.setOnCheckedChangeListener(this);
        gridLinesSwitch.setOnClickListener(this);
        notificationSwitch.setOnClickListener(this);
        monochromeSwitch.setOnClickListener(this);
        disableTimerSwitch.setOnClickListener(this);
        gameSoundSwitch.setOnClickListener(this);
        bgSoundSwitch.setOnClickListener(this);
        leaderboardButton.setOnClickListener(this);
        achievementButton.setOnClickListener(this);
        newsLayout = findViewById(R.id.rlNews);
        newsText = findViewById(R.id.tvNewsMainTxt);
        newsItemsContainer = findViewById(R.id.ll_news_items_containers);
        newsScrollView = findViewById(R.id.settings_items_scrl_view);
        newsProgressBar = findViewById(R.id.news_progress_bar);
        newsWebView = findViewById(R.id.news_webview);
        // The news container starts hidden so the settings list is visible, which matches newsOpen
        // starting as false.
        newsItemsContainer.setVisibility(View.GONE);
        newsLayout.setOnClickListener(this);
        // The language row has its own listener instead of going through onClick. A tap plays the
        // click sound and opens the dialog but leaves the pending game-service flags untouched.
        languageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playSound(GameConfig.clickSound);
                showLanguageDialog();
            }
        });
        // This client drives the news progress bar from page load events.
        newsWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When a page finishes, the bar is hidden and set to full.
                newsProgressBar.setVisibility(View.GONE);
                newsProgressBar.setProgress(100);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // When a page starts, the bar is shown at zero; it only ever shows 0 or 100, with
                // no steps in between.
                newsProgressBar.setVisibility(View.VISIBLE);
                newsProgressBar.setProgress(0);
            }
        });
        // The enabled state and the ACTIVE or INACTIVE label of this row are set by
        // updateAdStatus.
        adPurchaseLayout = findViewById(R.id.rlAdPurchase);
        adPurchaseLayout.setOnClickListener(this);
        adPurchaseText = findViewById(R.id.tvAdPurchaseMainTxt);
        adPurchaseModeText = findViewById(R.id.tvAdPurchaseModeTxt);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a restart clears initPending, so later calls to init skip reapplying fonts.
        initPending = false;
    }

    @Override
    protected void onResume() {
        // Order on resume: notify the base class with "Settings", reload stored values into the
        // switches, refresh the ad row, then call super.onResume last.
        onMessage("Settings");
        loadSettings();
        updateAdStatus();
        super.onResume();
    }

    /**
     * Mirrors GameConfig.premiumUnlocked into the ad row. Disabling the row when premium is
     * unlocked stops its taps from reaching onClick, so the unlock dialog cannot open again.
     * Called from onResume and onGameReady.
     */
    public void updateAdStatus() {
        if (GameConfig.premiumUnlocked) {
            adPurchaseModeText.setText("ACTIVE");
            adPurchaseModeText.setTextColor(Color.GREEN);
            adPurchaseLayout.setEnabled(false);
        } else {
            adPurchaseModeText.setText("INACTIVE");
            adPurchaseModeText.setTextColor(Color.RED);
            adPurchaseLayout.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Facebook login result
        if(requestCode == 64206)
        {
            // For request code 64206, syncProgress runs only when the result is OK. The result is
            // passed to the Facebook callback manager either way.
            if (responseCode == RESULT_OK)
            {
                syncProgress();
            }
            FacebookManager.getCallbackManager().onActivityResult(
                    requestCode, responseCode, intent);
        }
        // Every activity result, whatever its code, is also forwarded to AchievementManager.
        AchievementManager.getInstance(this).onActivityResult(requestCode, responseCode, intent);
        // Clearing both flags here means a later openGameServices call has nothing to replay.
        if (requestCode == 5001 || requestCode == 33) {
            achievementPending = false;
            leaderboardPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Both flags are cleared on every click. showLeaderboard and showAchievements set their
        // own flag again further down.
        achievementPending = false;
        leaderboardPending = false;
        soundManager.playSound(GameConfig.clickSound);
        switch (v.getId()) {
            // Each row case flips the cached field and then sets the switch, and that fires
            // onCheckedChanged because the state changes. For example, if gameSoundOn is false, a
            // tap makes it true, setChecked(true) runs, and the handler stores GAME_SOUND as true.
            case R.id.rlSoundProperty:
                gameSoundOn=!gameSoundOn;
                gameSoundSwitch.setChecked(gameSoundOn);
                break;
            case R.id.rlBGSoundProperty:
                bgSoundOn=!bgSoundOn;
                bgSoundSwitch.setChecked(bgSoundOn);
                break;
            case R.id.rlBlackBoardProperty:
                blackBoardOn=!blackBoardOn;
                blackBoardSwitch.setChecked(blackBoardOn);
                break;
            case R.id.rlMonochromeProperty:
                monochromeOn=!monochromeOn;
                monochromeSwitch.setChecked(monochromeOn);
                break;
            case R.id.rlGridLinesProperty:
                gridLinesOn=!gridLinesOn;
                gridLinesSwitch.setChecked(gridLinesOn);
                break;
            case R.id.rlDisableTimerProperty:
                disableTimerOn=!disableTimerOn;
                disableTimerSwitch.setChecked(disableTimerOn);
                break;
            case R.id.rlNotificationProperty:
                notificationOn=!notificationOn;
                notificationSwitch.setChecked(notificationOn);
                break;
            // Orientation is chosen in a list dialog, which writes the stored display mode itself.
            case R.id.rlScreenOrientation:
                showOrientationDialog();
                break;
            case R.id.rlUserConsent:
                // The GDPR consent flow is shown on demand from this row, which applyTextAndFonts
                // makes visible only for GDPR users.
                GdprManager.getInstance().showConsentFlow(this);
                break;
            case R.id.rlFaqs:
                // Opens the help page in whatever app handles ACTION_VIEW for the web address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.puzzles.example/help/?faqs"));
                startActivity(browserIntent);
                break;
            case R.id.rlRe_cal:
            // The row and its text view share this branch. The isFinishing check keeps the
            // confirmation dialog from opening on an activity that is closing.
            case R.id.tvRe_calTxt:
                logEvent("Settings", "Recalculate_Progress");
                if(!isFinishing()) {
                    confirmRecalculate();
                }
                break;
            case R.id.rlAdPurchase:
                // Opens the coin unlock dialog with 1 bonus coin and -999 for the pro subscription
                // value.
                showUnlockDialog(1,-999,getResources().getString(R.string.ads_purchase_by_coin_text));
                break;
            case R.id.rlContactus:
                new ContactUsDialog(this).show();
                logEvent("Settings", "Contact_Us");
                break;
            case R.id.ib_leaderboard:
                showLeaderboard();
                break;
            case R.id.ib_achievement:
                showAchievements();
                break;
            case R.id.rlNews:
                newsRequested=true;
                // The news address carries GameConfig.appVersion as its ver query parameter.
                String newsUrl = "https://www.puzzles.example/super/misc/news?ver=" + GameConfig.appVersion;
                if(newsRequested && !newsOpen) {
                    logEvent("Settings", "News_Opened");
                    newsOpen=true;
                    // History is cleared before each load, so the WebView starts from only the
                    // news page.
                    newsWebView.clearHistory();
                    newsWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    newsWebView.loadUrl(newsUrl);
                    newsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // Opening swaps the views: the news container is shown, the settings scroll
                    // view is hidden, and the row label is underlined and changed to the close
                    // text.
                    newsItemsContainer.setVisibility(View.VISIBLE);
                    newsScrollView.setVisibility(View.GONE);
                    newsText.setPaintFlags(newsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    newsText.setText(R.string.close_info);
                    RelativeLayout.LayoutParams newsTextLayout = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            scaleHeight(30)
                    );
                    newsTextLayout.setMargins(scaleWidth(10), 0, 0, 0);
                    break;
                } else {
                    // Closing reverses the swap and restores the news label text.
                    logEvent("Settings", "News_Closed");
                    newsOpen=false;
                    newsText.setText(R.string.wordSearch_news);
                    newsItemsContainer.setVisibility(View.GONE);
                    newsScrollView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams newsTextLayout = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            scaleHeight(60)
                    );
                    newsTextLayout.setMargins(scaleWidth(10), 0, 0, 0);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips every case while loadSettings is pushing stored values into the switches.
        if (loadingSettings) return;
        switch (buttonView.getId()) {
            // Each case logs only when the new state differs from the stored value, then stores
            // it. For example, with sound stored on, turning it off logs "Sound_Off" and stores
            // false.
            case R.id.buttonSoundSwitchButton:
                if(soundManager.isGameSoundOn()!=isChecked) {
                    if (isChecked) {
                        logEvent("Settings", "Sound_On");
                    } else {
                        logEvent("Settings", "Sound_Off");
                    }
                }
                gameSoundOn = isChecked;
                soundManager.putBoolean(GameConfig.PrefKey.GAME_SOUND.name(), gameSoundOn);
                break;
            // Music also starts or stops at once, so the change is heard before leaving the
            // screen.
            case R.id.bgSoundSwitchButton:
                if(soundManager.isBackgroundSoundOn()!=isChecked) {
                    if (isChecked) {
                        logEvent("Settings", "Music_On");
                    } else {
                        logEvent("Settings", "Music_Off");
                    }
                }
                bgSoundOn = isChecked;
                soundManager.putBoolean(GameConfig.PrefKey.BACKGROUND_SOUND.name(), bgSoundOn);
                if(bgSoundOn) {
                    soundManager.playBackgroundMusic();
                }
                else{
                    soundManager.stopBackgroundMusic();
                }
                break;
            case R.id.blackBoardSwitchButton:
                if(soundManager.isBlackBoardOn()!=isChecked) {
                    if (isChecked) {
                        logEvent("Settings", "Black_Board_On");
                    } else {
                        logEvent("Settings", "Black_Board_Off");
                    }
                }
                blackBoardOn = isChecked;
                soundManager.putBoolean(GameConfig.PrefKey.BLACK_BOARD.name(), blackBoardOn);
                break;
            // Here the cached field and the stored value are updated only inside the difference
            // check; when the switch matches what is stored, nothing changes.
            case R.id.monochromeSwitchButton:
                if(soundManager.isMonochromeOn()!=isChecked) {
                    if (isChecked) {
                        logEvent("Settings", "Monochrome_On");
                    } else {
                        logEvent("Settings", "Monochrome_Off");
                    }
                    monochromeOn = isChecked;
                    soundManager.putBoolean(GameConfig.PrefKey.MONOCHROME.name(), monochromeOn);
                }
                break;
            case R.id.gridLinesSwitchButton:
                if(soundManager.isGridLinesOn() !=isChecked) {
                    if (isChecked) {
                        logEvent("Settings", "Grid_Line_On");
                    } else {
                        logEvent("Settings", "Grid_Line_Off");
                    }
                }
                gridLinesOn = isChecked;
                soundManager.putBoolean(GameConfig.PrefKey.GRID_LINES.name(), gridLinesOn);
                break;
            // Turning notifications on stores the value at once. Turning them off stores nothing
            // here: showNotificationDialog decides, and if the activity is finishing no dialog
            // opens and the stored value stays on.
            case R.id.notificationSwitchButton:
                if(soundManager.isNotificationOn()!=isChecked){
                    if (isChecked) {
                        logEvent("Settings", "Notification_On");
                    }
                }
                notificationOn= isChecked;
                if(!notificationOn){
                    if(!isFinishing())
                    {
                        showNotificationDialog();
                    }
                }
                else{
                    soundManager.putBoolean(GameConfig.PrefKey.NOTIFICATION.name(), notificationOn);
                }
                break;
            // The reverse of notifications: turning the timer off stores at once, while turning it
            // on waits for showDisableTimerDialog to confirm.
            case R.id.disableTimerSwitchButton:
                if(soundManager.isTimerDisabled()!=isChecked) {
                    if (!isChecked) {
                        logEvent("Settings", "Disable_Timer_Off");
                    }
                }
                disableTimerOn= isChecked;
                if(disableTimerOn){
                    if(!isFinishing())
                    {
                        showDisableTimerDialog();
                    }
                }
                else{
                    soundManager.putBoolean(GameConfig.PrefKey.DISABLE_TIMER.name(), disableTimerOn);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void init() {
        if (initPending) {
            applyTextAndFonts();
            loadSettings();
        }
    }

    @Override
    public void onNotice(String type) {
        switch (type) {
            // "goBackScreen" is the action name goBack gives the interstitial. The slide
            // transition is set right after finish so it applies to this exit.
            case "goBackScreen":
                finish();
                overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGameReady() {
        savePurchaseTime(System.currentTimeMillis(), true);
        startPurchaseTimer();
        hideBannerAd();
        updateAdStatus();
        showPurchaseSuccess();
    }

    @Override
    public void onPreDestroy() {
        clearViews();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through goBack and the interstitial rather than finishing
            // directly.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                break;
        }
    }
    private void applyTextAndFonts() {
        // The Thread object is only used as a Runnable. Its body runs on the UI thread, at once if
        // already there, and no new thread is started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // Heights come from scaleHeight. Text sizes use COMPLEX_UNIT_PX, so the value from
                // scaleWidthFloat is taken as raw pixels.
                headingLayout.getLayoutParams().height = scaleHeight(45);

                headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(20));
                headingText.setText(R.string.settings);

                faqsLayout.getLayoutParams().height = scaleHeight(44);
                faqsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(20));
                faqsText.setShadowLayer(0.4f, 2, 2, Color.rgb(0, 0, 0));
                faqsText.setText(R.string.faq);

                // A typeface is applied only when storage has fonts loaded; otherwise the layout's
                // default typefaces stay.
                if (storage.getFonts() != null) blackBoardText.setTypeface(storage.getFonts().textFont);

                contactUsLayout.getLayoutParams().height = scaleHeight(28);
                contactUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(15));
                String contactUs = getResources().getString(
                        R.string.contact_us);
                // The contact label is upper-cased using the default locale.
                contactUsText.setText(contactUs.toUpperCase());

                tutorialLayout.getLayoutParams().height = scaleHeight(44);
                tutorialText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidthFloat(15));
                tutorialText.setText(R.string.tutorial);

                if (storage.getFonts() != null) {
                    headingText.setTypeface(storage.getFonts().textFont);
                    newsText.setTypeface(storage.getFonts().textFont);
                    soundText.setTypeface(storage.getFonts().textFont);
                    bgSoundText.setTypeface(storage.getFonts().textFont);
                    monochromeText.setTypeface(storage.getFonts().textFont);
                    notificationText.setTypeface(storage.getFonts().textFont);
                    languageText.setTypeface(storage.getFonts().textFont);
                    reCalText.setTypeface(storage.getFonts().textFont);
                    orientationModeText.setTypeface(storage.getFonts().textFont);
                    languageMainText.setTypeface(storage.getFonts().textFont);
                    gridLinesText.setTypeface(storage.getFonts().textFont);
                    disableTimerText.setTypeface(storage.getFonts().textFont);
                    orientationText.setTypeface(storage.getFonts().textFont);
                    userConsentText.setTypeface(storage.getFonts().textFont);
                    // FAQ text uses the title font; every other label here uses the text font.
                    faqsText.setTypeface(storage.getFonts().titleFont);
                    contactUsText.setTypeface(storage.getFonts().textFont);
                    tutorialText.setTypeface(storage.getFonts().textFont);
                    adPurchaseText.setTypeface(storage.getFonts().textFont);
                    adPurchaseModeText.setTypeface(storage.getFonts().textFont);
                }

                if("google".equalsIgnoreCase(GameConfig.StoreType.AMAZON.name()))
                {
                    leaderboardButton.setVisibility(View.GONE);
                    achievementButton.setVisibility(View.GONE);
                }
                // The consent row is shown only for GDPR users. If the check throws, the exception
                // is logged and the row keeps the visibility set in the layout.
                try {
                    if(GdprManager.getInstance().isGdprUser(SettingsActivity.this)){
                        userConsentLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    logException(e);
                }

            }
        });

    }

    private void loadSettings() {
        // Each field is read from storage before its switch is set. The checked-change handlers are
        // skipped while loading, so showing a stored value neither asks a question nor stores it.
        loadingSettings = true;
        gameSoundOn= soundManager.isGameSoundOn();
        gameSoundSwitch.setChecked(gameSoundOn);
        // The stored code becomes a Locale whose language name is rendered in that same language;
        // for example "de" gives "Deutsch".
        final Locale locale = new Locale(soundManager.getLanguage());
        currentLanguageName = locale.getDisplayLanguage(locale);
        languageText.setText(currentLanguageName);

        bgSoundOn= soundManager.isBackgroundSoundOn();
        bgSoundSwitch.setChecked(bgSoundOn);
        monochromeOn=soundManager.isMonochromeOn();
        monochromeSwitch.setChecked(monochromeOn);
        notificationOn=soundManager.isNotificationOn();
        notificationSwitch.setChecked(notificationOn);
        gridLinesOn=soundManager.isGridLinesOn();
        gridLinesSwitch.setChecked(gridLinesOn);

        // Maps the stored mode name to the same labels that showOrientationDialog uses. A value
        // that matches none leaves the previous text in place.
        String orientationMode = soundManager.getDisplayMode();
        if(orientationMode.equals(GameConfig.OrientationMode.AUTO.name()))
        {
            orientationModeText.setText("Auto");
        }
        else if(orientationMode.equals(GameConfig.OrientationMode.PORT.name())){
            orientationModeText.setText("Portrait");
        }
        else if (orientationMode.equals(GameConfig.OrientationMode.LANDSCAPE.name())){
            orientationModeText.setText("Landscape");
        }
        disableTimerOn=soundManager.isTimerDisabled();
        disableTimerSwitch.setChecked(disableTimerOn);
        blackBoardOn=soundManager.isBlackBoardOn();
        blackBoardSwitch.setChecked(blackBoardOn);
        loadingSettings = false;
    }

    private void goBack() {
        // The rateDialogShown flag is set before navigating back. If no interstitial instance is
        // returned, nothing else happens and the activity stays open.
        GameConfig.rateDialogShown = true;
        backNavigator = InterstitialAd.getInstance(this);
        if(backNavigator!=null){
            backNavigator.showForAction("goBackScreen");
        }
    }

    private void clearViews() {
        // Drops references to the heading, sound, music, monochrome, FAQ and contact views so they
        // are not held after destruction.
        if (backNavigator != null)
            backNavigator = null;
        headingLayout = null;
        soundLayout = null;
        bgSoundLayout = null;
        monochromeLayout = null;
        faqsLayout = null;
        contactUsLayout = null;
        headingText = null;
        soundText = null;
        languageMainText = null;
        bgSoundText = null;
        monochromeText = null;
        contactUsText = null;
        tutorialText = null;
        faqsText = null;
        sectionDivider1 = null;
        sectionDivider2 = null;
        sectionDivider3 = null;
    }

    private void showNotificationDialog() {
        // Confirming stores NOTIFICATION as false and logs "Notification_Off"; the cached field
        // was already set false by the switch handler.
        Runnable yesAction = new Runnable() {
            @Override
            public void run() {
                notificationOn = false;
                soundManager.putBoolean(GameConfig.PrefKey.NOTIFICATION.name(), notificationOn);
                logEvent("Settings", "Notification_Off");
            }
        };
        // Backing out checks the switch again. That re-enters onCheckedChanged with true, which
        // stores NOTIFICATION as true.
        Runnable noAction = new Runnable() {
            @Override
            public void run() {
                notificationSwitch.setChecked(true);
            }
        };
        CommonAlertDialog notificationDialog = new CommonAlertDialog(this,
                noAction,yesAction,getResources().getString(R.string.notification_off_msg),getResources().getString(R.string.cancel), getResources().getString(R.string.turn_off),true);
        // The dialog is made non-cancelable, so one of the two runnables always settles the switch
        // and the stored value.
        notificationDialog.setCancelable(false);
        notificationDialog.show();
    }

    private void showDisableTimerDialog() {
        // Stores DISABLE_TIMER as true and logs "Disable_Timer_On".
        Runnable disableTimerAction = new Runnable() {
            @Override
            public void run() {
                disableTimerOn = true;
                soundManager.putBoolean(GameConfig.PrefKey.DISABLE_TIMER.name(), disableTimerOn);
                logEvent("Settings", "Disable_Timer_On");
            }
        };
        // Unchecking the switch re-enters onCheckedChanged with false, which stores DISABLE_TIMER
        // as false.
        Runnable cancelDisableTimerAction = new Runnable() {
            @Override
            public void run() {
                disableTimerSwitch.setChecked(false);
            }

        };
        CommonAlertDialog disableTimerDialog = new CommonAlertDialog(this, disableTimerAction, cancelDisableTimerAction, false,
                getResources().getString(R.string.disable_timer_dialog_title), getResources().getString(R.string.disable_timer_dialog_msg), getResources().getString(R.string.ok));
        disableTimerDialog.show();
    }

    private void showOrientationDialog() {
        // Index order matters to the handler below: 0 is Auto, 1 is Landscape and 2 is Portrait.
        // The labels match those written by loadSettings.
        final CharSequence[] items = {"Auto","Landscape","Portrait" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int item) {
                if(item==0)
                {
                    soundManager.putString(GameConfig.PrefKey.DISPLAYMODE.name(), GameConfig.OrientationMode.AUTO.name());
                    logEvent("Settings", "Auto");
                }
                else if(item==1){
                    soundManager.putString(GameConfig.PrefKey.DISPLAYMODE.name(), GameConfig.OrientationMode.LANDSCAPE.name());
                    logEvent("Settings", "Landscape");
                }
                else if(item==2){
                    soundManager.putString(GameConfig.PrefKey.DISPLAYMODE.name(), GameConfig.OrientationMode.PORT.name());
                    logEvent("Settings", "Portrait");
                }
                // The row text is set from the tapped label, so it matches what loadSettings would
                // show for the stored mode.
                orientationModeText.setText(items[item].toString());
            }
        });

        AlertDialog choiceDialog = builder.create();
        // The window is not focusable while it is shown and has GameConfig.buildFlags applied to
        // its decor view. The flag is cleared afterwards so the list can take input, and the
        // system UI flags are already in place before the dialog gains focus.
        choiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        choiceDialog.show();
        choiceDialog.getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void confirmRecalculate() {
        try {
            // Order on confirmation: log, sync progress, hide any progress dialog, clear the
            // builder, then restart the app last.
            Runnable recalculateAction =  new Runnable() {
                @Override
                public void run() {
                    logEvent("Settings",  "Recalculate_Progress_Yes");
                    syncProgress();
                    hideProgressDialog();
                    recalculateDialogBuilder = null;
                    restartApp();
                }
            };
            Runnable noAction = new Runnable() {
                @Override
                public void run() {
                    logEvent("Settings",  "Recalculate_Progress_No");
                }
            };
            // Built with no title; the message asks whether to recalculate progress.
            CommonAlertDialog recalculateDialog = new CommonAlertDialog(this, recalculateAction, noAction, false, null,
                    getResources().getString(R.string.askForReCal), getResources().getString(R.string.ok));
            recalculateDialog.show();

        } catch (Exception e) {
            // An exception while building or showing the dialog is logged and any progress dialog
            // is hidden.
            logException(e);
            hideProgressDialog();
        }
    }

    private void showAchievements() {
        // The flag is set even when the player is not signed in, so openGameServices can replay
        // the request later; the event is sent only when signed in.
        achievementPending = true;
        leaderboardPending = false;
        if("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())){
            AchievementManager manager = AchievementManager.getInstance(this);
            if(manager.isSignedIn()){
                manager.handleEvent(GameConfig.ServiceEvent.google_showAchievements);
            }
        }
    }

    private void showLeaderboard() {
        achievementPending = false;
        leaderboardPending = true;
        if("google".equalsIgnoreCase(GameConfig.StoreType.GOOGLE.name())){
            // The leaderboard path sends the score-submit event through submitScore.
            submitScore();
        }
    }

    private void submitScore() {
        try {
            // If the event throws, only the progress dialog is hidden; the exception is not
            // logged.
            AchievementManager.getInstance(this).handleEvent(GameConfig.ServiceEvent.google_scoreSubmit);
        } catch (Exception e) {
            hideProgressDialog();
        }
    }

    public void openGameServices() {
        // Replays the remembered request, with the leaderboard taking priority over achievements;
        // with neither flag set it does nothing.
        if (leaderboardPending) {
            submitScore();
        } else if (achievementPending) {
            AchievementManager.getInstance(this).handleEvent(GameConfig.ServiceEvent.google_showAchievements);
        }
    }

    @Override
    public void onRewardEarned(int amount) {
        // a video watched in the coin store that unlockDialog opened
        setHintCount(getHintCount() + amount);
        if (unlockDialog != null && unlockDialog.claimDialog != null) {
            if (unlockDialog.isShowing())
                unlockDialog.onBalanceChanged(amount);
            unlockDialog.claimDialog.showRewardMessage(amount);
        }
    }

    public void showUnlockDialog(int bonusCoins,int proSubscriptionCoins, String message) {
        // The message is the unlock label, a newline, then the caller's text.
        String unlockCoinsDialogMsg = getResources().getString(R.string.unlock)+ "\n" + message;
        // Each call builds a new dialog and replaces the earlier reference, so onRewardEarned
        // updates only the latest one.
        unlockDialog = new EarnCoinsDialog(this, 3, 500, unlockCoinsDialogMsg, bonusCoins,proSubscriptionCoins);
        unlockDialog.show();
    }

    // Recounts score and solved puzzles from the database and sends them with the friends' scores.
    private void syncProgress() {
        // The work is handed to the shared FacebookManager's fetchProfile. It runs after an OK
        // Facebook login result and from the recalculate action.
        FacebookManager.getInstance(this).fetchProfile();
    }

    private void hideBannerAd() {
        // The banner is destroyed through its shared instance, not just hidden.
        BannerAd.getInstance(this).destroy();
    }

    public void showPurchaseSuccess() {
        // Both runnables are empty, so the success dialog only informs the player whichever way it
        // is closed.
        Runnable unlockHintAction = new Runnable() {
            @Override
            public void run() {
            }
        };
        Runnable dismissDialogAction = new Runnable() {
            @Override
            public void run() {
            }
        };
        CommonAlertDialog purchaseSuccessDialog = new CommonAlertDialog(this, dismissDialogAction,unlockHintAction,false, null,
                getResources().getString(R.string.ads_purchase_success_alert_text), getResources().getString(R.string.ok));
        purchaseSuccessDialog.show();
    }
    public void showLanguageDialog() {
        // The list order sets the dialog order; the labels come from string resources, so the
        // handler matches on the same resources.
        List<String> languageNames = new ArrayList<String>();
        languageNames.add(getResources().getString(R.string.lang_indonesian));
        languageNames.add(getResources().getString(R.string.lang_danish));
        languageNames.add(getResources().getString(R.string.lang_german));
        languageNames.add(getResources().getString(R.string.lang_english));
        languageNames.add(getResources().getString(R.string.lang_spanish));
        languageNames.add(getResources().getString(R.string.lang_french));
        languageNames.add(getResources().getString(R.string.lang_irish));
        languageNames.add(getResources().getString(R.string.lang_italian));
        languageNames.add(getResources().getString(R.string.lang_norwegian));
        languageNames.add(getResources().getString(R.string.lang_portuguese));
        languageNames.add(getResources().getString(R.string.lang_finnish));
        languageNames.add(getResources().getString(R.string.lang_swedish));
        languageNames.add(getResources().getString(R.string.lang_bengali));
        languageNames.add(getResources().getString(R.string.lang_hindi));
        // A Unicode left-to-right mark is prepended to the Urdu name. The matching branch below
        // builds the same prefixed string, so the comparison succeeds; the trailing empty string
        // adds nothing.
        languageNames.add("\u200E" + getResources().getString(R.string.lang_urdu) + "");
        final CharSequence[] items = languageNames
                .toArray(new String[languageNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.language));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                final int item) {
                soundManager.playSound(GameConfig.clickSound);
                String clickedLanguage = items[item].toString();
                // The row label changes as soon as an item is tapped, before it is known whether
                // the language actually changes.
                languageText.setText(clickedLanguage);

                // The Indonesian check stands on its own, outside the else-if chain. When it
                // matches, none of the later branches match, so "in" stays.
                if(clickedLanguage.equals(getResources().getString(R.string.lang_indonesian))){
                    selectedLanguageCode= "in";
                }
                if (clickedLanguage.equals(getResources().getString(R.string.lang_danish))) {
                    selectedLanguageCode= "da";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_german))){
                    selectedLanguageCode= "de";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_english))){
                    selectedLanguageCode= "en";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_spanish))){
                    selectedLanguageCode= "es";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_french))){
                    selectedLanguageCode= "fr";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_irish))){
                    selectedLanguageCode= "ga";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_italian))){
                    selectedLanguageCode= "it";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_norwegian))){
                    selectedLanguageCode= "nb";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_portuguese))){
                    selectedLanguageCode= "pt";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_finnish))){
                    selectedLanguageCode= "fi";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_swedish))){
                    selectedLanguageCode= "sv";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_bengali))){
                    selectedLanguageCode= "bn";
                }
                else if(clickedLanguage.equals(getResources().getString(R.string.lang_hindi))){
                    selectedLanguageCode= "hi";
                }
                else if(clickedLanguage.equals("\u200E" +getResources().getString(R.string.lang_urdu))){
                    selectedLanguageCode= "ur";
                }

                // Only a code different from the stored one, ignoring case, triggers the change.
                // For example, with "en" stored, picking English changes only the label. Picking
                // French sets and persists "fr", writes PuzzleLanguage, resets theme_last_token to
                // 0, clears cached themes, then restarts.
                if (!soundManager.getLanguage().equalsIgnoreCase(selectedLanguageCode)) {
                    LocaleHelper.setLocale(SettingsActivity.this, selectedLanguageCode);
                    LocaleHelper.persistLanguage(SettingsActivity.this, selectedLanguageCode);
                    storage.getSettings().putString("PuzzleLanguage", selectedLanguageCode);
                    Prefs.putInt(getApplicationContext(), "theme_last_token", 0);
                    storage.setThemes(null);
                    restartApp();
                }
            }
        });

        final AlertDialog choiceDialog = builder.create();
        // Same focus sequence as the orientation dialog: not focusable during show, system UI
        // flags applied, then made focusable.
        choiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        choiceDialog.show();
        choiceDialog.getWindow().getDecorView().setSystemUiVisibility(GameConfig.buildFlags);
        choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
