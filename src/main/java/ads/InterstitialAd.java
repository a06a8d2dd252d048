/*
 * Decides when a full-screen ad is shown at the game's break points and keeps one AppLovin MAX
 * interstitial loaded for that purpose. getInstance and initWithKeys set the static activity
 * before building the singleton, because the constructor loads the interstitial through it on the
 * UI thread. Once a day the constructor also fetches ad settings from the server on a background
 * thread. It stores the returned percentage and screen count in the ADS_PROPERTY preferences.
 * showForAction prefers a ready rewarded ad from RewardedAd, then the interstitial; otherwise it
 * lets the game continue through activity.onNotice while both ads reload.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.GameConfig;
import network.ApiClient;
import prefs.Prefs;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class InterstitialAd {
    private static InterstitialAd instance;
    /**
     * Both stay empty unless initWithKeys runs: the interstitial's ad unit id, and the address
     * the ad settings are fetched from.
     */
    private static String adUnitId = "";
    private static String configUrl = "";
    private static GameActivity activity;
    /**
     * Incremented on each showForAction call that passes the premium and message checks, and reset
     * to 0 whenever an ad is shown.
     */
    public static int adShowCount = 0;
    public SharedPreferences prefs = null;
    /**
     * Placement of the latest ad request; the listeners pass it to activity.onNotice when the ad
     * closes.
     */
    String lastPlacement = "";
    private MaxInterstitialAd interstitial = null;
    private StringBuilder buffer = null;
    /**
     * Starting values; setAdPercentage and setScreenCount replace them and also persist them.
     */
    private int adPercentage = 8;
    private int screenCount = 3;
    private long lastUpdateTime = 0;
    /**
     * Consecutive interstitial load failures, which set the retry delay; cleared on a successful
     * load.
     */
    private int retryCount = 0;

    public InterstitialAd(Context context) {
        prefs = context.getSharedPreferences(PrefKey.ADS_PROPERTY.name(),
                Context.MODE_PRIVATE);
        createInterstitial();
        // A missing stored time reads as 0, so the very first construction always fetches the
        // settings.
        long lastUpdate = getLastUpdateTime();
        long currentTimeMillis = System.currentTimeMillis();
        // Refresh the ad settings from the server at most once a day
        if ((currentTimeMillis - lastUpdate) >= (24 * 60 * 60 * 1000)) {
            // The time is saved before the request is sent, so a failed request is not repeated
            // until a day has passed; the failure branches fall back to fixed values instead.
            saveLastUpdateTime();
            requestServerConfig(context);
        }
    }

    public static synchronized InterstitialAd getInstance(GameActivity gameActivity) {
        activity = gameActivity;
        if (instance == null) {
            instance = new InterstitialAd(gameActivity);
        }

        return instance;
    }

    public static synchronized InterstitialAd initWithKeys(GameActivity gameActivity,
                                                           String url, String unitId) {
        activity = gameActivity;
        adUnitId = unitId;
        configUrl = url;
        // Unlike getInstance, this always builds a new instance, so the given unit id and address
        // take effect even when one already exists.
        instance = new InterstitialAd(gameActivity);
        return instance;
    }

    private void fetchAdConfig(final Context context, String url, JSONObject requestParams) {
        try {
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.setListener((success, response) -> {
                try {
                    if (success) {
                        // A successful reply whose check field is not Success changes nothing;
                        // only a failed request or a parse error falls back to 10 and 3.
                        if (null != response && response.optString("check")
                                .equalsIgnoreCase("Success")) {
                            JSONObject jsonObject = response.getJSONObject("format");
                            int screenCount = jsonObject.getInt("screen_count");
                            jsonObject = response.getJSONObject("vendors");
                            double percentage = jsonObject.getDouble("ADMOB");
                            // The ADMOB share is scaled by ten and truncated: 0.85 becomes 8, and
                            // 1.0 becomes 10.
                            int adPercent = (int) (percentage * 10);
                            setAdPercentage(adPercent);
                            setScreenCount(screenCount);
                        }
                    } else {
                        setAdPercentage(10);
                        setScreenCount(3);
                    }
                } catch (Exception e) {
                    GameActivity.logException(e);
                    setAdPercentage(10);
                    setScreenCount(3);
                }
            });
            apiClient.sendRequest(url, requestParams, context);
        } catch (Exception e) {
            GameActivity.logException(e);
        }

    }

    private void createInterstitial() {
        // With no activity nothing is created. The work is posted to the UI thread, so the
        // interstitial is not ready when this method returns.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        destroyInterstitial();
                        interstitial = new MaxInterstitialAd(adUnitId, activity);
                        interstitial.setListener(new InterstitialListener());
                        loadAd();
                    } catch (Exception e) {
                        GameActivity.logException(e);
                    }
                }
            });
        }
    }

    private void requestServerConfig(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject requestParams = new JSONObject();
                    requestParams.put("action", "adsdisplay");
                    requestParams.put("app", context.getPackageName());
                    requestParams.put("dev", "AP");
                    // If the package is not found, the request is sent without a ver entry.
                    try {
                        requestParams.put("ver",
                                context.getPackageManager().getPackageInfo(
                                        context.getPackageName(), 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    JSONArray adTypes = new JSONArray();
                    adTypes.put("AMAZONAD");
                    adTypes.put("ADMOB");
                    requestParams.put("vendors", adTypes);
                    fetchAdConfig(context, configUrl, requestParams);
                } catch (JSONException e) {
                    setAdPercentage(10);
                    setScreenCount(3);
                }

            }
        }.start();

    }

    public long getLastUpdateTime() {
        // The field's current value is the default, used only when nothing is stored yet.
        lastUpdateTime = prefs.getLong(PrefKey.LAST_UPDATE_TIME.name(),
                lastUpdateTime);
        return lastUpdateTime;

    }

    public void loadAd() {
        if (interstitial != null) {
            // Before the SDK is initialized this does nothing. With no interstitial yet, it
            // creates one, and that in turn calls back here to load.
            if (AppLovinSdk.getInstance(activity).isInitialized()) {
                interstitial.loadAd();
            }
        } else {
            createInterstitial();
        }
    }

    public void destroyInterstitial() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    public void setAdPercentage(int percentage) {
        adPercentage = percentage;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PrefKey.GOOGLE_AD_PERCENTAGE.name(), adPercentage);
        // commit writes to storage before returning, unlike apply.
        editor.commit();
    }

    public void saveLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PrefKey.LAST_UPDATE_TIME.name(), lastUpdateTime);
        editor.commit();
    }

    public void setScreenCount(int count) {
        screenCount = count;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PrefKey.SCREEN_COUNT.name(), screenCount);
        editor.commit();
    }

    public void showForAction(String placement) {
        if (!GameConfig.premiumUnlocked && !GameConfig.messageShown) {
            lastPlacement = placement;
            adShowCount += 1;
            // lastPlacement was just set to placement, so this accepts any of the four placements;
            // every other placement skips the ad and continues at once.
            if (placement.equalsIgnoreCase("onAppExit")
                    || lastPlacement.equalsIgnoreCase("goGameOver")
                    || lastPlacement.equalsIgnoreCase("goPauseScreen")
                    || lastPlacement.equalsIgnoreCase("goBoardBackScreen")) {
                if (Prefs.canShowAds(activity)) {
                    // A ready rewarded ad wins. onNotice then runs from the reward callback once
                    // that ad closes or fails to display, with or without a reward.
                    if (RewardedAd.isReady(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id))) {
                        activity.soundManager.pause();
                        adShowCount = 0;

                        RewardedAd.showRewardedAd(activity.getResources().getString(R.string.interstitial_reward_ad_unit_id), new RewardedAd.RewardGrantedCallback() {
                            @Override
                            public void onRewardGranted(String rewardedUnit, Integer reward) {
                                if (activity != null) {
                                    activity.onNotice(lastPlacement);
                                }
                            }
                        });
                    } else {
                        if (interstitial != null && interstitial.isReady()) {
                            // The rewarded ad is requested for the next break while the
                            // interstitial shows; onNotice follows from onAdHidden.
                            RewardedAd.loadRewardedAd(
                                    activity.getResources().getString(R.string.interstitial_reward_ad_unit_id)
                                    , activity, null);
                            adShowCount = 0;
                            activity.soundManager.pause();
                            interstitial.showAd();
                        } else {
                            // Nothing is ready: both ads are requested for a later break and the
                            // game continues without an ad.
                            if (interstitial != null && !interstitial.isReady()) {
                                loadAd();
                            }
                            RewardedAd.loadRewardedAd(
                                    activity.getResources().getString(R.string.interstitial_reward_ad_unit_id)
                                    , activity, null);
                            activity.onNotice(placement);
                        }
                    }
                } else {
                    activity.onNotice(placement);
                }
            } else {
                activity.onNotice(placement);
            }
        } else {
            activity.onNotice(placement);
        }
    }

    private class InterstitialListener implements
            MaxAdListener {

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            retryCount = 0;
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // Reloading here keeps an interstitial ready for the next break.
            loadAd();
            activity.onNotice(lastPlacement);
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            try {
                // retryCount is raised before use, so the delays run 2, 4, 8, 16 and 32 seconds,
                // then 64 from the sixth failure on.
                retryCount++;
                // Exponential backoff, capped at 64 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            // A failed display only reloads; onNotice is not called on this path.
            loadAd();
        }
    }

    /**
     * Names used as preference keys; ADS_PROPERTY names the preference file itself.
     */
    public enum PrefKey {
        ADS_PROPERTY,
        ADS_URL,
        INTERSTITIAL_PUBLISHER_ID,
        SCREEN_COUNT_TO_LOAD_AD,
        TIME_DURATION_TO_LOAD_AD,
        REMAINING_SCREEN_COUNT,
        REMAINING_TIME_DURATION,
        DEFAULT_NETWORK1,
        DEFAULT_NETWORK2,
        DAYS_AD_FREE,
        GOOGLE_AD_PERCENTAGE,
        AMAZON_AD_PERCENTAGE,
        FIND_OUT_DATE,
        SCREEN_COUNT,
        LAST_UPDATE_TIME,
        AMAZON_AD,
        GOOGLE_AD
    }
}
