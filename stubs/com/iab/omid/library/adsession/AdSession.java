// Stand-in for the Open Measurement SDK's ad session: the ad view it measures.
package com.iab.omid.library.adsession;

import android.view.View;

public class AdSession {
    private final View adView;

    public AdSession(View adView) {
        this.adView = adView;
    }

    /** The session's ad view. */
    public View getAdView() {
        return adView;
    }
}
