// Stand-in for the Open Measurement SDK's ad session (obfuscated t7.m_2): the ad view it measures.
package t7;

import android.view.View;

public class m_2 {
    private final View adView;

    public m_2(View adView) {
        this.adView = adView;
    }

    /** The session's ad view. */
    public View t() {
        return adView;
    }
}
