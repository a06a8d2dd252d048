// Stand-in for the Open Measurement SDK's view utils (obfuscated x7.f_2).
package x7;

import android.view.View;

public final class f_2 {

    /** Whether the view is set visible. */
    public static boolean c(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The view's Z. */
    public static float a(View view) {
        return view.getZ();
    }
}
