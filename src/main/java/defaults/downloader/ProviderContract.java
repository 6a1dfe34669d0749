/*
 * A Provider subtype that adds no methods, usable wherever javax.inject.Provider is expected.
 */
package defaults.downloader;

import javax.inject.Provider;

public interface ProviderContract<T> extends Provider<T> {}
