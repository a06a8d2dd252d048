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

import d1.p_2;

@RunWith(RobolectricTestRunner.class)
public class DelayedWorkTrackerTest {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<p_2> scheduled = new ArrayList<>();
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(scheduled::add, new v0.p_2() {
        public void a(long delayMillis, Runnable runnable) { handler.postDelayed(runnable, delayMillis); }
        public void b(Runnable runnable) { handler.removeCallbacks(runnable); }
    });

    @Test
    public void handsWorkToSchedulerAfterDelayAndRescheduleReplaces() {
        p_2 first = new p_2("work", 1000);
        p_2 second = new p_2("work", 3000);
        tracker.schedule(first);
        tracker.schedule(second);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(scheduled.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList(second), scheduled);
    }

    @Test
    public void cancelledWorkIsNotHandedOver() {
        tracker.schedule(new p_2("work", 1000));
        tracker.cancel("work");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(scheduled.isEmpty());
    }
}
