// Stand-in for AppLovin MAX's MaxInterstitialAd: loads at once, shows nothing, and reports on the main thread
// displayed then hidden (or display failed when no ad is ready).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready, destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = () -> adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds: the ad is ready on the next main-thread turn and onAdLoadFailed never
     * fires, unlike MAX, which fetches an ad over the network.
     */
    public void loadAd() {
        main.post(() -> {
            if (destroyed) return;
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        boolean shown = ready;
        ready = false;
        main.post(() -> {
            if (destroyed || listener == null) return;
            if (!shown) {
                listener.onAdDisplayFailed(ad, new MaxError() { });
                return;
            }
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
