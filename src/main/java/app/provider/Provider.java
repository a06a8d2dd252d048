package app.provider;

/**
 * Supplies instances of a type on demand.
 */
public interface Provider<T> {
  T get();
}
