package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A {@link Provider} that memoizes the result of a delegate {@link Provider}
 * using double-checked locking.
 */
@SuppressWarnings("unchecked")
public final class DoubleCheckProvider<T> implements Provider<T> {
  // Sentinel marking that no instance has been created yet.
  private static final Object UNINITIALIZED = new Object();

  /**
   * Cleared after the first successful get so the delegate can be garbage collected.
   */
  private volatile Provider<T> delegate;
  /**
   * Volatile so the unsynchronized first read sees a fully published instance.
   */
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheckProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /** Returns a {@link DoubleCheckProvider} wrapping {@code delegate}. */
  public static <P extends Provider<T>, T> Provider<T> provider(P delegate) {
    Preconditions.checkNotNull(delegate);
    // Wrapping an existing DoubleCheckProvider again would only add another lock layer, so it is
    // returned as is.
    if (delegate instanceof DoubleCheckProvider) {
      return delegate;
    }
    return new DoubleCheckProvider<T>(delegate);
  }

  /**
   * Throws an {@code IllegalStateException} if {@code instance} was already set (by a recursive
   * call) to a different object than {@code newInstance}; otherwise returns {@code newInstance}.
   */
  public static Object checkRecursiveResult(Object instance, Object newInstance) {
    // A recursive get may already have stored a value; the same object again is allowed.
    if (instance != UNINITIALIZED && instance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + instance
              + " & "
              + newInstance
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return newInstance;
  }

  @Override
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock because another thread may have finished while this one waited.
        result = instance;
        if (result == UNINITIALIZED) {
          // If the delegate throws, instance stays unset and a later call retries.
          result = delegate.get();
          // Reads instance again, not result, to catch a value stored by a recursive call from
          // delegate.get.
          instance = checkRecursiveResult(instance, result);
          delegate = null;
        }
      }
    }
    return (T) result;
  }
}
