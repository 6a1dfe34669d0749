/*
 * Passed to InitTask.subscribe; subscribe also accepts null, and then nothing is called.
 */
package defaults.downloader.tabs;

/**
 * Told when an InitTask has completed without error.
 */
public abstract class CompletionCallback {
    public abstract void onComplete();
}
