/*
 * One test of FlowLayout: children that overflow the width wrap onto the next row.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenIntoRows() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(flow.getContext()), new LayoutParams(40, 10));
        }

        // With at most 100 px of width, two 40 px children fit on a row (80), and the third wraps
        // under them.
        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // The measured width is the widest row, 40 + 40, and the height is two rows of 10.
        assertEquals(80, flow.getMeasuredWidth());
        assertEquals(20, flow.getMeasuredHeight());
        assertEquals(40, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(10, flow.getChildAt(2).getTop());
    }
}
