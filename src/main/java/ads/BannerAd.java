/*
 * Keeps one AppLovin MAX banner view for the game screen. getInstance stores the activity and
 * builds the banner, which fills the container's width at the banner_height dimension and starts
 * loading at once. attachToContainer moves the view into whatever container the screen passes. The
 * listener makes that container visible once an ad has loaded, so until then its visibility is
 * left as it was. The loaded flag and the container are shared by the listener and
 * attachToContainer, so load and attach can happen in either order.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class BannerAd {
    private static BannerAd instance;
    private static GameActivity activity;
    public MaxAdView adView = null;
    private ViewGroup container = null;
    private boolean loaded = false;
    private MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd maxAd) {

        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {

        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

        @Override
        public void onAdLoadFailed(String unitId, MaxError maxError) {
            loaded = false;
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            loaded = true;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    };

    public BannerAd() {
        createAdView();
    }

    public static BannerAd getInstance(GameActivity gameActivity) {
        // The activity is stored before construction because createAdView reads it. Each call
        // replaces it, but an existing banner keeps the activity it was built with.
        activity = gameActivity;
        if (instance == null) {
            instance = new BannerAd();
        }
        return instance;
    }

    public void createAdView() {
        try {
            // Recreating destroys the previous view first, so only one banner is listening and
            // loading at a time.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            adView = new MaxAdView(activity.getResources().getString(R.string.banner_ad_unit_id), activity);
            adView.setListener(adListener);
            int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            adView.setLayoutParams(layoutParams);
            loadAd(activity);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    public void attachToContainer(ViewGroup frameLayout) {
        try {
            container = frameLayout;
            // A view can have only one parent, so the banner is taken out of its earlier
            // container. removeAllViews empties that whole container, not just the banner.
            if (adView != null && adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            if (frameLayout != null && adView != null) {
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                // If no ad has loaded yet, visibility is left alone and onAdLoaded reveals the
                // container later.
                if (loaded) {
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            GameActivity.logException(e);
        }
    }

    public void loadAd(Context context) {
        // Until the AppLovin SDK is initialized this does nothing, so a later call is needed to
        // start loading.
        if (adView != null && AppLovinSdk.getInstance(context).isInitialized()) {
            adView.loadAd();
        }
    }

    public void destroy() {
        instance = null;
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }
}
