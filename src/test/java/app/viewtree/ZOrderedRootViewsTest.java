/*
 * Checks that ZOrderedRootViews gathers the root views of the views held by registered ad sessions
 * and visits them from lowest to highest Z. It passes its delegate walker to the visitor. Sessions
 * live in the AdSessionRegistry singleton, so they are cleared after each test.
 */
package app.viewtree;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iab.omid.library.adsession.AdSession;
import com.iab.omid.library.internal.AdSessionRegistry;

@RunWith(RobolectricTestRunner.class)
public class ZOrderedRootViewsTest {

    @After
    public void clearSessions() {
        // The registry is process-wide, so sessions left here would be seen by later tests.
        AdSessionRegistry.getInstance().getAdSessions().clear();
    }

    private View adViewInRoot(FrameLayout root, float rootZ) {
        // Z is set on the root, not on the ad view, because the ordering checked here is the
        // roots' own Z.
        root.setZ(rootZ);
        View ad = new View(root.getContext());
        root.addView(ad);
        return ad;
    }

    @Test
    public void visitsRegisteredRootViewsByZ() {
        FrameLayout front = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout back = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout hidden = new FrameLayout(RuntimeEnvironment.getApplication());
        View frontAd = adViewInRoot(front, 5);
        View hiddenAd = adViewInRoot(hidden, 0);
        hiddenAd.setVisibility(View.INVISIBLE);
        // frontAd is registered twice and hiddenAd is invisible. The expected result lists front
        // once and leaves out hidden, so duplicate roots collapse and a root whose ad view is
        // invisible is skipped in this call.
        for (View ad : new View[] {frontAd, adViewInRoot(back, 1), frontAd, hiddenAd}) {
            AdSessionRegistry.getInstance().getAdSessions().add(new AdSession(ad));
        }
        ViewWalker delegate = new ViewTreeTraverser();
        List<View> visited = new ArrayList<>();

        // The parent and search arguments are null, because the roots come from the registry, not
        // from a passed view.
        new ZOrderedRootViews(delegate).visitChildren(null, null, (view, walker, search, includeInvisible) -> {
            assertEquals(delegate, walker);
            visited.add(view);
        }, false, false);

        // back (Z 1) comes before front (Z 5).
        assertEquals(Arrays.asList(back, front), visited);
    }
}
