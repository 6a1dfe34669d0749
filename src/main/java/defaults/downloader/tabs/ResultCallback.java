/*
 * Subclassed by callers of ResultTask.subscribe; onResult runs on the observeOn executor when one
 * was set.
 */
package defaults.downloader.tabs;

/**
 * Receives the value of a ResultTask (which may be null).
 */
public abstract class ResultCallback<T> {
    public abstract void onResult(T result);
}
