package app.base;

import app.provider.Provider;

/**
 * A provider that builds its instance from other providers, so one factory can feed another.
 */
public interface Factory<T> extends Provider<T> {
}
