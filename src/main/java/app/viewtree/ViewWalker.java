package app.viewtree;

import android.view.View;

import org.json.JSONObject;

/**
 * A view-tree walker: reports a view's state and hands the views below it to a visitor.
 */
public interface ViewWalker {

    /** The view's state (its bounds). */
    JSONObject getState(View view);

    /** Hands each view below {@code view} to the visitor, in child order or by Z. */
    void visitChildren(View view, JSONObject search, Visitor visitor, boolean useZOrder, boolean includeInvisible);

    /** Receives each visited view with the walker to go on with. */
    interface Visitor {
        void visit(View view, ViewWalker walker, JSONObject search, boolean includeInvisible);
    }
}
