/*
 * Reports a view's on-screen position and size as JSON and hands each direct child of a view group
 * to a visitor. It passes this walker along so the visitor can recurse. Children are visited in
 * index order or, when Z ordering is requested, from lowest to highest Z.
 */
package app.viewtree;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import com.iab.omid.library.utils.JsonUtils;

/**
 * Walker that reports a view's on-screen bounds and visits the direct children of a view group,
 * either in child order or grouped by ascending Z.
 */
public class ViewTreeTraverser implements ViewWalker {

    /**
     * Scratch buffer that getLocationOnScreen fills with the x and y screen coordinates; it is
     * reused across getState calls.
     */
    private final int[] location = new int[2];

    private void traverseChildren(ViewGroup parent, JSONObject search, ViewWalker.Visitor visitor, boolean includeInvisible) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            visitor.visit(parent.getChildAt(i), this, search, includeInvisible);
        }
    }

    /**
     * Needs API 21 for View.getZ. Children are bucketed by exact Z value, the keys are sorted
     * ascending, and each bucket keeps index order. For example, Z values 2, 0, 2 for children 0,
     * 1, 2 give the visit order 1, 0, 2.
     */
    @TargetApi(21)
    private void traverseChildrenByZOrder(ViewGroup parent, JSONObject search, ViewWalker.Visitor visitor, boolean includeInvisible) {
        HashMap<Float, ArrayList<View>> viewsMap = new HashMap<>();
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            ArrayList<View> items = viewsMap.get(child.getZ());
            if (items == null) {
                items = new ArrayList<>();
                viewsMap.put(child.getZ(), items);
            }
            items.add(child);
        }
        ArrayList<Float> keys = new ArrayList<>(viewsMap.keySet());
        Collections.sort(keys);
        for (Float value : keys) {
            for (View child : viewsMap.get(value)) {
                visitor.visit(child, this, search, includeInvisible);
            }
        }
    }

    @Override
    public JSONObject getState(View view) {
        // A null view reports zero position and size.
        if (view == null) {
            return JsonUtils.getViewState(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        return JsonUtils.getViewState(location[0], location[1], width, height);
    }

    @Override
    public void visitChildren(View view, JSONObject search, ViewWalker.Visitor visitor, boolean useZOrder, boolean includeInvisible) {
        // Views that cannot hold children have nothing to visit.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        if (useZOrder) {
            traverseChildrenByZOrder((ViewGroup) view, search, visitor, includeInvisible);
        } else {
            traverseChildren((ViewGroup) view, search, visitor, includeInvisible);
        }
    }
}
