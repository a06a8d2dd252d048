/*
 * Checks two parts of ViewTreeTraverser. getState reports a view's position and size as JSON.
 * visitChildren hands each child of a group to a visitor, in child order when its fourth argument
 * is false and by Z when it is true.
 */
package app.viewtree;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTreeTraverserTest {

    @Test
    public void reportsBoundsAndVisitsChildrenInChildAndZOrder() throws Exception {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View[] children = new View[3];
        // The first and last children tie at Z 2, so the Z-ordered walk also shows that children
        // with equal Z keep their child order.
        float[] z = {2, 0, 2};
        for (int i = 0; i < 3; i++) {
            children[i] = new View(parent.getContext());
            children[i].setZ(z[i]);
            parent.addView(children[i]);
        }
        children[0].layout(10, 20, 40, 60); // detached, so its screen location is 0,0
        ViewTreeTraverser traverser = new ViewTreeTraverser();
        List<View> visited = new ArrayList<>();
        ViewWalker.Visitor visitor = (view, walker, search, includeInvisible) -> visited.add(view);

        // Width is 40 - 10 = 30 and height is 60 - 20 = 40. x and y are 0 rather than 10 and 20,
        // so they do not come from the layout position.
        JSONObject bounds = traverser.getState(children[0]);
        assertEquals("0 0 30 40", bounds.getInt("x") + " " + bounds.getInt("y") + " "
                + bounds.getInt("width") + " " + bounds.getInt("height"));

        traverser.visitChildren(parent, null, visitor, false, false);
        assertEquals(Arrays.asList(children), visited);

        visited.clear();
        traverser.visitChildren(parent, null, visitor, true, false);
        // Child 1 (Z 0) comes first, then children 0 and 2 (both Z 2) in their original order.
        assertEquals(Arrays.asList(children[1], children[0], children[2]), visited);
    }
}
