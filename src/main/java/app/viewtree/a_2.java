package app.viewtree;

import android.view.View;

import org.json.JSONObject;

/**
 * A view-tree walker: reports a view's state and hands the views below it to a visitor.
 */
public interface a_2 {

    /** The view's state (its bounds). */
    JSONObject a(View view);

    /** Hands each view below {@code view} to the visitor, in child order or by Z. */
    void a(View view, JSONObject search, a_3 visitor, boolean useZOrder, boolean includeInvisible);

    /** Receives each visited view with the walker to go on with. */
    interface a_3 {
        void a(View view, a_2 walker, JSONObject search, boolean includeInvisible);
    }
}
