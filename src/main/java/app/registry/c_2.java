package app.registry;

import android.os.Trace;

/**
 * Trace sections around component creation.
 */
public final class c_2 {

    /** Opens a trace section with the given label. */
    public static void b(String label) {
        Trace.beginSection(label);
    }

    /** Closes the innermost open trace section. */
    public static void a() {
        Trace.endSection();
    }
}
