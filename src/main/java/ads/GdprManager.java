/*
 * Sets up the ad SDKs and the consent flow for users whom the AppLovin SDK places under GDPR.
 * initAds starts the other mediated networks, then initializes AppLovin two seconds later. It runs
 * the caller's InitCallback once that finishes, or at once if AppLovin was already initialized.
 * checkAndShowConsent belongs after that, since it needs the SDK initialized and reads the
 * geography the SDK reports. A show_consent_dialog flag in the gdprPref preferences is true by
 * default and is cleared once a consent flow ends without error, so the automatic check offers the
 * flow only until one succeeds.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class GdprManager {
    static GdprManager instance;
    final String tag = "statusCheck";

    public GdprManager() {

    }

    public static GdprManager getInstance() {
        if (instance == null) {
            instance = new GdprManager();
        }
        return instance;
    }

    private AppLovinSdk.SdkInitializationListener createSdkInitListener(GameActivity activity, InitCallback callback) {
        // The SDK configuration is not read; the listener only forwards completion, and an
        // exception thrown by the callback is logged rather than passed back to the SDK.
        return configuration -> {
            try {
                if (callback != null) {
                    callback.onInitialized();
                }
            } catch (Exception e) {
                GameActivity.logException(e);
            }
        };
    }

    private void onCmpFlowFinished(GameActivity activity, AppLovinCmpError error) {
        // A flow that ended with an error leaves the flag set, so checkAndShowConsent offers the
        // flow again next time.
        if (error == null) {
            disableConsentDialog(activity);
        }
    }

    private void initializeSdk(GameActivity activity, InitCallback callback) {

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(activity.getResources().
                        getString(R.string.applovin_max_sdk_key), activity).
                setMediationProvider("max").build();

        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activity).getSettings();
        // These settings are changed before initialize is called, so the SDK has them when it
        // starts.
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://puzzle-studio.example/privacy"));
        AppLovinSdk.getInstance(activity).initialize(initConfig, createSdkInitListener(activity, callback));
    }

    private void initializeAdNetworks(GameActivity activity) {
        try {
            MobileAds.initialize(activity);
            AudienceNetworkAds.initialize(activity);
            AdColony.configure(activity, "YOUR_ADCOLONY_APP_ID");
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    private boolean shouldShowConsentDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gdprPref", Context.MODE_PRIVATE);
        return prefs.getBoolean("show_consent_dialog", true);
    }

    // finished runs once no consent flow is needed, or once the flow it shows has ended
    public void checkAndShowConsent(GameActivity activity, Runnable finished) {
        // All three conditions must hold; otherwise finished runs immediately on the calling
        // thread, so the caller continues either way.
        if (AppLovinSdk.getInstance(activity).isInitialized() && isGdprUser(activity) && shouldShowConsentDialog(activity)) {
            showConsentFlow(activity, finished);
            GameActivity.logEvent("GDPR", "GDPR_Popup_Require");
        } else if (finished != null) {
            finished.run();
        }
    }

    public boolean isGdprUser(GameActivity activity) {
        return AppLovinSdk.getInstance(activity).getConfiguration().getConsentFlowUserGeography() ==
                AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
    }

    public void initAds(GameActivity activity, InitCallback callback) {
        try {
            if (!AppLovinSdk.getInstance(activity).isInitialized()) {
                initializeAdNetworks(activity);
                // new Handler() binds to the calling thread's Looper, so initAds must be called
                // from a thread that has one, normally the main thread.
                new Handler().postDelayed(() -> initializeSdk(activity, callback), 2000);
            } else {
                if (callback != null) {
                    callback.onInitialized();
                }
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    public void showConsentFlow(GameActivity activity) {
        showConsentFlow(activity, null);
    }

    private void showConsentFlow(GameActivity activity, Runnable finished) {
        final AppLovinCmpService cmpService = AppLovinSdk.getInstance(activity).getCmpService();
        // If the activity is finishing, nothing is shown and finished is never run.
        if (!activity.isFinishing()) {
            cmpService.showCmpForExistingUser(activity, e -> {
                onCmpFlowFinished(activity, e);
                if (finished != null) {
                    finished.run();
                }
            });
        }
    }

    public void disableConsentDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gdprPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_consent_dialog", false);
        // apply writes in the background, but the in-memory value changes at once, so a following
        // shouldShowConsentDialog already sees false.
        editor.apply();
    }

    public interface InitCallback {
        void onInitialized();
    }
}
