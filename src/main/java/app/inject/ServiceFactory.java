/*
 * Dagger factory that builds a ServiceImpl from a context and two Clock instances, one for wall
 * time and one for monotonic time. Each get call asks every provider for a value and constructs a
 * new service, so any sharing depends on what the providers return. The static create and
 * newInstance helpers let callers build the factory or the service directly without going through
 * get.
 */
package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for {@link ServiceImpl}.
 */
public final class ServiceFactory implements Factory<ServiceImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Clock> wallClockProvider;

  private final Provider<Clock> monotonicClockProvider;

  public ServiceFactory(Provider<Context> contextProvider,
      Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
    this.contextProvider = contextProvider;
    this.wallClockProvider = wallClockProvider;
    this.monotonicClockProvider = monotonicClockProvider;
  }

  @Override
  public ServiceImpl get() {
    return newInstance(contextProvider.get(), wallClockProvider.get(), monotonicClockProvider.get());
  }

  public static ServiceFactory create(Provider<Context> contextProvider,
      Provider<Clock> wallClockProvider, Provider<Clock> monotonicClockProvider) {
    return new ServiceFactory(contextProvider, wallClockProvider, monotonicClockProvider);
  }

  /**
   * The clocks are passed through in the same order: wall clock first, then monotonic.
   */
  public static ServiceImpl newInstance(Context context, Clock wallClock,
      Clock monotonicClock) {
    return new ServiceImpl(context, wallClock, monotonicClock);
  }
}
