// Stand-in for WorkManager's Logger (obfuscated v0.j_2): tags and debug lines to the Android log.
package v0;

import android.util.Log;

public class j_2 {
    private static final j_2 logger = new j_2();

    /** The tag with the work prefix. */
    public static String f(String tag) {
        return "WM-" + tag;
    }

    public static j_2 c() {
        return logger;
    }

    /** Logs a debug line. */
    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
