/*
 * Dagger factory that builds a ClientImpl from a context and a ServiceImpl. Each get call fetches
 * both from their providers and constructs a new client. newInstance takes the service as Object
 * and casts it, so a value of any other type fails with ClassCastException.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for {@link ClientImpl}.
 */
public final class ClientFactory implements Factory<ClientImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ServiceImpl> serviceProvider;

  public ClientFactory(Provider<Context> contextProvider, Provider<ServiceImpl> serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ClientImpl get() {
    return newInstance(contextProvider.get(), serviceProvider.get());
  }

  public static ClientFactory create(Provider<Context> contextProvider,
      Provider<ServiceImpl> serviceProvider) {
    return new ClientFactory(contextProvider, serviceProvider);
  }

  public static ClientImpl newInstance(Context context, Object service) {
    return new ClientImpl(context, (ServiceImpl) service);
  }
}
