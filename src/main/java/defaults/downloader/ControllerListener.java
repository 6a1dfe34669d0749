package defaults.downloader;

/**
 * Callbacks for URL changes, requests and resets; none has a default implementation.
 */
public interface ControllerListener {

    void onUrlChanged(String finder);

    void onRequest(Bookmark forStatusCodes);

    void onReset();
}
