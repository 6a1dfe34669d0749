/*
 * Supplied by callers as the body of an InitTask; a runtime exception thrown from run is treated
 * as a call to onError.
 */
package defaults.downloader.tabs;

/**
 * The work of an InitTask. It runs on the subscribeOn scheduler and reports its end through the
 * emitter.
 */
public interface InitListener {
    void run(InitEmitter emitter);
}
