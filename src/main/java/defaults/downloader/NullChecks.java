/*
 * Static helpers that return their argument unchanged, or throw NullPointerException when it is
 * null, with or without a message.
 */
package defaults.downloader;

public final class NullChecks {

  public static <T> T requireNonNull(final T obj) {
    if (obj == null)
      throw new NullPointerException();
    return obj;
  }

  public static <T> T checkNotNull(final T reference, final String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
