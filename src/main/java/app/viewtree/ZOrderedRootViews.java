package app.viewtree;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import com.iab.omid.library.adsession.AdSession;
import com.iab.omid.library.internal.AdSessionRegistry;
import com.iab.omid.library.utils.JsonUtils;
import com.iab.omid.library.utils.ViewUtils;

/**
 * Walker that visits the root views of all registered sessions, ordered by ascending Z,
 * passing the wrapped walker on to the visitor.
 */
public class ZOrderedRootViews implements ViewWalker {

    private final ViewWalker delegate;

    public ZOrderedRootViews(ViewWalker delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getState(View view) {
        // Returns zero bounds whatever view is passed.
        return JsonUtils.getViewState(0, 0, 0, 0);
    }

    /**
     * Collects the distinct root views of the registered sessions' views that pass
     * ViewUtils.isVisible, sorted by ViewUtils.getZ ascending.
     */
    ArrayList<View> collectRootViews() {
        ArrayList<View> roots = new ArrayList<>();
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            Collection<AdSession> sessions = registry.getAdSessions();
            // Deduplicate by identity
            IdentityHashMap<View, View> seen = new IdentityHashMap<>(sessions.size() * 2 + 3);
            for (AdSession session : sessions) {
                View adView = session.getAdView();
                if (adView != null && ViewUtils.isVisible(adView)) {
                    View root = adView.getRootView();
                    if (root != null && !seen.containsKey(root)) {
                        seen.put(root, root);
                        // Insert maintaining ascending Z order (back to front)
                        float z = ViewUtils.getZ(root);
                        int pos = roots.size();
                        while (pos > 0 && ViewUtils.getZ(roots.get(pos - 1)) > z) pos--;
                        roots.add(pos, root);
                    }
                }
            }
        }
        return roots;
    }

    @Override
    public void visitChildren(View root, JSONObject search, ViewWalker.Visitor visitor, boolean zOrder, boolean includeInvisible) {
        // The passed root and zOrder are ignored; every collected root goes to the visitor with
        // the wrapped walker.
        for (View rootView : collectRootViews()) {
            visitor.visit(rootView, delegate, search, includeInvisible);
        }
    }
}
