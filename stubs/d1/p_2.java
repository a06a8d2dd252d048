// Stand-in for WorkManager's WorkSpec (obfuscated d1.p_2): a work id and when it may next run.
package d1;

public class p_2 {
    public final String a;
    private final long periodStartTime = System.currentTimeMillis();
    private final long initialDelay;

    public p_2(String id, long initialDelay) {
        this.a = id;
        this.initialDelay = initialDelay;
    }

    /** The time (ms) at which the work may next run. */
    public long a() {
        return periodStartTime + initialDelay;
    }
}
