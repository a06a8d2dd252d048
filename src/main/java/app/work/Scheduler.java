package app.work;

import androidx.work.impl.model.WorkSpec;

/**
 * Schedules work; DelayedWorkTracker hands it each work spec once its delay has passed.
 */
public interface Scheduler {
    void schedule(WorkSpec workSpec);
}
