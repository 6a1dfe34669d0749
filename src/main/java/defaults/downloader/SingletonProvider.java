/*
 * Wraps a Provider so that its first result is cached and returned by every later get, and it also
 * serves as a Dagger Lazy. get uses double-checked locking over volatile fields, and of avoids
 * wrapping a provider that is already wrapped.
 */
package defaults.downloader;

import dagger.Lazy;

import javax.inject.Provider;

public final class SingletonProvider<T> implements Lazy<T>, Provider<T> {
  static final boolean assertionsDisabled = true;
  /**
   * The sentinel separates "not yet computed" from a real null result, so a null is also cached.
   */
  private static final Object UNINITIALIZED = new Object();
  private volatile Object instance = UNINITIALIZED;

  private volatile Provider<T> delegate;

  private SingletonProvider(Provider<T> delegate) {
    assert assertionsDisabled || delegate != null;
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // delegate.get can re-enter this get on the same thread, because the lock is reentrant,
          // and store a value first; a different stored value is rejected.
          Object currentInstance = instance;
          if (currentInstance != UNINITIALIZED && currentInstance != result) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning "
                    + "different results: "
                    + currentInstance
                    + " & "
                    + result
                    + ". This is likely due to a circular dependency.");
          }
          instance = result;
          // Releases the delegate, which is never read again once instance holds the result.
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  public static <T> Provider<T> of(Provider<T> delegate) {
    NullChecks.requireNonNull(delegate);
    return delegate instanceof SingletonProvider ? delegate : new SingletonProvider<>(delegate);
  }
}
