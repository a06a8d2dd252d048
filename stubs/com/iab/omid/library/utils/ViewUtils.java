// Stand-in for the Open Measurement SDK's view utils.
package com.iab.omid.library.utils;

import android.view.View;

public final class ViewUtils {

    /** Whether the view is set visible. */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The view's Z. */
    public static float getZ(View view) {
        return view.getZ();
    }
}
