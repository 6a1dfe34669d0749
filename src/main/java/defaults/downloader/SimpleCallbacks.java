/*
 * Callback set for page changes, start and stop, and integer progress updates.
 */
package defaults.downloader;

public interface SimpleCallbacks {
    void onPageChanged(int page);

    void onStart();

    void onStop();

    void onProgress(int i);
}
