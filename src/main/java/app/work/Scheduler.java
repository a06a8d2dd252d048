package app.work;

/**
 * Schedules work; DelayedWorkTracker hands it each work spec once its delay has passed.
 */
public interface Scheduler {
    void schedule(d1.p_2 workSpec);
}
