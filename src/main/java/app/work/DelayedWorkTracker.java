package app.work;

import java.util.HashMap;
import java.util.Map;

import v0.j_2;
import v0.p_2;

/**
 * Keeps one pending runnable per work id and hands the work to the
 * scheduler once its run time has been reached.
 */

public class DelayedWorkTracker {

    static final String TAG = j_2.f("DelayedWorkTracker");

    final Scheduler scheduler;
    private final p_2 alarm;
    /**
     * Plain HashMap with no locking, so schedule and cancel must be called from a single thread.
     */
    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(Scheduler scheduler, p_2 alarm) {
        this.scheduler = scheduler;
        this.alarm = alarm;
        this.pendingRunnables = new HashMap<>();
    }

    /**
     * Cancels any pending runnable for the same id before adding the new one, so a rescheduled id
     * is handed over at most once per call.
     */
    public void schedule(final d1.p_2 workSpec) {

        Runnable existing = pendingRunnables.remove(workSpec.a);
        if (existing != null) {
            alarm.b(existing);
        }

        Runnable toSchedule = new Runnable() {
            @Override
            public void run() {
                j_2.c().a(TAG,
                        String.format("Scheduling work %s", workSpec.a));
                scheduler.schedule(workSpec);
            }
        };
        pendingRunnables.put(workSpec.a, toSchedule);
        long now = System.currentTimeMillis();
        // If that time has already passed, the delay is negative.
        long delay = workSpec.a() - now;
        alarm.a(delay, toSchedule);
    }

    /**
     * Ids with nothing pending are ignored.
     */
    public void cancel(String workSpecId) {
        Runnable runnable = pendingRunnables.remove(workSpecId);
        if (runnable != null) {
            alarm.b(runnable);
        }
    }
}
