package app.inject;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Service built by ServiceFactory from a context and its wall and monotonic clocks.
 */
public class ServiceImpl {
  final Context context;
  final Clock wallClock;
  final Clock monotonicClock;

  ServiceImpl(Context context, Clock wallClock, Clock monotonicClock) {
    this.context = context;
    this.wallClock = wallClock;
    this.monotonicClock = monotonicClock;
  }
}
