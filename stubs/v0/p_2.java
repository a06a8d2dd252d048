// Stand-in for WorkManager's RunnableScheduler (obfuscated v0.p_2): runs a runnable after a delay.
package v0;

public interface p_2 {
    void a(long delayMillis, Runnable runnable);

    void b(Runnable runnable);
}
