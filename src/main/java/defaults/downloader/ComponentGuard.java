/*
 * Two null checks with the same behaviour; both end in NullChecks.requireNonNull, which throws on
 * null.
 */
package defaults.downloader;

/**
 * Fails fast with a NullPointerException when a required object is missing.
 */
public final class ComponentGuard {

    private ComponentGuard() {
    }

    public static void checkNotNull(Object object) {
        NullChecks.requireNonNull(object);
    }

    /**
     * Same as checkNotNull.
     */
    public static void checkNonNull(Object object) {
        checkNotNull(object);
    }
}
