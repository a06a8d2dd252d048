/*
 * Delays handing a WorkSpec to a Scheduler until its next run time by posting a runnable through a
 * RunnableScheduler. A map keeps at most one pending runnable per work id, so a later schedule or
 * cancel can find it and withdraw it.
 */
package app.work;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.model.WorkSpec;

/**
 * Keeps one pending runnable per work id and hands the work to the
 * scheduler once its run time has been reached.
 */

public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final Scheduler scheduler;
    private final RunnableScheduler alarm;
    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler alarm) {
        this.scheduler = scheduler;
        this.alarm = alarm;
        this.pendingRunnables = new HashMap<>();
    }

    public void schedule(final WorkSpec workSpec) {

        // A runnable already pending for this id is withdrawn first, so rescheduling never leaves
        // two deliveries queued for one work item.
        Runnable existing = pendingRunnables.remove(workSpec.id);
        if (existing != null) {
            alarm.cancel(existing);
        }

        Runnable toSchedule = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG,
                        String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        pendingRunnables.put(workSpec.id, toSchedule);
        long now = System.currentTimeMillis();
        // The delay is measured from wall-clock now: a next run time of 10500 at now 10000 gives
        // 500 ms.
        long delay = workSpec.calculateNextRunTime() - now;
        alarm.scheduleWithDelay(delay, toSchedule);
    }

    public void cancel(String workSpecId) {
        Runnable runnable = pendingRunnables.remove(workSpecId);
        if (runnable != null) {
            alarm.cancel(runnable);
        }
    }
}
