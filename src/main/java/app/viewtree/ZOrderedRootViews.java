package app.viewtree;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import t7.m_2;

import app.viewtree.a_2;

import x7.f_2;

/**
 * Walker that visits the root views of all registered sessions, ordered by ascending Z,
 * passing the wrapped walker on to the visitor.
 */
public class ZOrderedRootViews implements a_2 {

    private final a_2 delegate;

    public ZOrderedRootViews(a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject a(View view) {
        // Returns zero bounds whatever view is passed.
        return x7.b_2.b(0, 0, 0, 0);
    }

    /**
     * Collects the distinct root views of the registered sessions' views that pass
     * f_2.c, sorted by f_2.a ascending.
     */
    ArrayList<View> collectRootViews() {
        ArrayList<View> roots = new ArrayList<>();
        v7.a_2 registry = v7.a_2.a();
        if (registry != null) {
            Collection<m_2> boards = registry.e();
            // Deduplicate by identity
            IdentityHashMap<View, View> seen = new IdentityHashMap<>(boards.size() * 2 + 3);
            for (m_2 board : boards) {
                View bv = board.t();
                if (bv != null && f_2.c(bv)) {
                    View root = bv.getRootView();
                    if (root != null && !seen.containsKey(root)) {
                        seen.put(root, root);
                        // Insert maintaining ascending Z order (back to front)
                        float z = f_2.a(root);
                        int pos = roots.size();
                        while (pos > 0 && f_2.a(roots.get(pos - 1)) > z) pos--;
                        roots.add(pos, root);
                    }
                }
            }
        }
        return roots;
    }

    @Override
    public void a(View root, JSONObject search, a_2.a_3 visitor, boolean zOrder, boolean includeInvisible) {
        // The passed root and zOrder are ignored; every collected root goes to the visitor with
        // the wrapped walker.
        for (View rootView : collectRootViews()) {
            visitor.a(rootView, delegate, search, includeInvisible);
        }
    }
}
