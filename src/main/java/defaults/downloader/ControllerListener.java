/*
 * Listener for URL changes, Bookmark requests and resets raised by a controller.
 */
package defaults.downloader;

public interface ControllerListener {

    void onUrlChanged(String url);

    void onRequest(Bookmark bookmark);

    void onReset();
}
