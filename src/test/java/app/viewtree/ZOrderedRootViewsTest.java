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

import t7.m_2;

@RunWith(RobolectricTestRunner.class)
public class ZOrderedRootViewsTest {

    @After
    public void clearSessions() {
        v7.a_2.a().e().clear();
    }

    private View adViewInRoot(FrameLayout root, float rootZ) {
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
        for (View ad : new View[] {frontAd, adViewInRoot(back, 1), frontAd, hiddenAd}) {
            v7.a_2.a().e().add(new m_2(ad));
        }
        a_2 delegate = new ViewTreeTraverser();
        List<View> visited = new ArrayList<>();

        new ZOrderedRootViews(delegate).a(null, null, (view, walker, search, includeInvisible) -> {
            assertEquals(delegate, walker);
            visited.add(view);
        }, false, false);

        assertEquals(Arrays.asList(back, front), visited);
    }
}
