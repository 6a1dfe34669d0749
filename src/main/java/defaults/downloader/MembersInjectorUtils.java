/*
 * Helpers for Dagger member injection: injecting an instance and returning it, and a shared
 * injector that sets no fields.
 */
package defaults.downloader;

import dagger.MembersInjector;

public final class MembersInjectorUtils {

  public static <T> T injectAndReturn(MembersInjector<T> membersInjector, T instance) {
    membersInjector.injectMembers(instance);
    return instance;
  }

  @SuppressWarnings("unchecked")
  public static <T> MembersInjector<T> noOpInjector() {
    // One enum constant serves every type T because it never uses T.
    return (MembersInjector) NoOpMembersInjector.INSTANCE;
  }

  private enum NoOpMembersInjector implements MembersInjector<Object> {
    INSTANCE;

    @Override
    public void injectMembers(Object instance) {
      NullChecks.requireNonNull(instance);
    }
  }
}
