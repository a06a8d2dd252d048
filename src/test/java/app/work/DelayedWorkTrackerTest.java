/*
 * Tests that DelayedWorkTracker holds a WorkSpec for its initial delay and then hands it to the
 * scheduler callback, here the add method of a list. Delays run on a main-looper Handler through
 * the RunnableScheduler, so the test moves time forward with Robolectric's idleFor instead of
 * sleeping.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.work.RunnableScheduler;
import androidx.work.impl.model.WorkSpec;

@RunWith(RobolectricTestRunner.class)
public class DelayedWorkTrackerTest {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WorkSpec> scheduled = new ArrayList<>();
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(scheduled::add, new RunnableScheduler() {
        public void scheduleWithDelay(long delayMillis, Runnable runnable) { handler.postDelayed(runnable, delayMillis); }
        public void cancel(Runnable runnable) { handler.removeCallbacks(runnable); }
    });

    private static WorkSpec work(long initialDelay) {
        // Every spec made here has the id "work", which is what lets a second schedule replace the
        // first one and cancel find it.
        WorkSpec workSpec = new WorkSpec("work", "Worker");
        workSpec.initialDelay = initialDelay;
        return workSpec;
    }

    @Test
    public void handsWorkToSchedulerAfterDelayAndRescheduleReplaces() {
        WorkSpec first = work(1000);
        WorkSpec second = work(3000);
        tracker.schedule(first);
        // Same id as first, so first's pending runnable is cancelled and only second is handed
        // over.
        tracker.schedule(second);

        // At 1500 ms first's 1000 ms delay has passed, yet nothing was handed over. By 3500 ms
        // second's 3000 ms delay has also passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(scheduled.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList(second), scheduled);
    }

    @Test
    public void cancelledWorkIsNotHandedOver() {
        tracker.schedule(work(1000));
        // cancel takes the spec's id, the same string the WorkSpec was built with.
        tracker.cancel("work");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(scheduled.isEmpty());
    }
}
