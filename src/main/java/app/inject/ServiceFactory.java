package app.inject;

import android.content.Context;

import app.base.Factory;
import app.provider.Provider;
import app.settings.Settings2;

/**
 * Factory for {@link ServiceImpl}.
 */
public final class ServiceFactory implements Factory<ServiceImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings2> settingsProvider;

  private final Provider<Settings2> secondarySettingsProvider;

  public ServiceFactory(Provider<Context> contextProvider,
      Provider<Settings2> settingsProvider, Provider<Settings2> secondarySettingsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.secondarySettingsProvider = secondarySettingsProvider;
  }

  /**
   * Each call asks all three providers again and builds a new ServiceImpl. Nothing is cached here.
   */
  @Override
  public ServiceImpl get() {
    return newInstance(contextProvider.get(), settingsProvider.get(), secondarySettingsProvider.get());
  }

  public static ServiceFactory create(Provider<Context> contextProvider,
      Provider<Settings2> settingsProvider, Provider<Settings2> secondarySettingsProvider) {
    return new ServiceFactory(contextProvider, settingsProvider, secondarySettingsProvider);
  }

  /**
   * The settings are passed through in the same order: primary first, then secondary.
   */
  public static ServiceImpl newInstance(Context context, Settings2 settings,
      Settings2 secondarySettings) {
    return new ServiceImpl(context, settings, secondarySettings);
  }
}
