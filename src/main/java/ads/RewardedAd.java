/*
 * Keeps one AppLovin MAX rewarded ad per unit id in a static map, all sharing one listener, and
 * relays load and reward results to callbacks. loadRewardedAd creates or reloads the ad for a unit
 * and records the activity and a load callback. showRewardedAd records a reward callback and shows
 * the ad. The reward callback and the load callback are single static slots, so only the most
 * recent caller, for any unit, is answered. A reward is held from onUserRewarded until the ad
 * closes; then it is passed on and the ad reloads.
 */
package ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardedAd {
    private static Map<String, MaxRewardedAd> rewardedAds = new HashMap<>();
    private static Activity activity = null;

    /**
     * Unit and amount of the reward earned during the ad on screen. Both are reset when the ad
     * closes, so an ad closed before its reward reports null and 0.
     */
    private static String pendingUnitId = null;
    private static int rewardAmount = 0;
    private static Map<String, Integer> retryCounts = new HashMap<>();

    private static RewardGrantedCallback rewardCallback = null;
    private static RewardLoadCallback loadCallback = null;
    private static MaxRewardedAdListener rewardListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {

        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            if (loadCallback != null) loadCallback.onRewardLoaded(maxAd.getAdUnitId(), true);
            loadCallback = null;
            // Resetting the count makes the next failure retry after 1 second again.
            retryCounts.put(maxAd.getAdUnitId(), 0);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            loadRewardedAd(maxAd.getAdUnitId(), activity, null);
            if (rewardCallback != null) {
                rewardCallback.onRewardGranted(pendingUnitId, rewardAmount);
            }
            rewardAmount = 0;
            pendingUnitId = null;
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            if (loadCallback != null)
                loadCallback.onRewardLoaded(unitId, false);
            loadCallback = null;
            // The count is read before it is raised, so retries wait 1, 2, 4, 8, 16 and 32
            // seconds, then 64 from the seventh failure on.
            Integer retry = getRetryCounts().get(unitId);
            retry = retry != null ? retry : 0;
            getRetryCounts().put(unitId, retry + 1);
            // Exponential backoff, capped at 64 seconds
            long delayInMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retry)));

            // The delayed retry looks the ad up again and uses the activity stored by the latest
            // loadRewardedAd.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaxRewardedAd ad = rewardedAds.get(unitId);
                    loadAdIfReady(activity, ad);
                }
            }, delayInMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            MaxRewardedAd ad = rewardedAds.get(maxAd.getAdUnitId());
            loadAdIfReady(activity, ad);
            // As for an ad closed before its reward: a null unit and an amount of 0.
            if (rewardCallback != null) rewardCallback.onRewardGranted(null, 0);
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            pendingUnitId = maxAd.getAdUnitId();
            rewardAmount = maxReward.getAmount();
            // A reward amount of 0 from the SDK is replaced by 300.
            if (rewardAmount == 0) {
                rewardAmount = 300;
            }
        }
    };

    static Map<String, Integer> getRetryCounts() {
        return retryCounts;
    }

    private static void createAd(String unitId, Activity activity) {
        // The listener is set before loading, so the result of this first load reaches onAdLoaded
        // or onAdLoadFailed.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(unitId, activity);
        ad.setListener(rewardListener);
        rewardedAds.put(unitId, ad);
        loadAdIfReady(activity, ad);
    }

    public static boolean isReady(String unitId) {
        MaxRewardedAd ad = rewardedAds.get(unitId);
        // False for a unit never passed to loadRewardedAd.
        return ad != null && ad.isReady();
    }

    public static void loadRewardedAd(String unitId, Activity activity
            , RewardLoadCallback rewardLoadCallback) {
        RewardedAd.activity = activity;
        // Replaces any earlier load callback still waiting, which is then never answered.
        loadCallback = rewardLoadCallback;

        MaxRewardedAd ad = rewardedAds.get(unitId);
        if (ad != null) {
            // An ad that is already ready is not reloaded; its loadCallback is answered at once.
            if (!isReady(unitId)) {
                loadAdIfReady(activity, ad);
            } else if (loadCallback != null) {
                loadCallback.onRewardLoaded(unitId, true);
                loadCallback = null;
            }
        } else {
            createAd(unitId, activity);
        }
    }

    private static void loadAdIfReady(Activity activity, MaxRewardedAd ad) {
        if (ad != null && AppLovinSdk.getInstance(activity).isInitialized()) {
            ad.loadAd();
        }
    }

    public static void showRewardedAd(String unitId, RewardGrantedCallback callback) {
        rewardCallback = callback;
        MaxRewardedAd ad = rewardedAds.get(unitId);
        // For a unit never loaded, nothing is shown and callback is never called, though it is
        // still stored.
        if (ad != null) {
            ad.showAd();
        }
    }

    public interface RewardGrantedCallback {
        void onRewardGranted(String unitID, Integer reward);
    }

    public interface RewardLoadCallback {
        void onRewardLoaded(String unitID, boolean isSuccess);
    }
}
