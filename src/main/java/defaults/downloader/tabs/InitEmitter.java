/*
 * The only handle an InitListener gets for ending its InitTask, either with success or with an
 * error.
 */
package defaults.downloader.tabs;

/**
 * Ends an InitTask. Only the first call counts; later calls are ignored.
 */
public interface InitEmitter {
    void onComplete();

    /**
     * Same as onComplete.
     */
    void onSuccess();

    void onError(Throwable error);
}
