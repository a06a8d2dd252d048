/*
 * Wraps a RecyclerView adapter in an AppLovin MAX adapter that places native ads between its
 * items. The wrapper is kept in one static field, so loadAds and destroyAdapter act on the latest
 * one.
 */
package ads;

import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.applovin.sdk.AppLovinSdk;

import app.common.GameConfig;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class NativeAdManager {
    private static MaxRecyclerAdapter adapter;

    public static MaxRecyclerAdapter createAdapter(GameActivity activity, RecyclerView.Adapter originalAdapter) {
        try {
            MaxAdPlacerSettings settings = new MaxAdPlacerSettings(activity.getResources().getString(R.string.native_ad_unit_id));
            // An ad position repeats every 5 items. If building throws, the error is logged and
            // the adapter stored before, null at first, is returned.
            settings.setRepeatingInterval(5);
            adapter = new MaxRecyclerAdapter(settings, originalAdapter, activity);
            loadAds(activity);
        } catch (Exception e) {
            GameActivity.logException(e);
        }
        return adapter;
    }

    public static void loadAds(GameActivity activity) {
        // No ads load for premium users or before the SDK is initialized.
        if (AppLovinSdk.getInstance(activity).isInitialized() && adapter != null && !GameConfig.premiumUnlocked) {
            adapter.loadAds();
        }
    }

    public static void destroyAdapter() {
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }


}
