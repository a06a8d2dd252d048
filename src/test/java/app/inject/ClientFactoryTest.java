/*
 * Checks that ClientFactory builds a ClientImpl from a context provider and a ServiceFactory, and
 * that the client's service holds the context and the two clocks the providers return. The
 * providers are lambdas returning fixed objects, so the assertSame checks show that the same
 * instances are passed on.
 */
package app.inject;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.UptimeClock;
import com.google.android.datatransport.runtime.time.WallTimeClock;

import javax.inject.Provider;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryTest {

  @Test
  public void buildsClientWithServiceFromProviders() {
    Context context = RuntimeEnvironment.getApplication();
    Clock wall = new WallTimeClock();
    Clock monotonic = new UptimeClock();
    Provider<Context> contextProvider = () -> context;
    // The same context provider feeds both factories, so the client and its service must end up
    // with one shared context.
    ServiceFactory services = ServiceFactory.create(contextProvider, () -> wall, () -> monotonic);

    ClientImpl client = ClientFactory.create(contextProvider, services).get();

    assertSame(context, client.context);
    assertSame(context, client.service.context);
    assertSame(wall, client.service.wallClock);
    assertSame(monotonic, client.service.monotonicClock);
  }
}
