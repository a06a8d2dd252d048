package app.inject;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.provider.Provider;
import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class ClientFactoryTest {

  @Test
  public void buildsClientWithServiceFromProviders() {
    Context context = RuntimeEnvironment.getApplication();
    Settings2 wall = new Settings2() {};
    Settings2 monotonic = new Settings2() {};
    Provider<Context> contextProvider = () -> context;
    ServiceFactory services = ServiceFactory.create(contextProvider, () -> wall, () -> monotonic);

    ClientImpl client = ClientFactory.create(contextProvider, services).get();

    assertSame(context, client.context);
    assertSame(context, client.service.context);
    assertSame(wall, client.service.settings);
    assertSame(monotonic, client.service.secondarySettings);
  }
}
