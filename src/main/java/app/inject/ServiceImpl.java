package app.inject;

import android.content.Context;

import app.settings.Settings2;

/**
 * Service built by ServiceFactory from a context and two clock settings.
 */
public class ServiceImpl {
  final Context context;
  final Settings2 settings;
  final Settings2 secondarySettings;

  ServiceImpl(Context context, Settings2 settings, Settings2 secondarySettings) {
    this.context = context;
    this.settings = settings;
    this.secondarySettings = secondarySettings;
  }
}
