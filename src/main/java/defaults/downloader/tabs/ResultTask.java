/*
 * fromCallable wraps the source, subscribeOn and observeOn store executors, and subscribe runs the
 * callable and then delivers its value. Both executors are read at subscribe time, and each
 * subscribe calls the source again, so a value is never shared between subscriptions.
 */
package defaults.downloader.tabs;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A piece of work that ends with one value (null allowed). Nothing runs until subscribe. The work
 * runs on the subscribeOn scheduler (else on the subscribing thread) and the callback on the
 * observeOn scheduler (else on the same thread). A failure is logged and the callback is not called.
 */
public class ResultTask<T> {
    private static final String TAG = "ResultTask";

    private final Callable<T> source;
    private Executor subscribeScheduler;
    private Executor observeScheduler;

    private ResultTask(Callable<T> source) {
        this.source = source;
    }

    public static <T> ResultTask<T> fromCallable(Callable<T> source) {
        return new ResultTask<>(source);
    }

    public ResultTask<T> subscribeOn(Executor scheduler) {
        this.subscribeScheduler = scheduler;
        return this;
    }

    public ResultTask<T> observeOn(Executor scheduler) {
        this.observeScheduler = scheduler;
        return this;
    }

    public void subscribe(final ResultCallback<T> callback) {
        final Executor observer = observeScheduler;
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = source.call();
                } catch (Exception e) {
                    Log.e(TAG, "Task failed", e);
                    return;
                }
                // The value sits in a final local so this runnable can carry it to the observe
                // executor's thread.
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                };
                if (observer != null) {
                    observer.execute(delivery);
                } else {
                    delivery.run();
                }
            }
        };
        if (subscribeScheduler != null) {
            subscribeScheduler.execute(work);
        } else {
            work.run();
        }
    }
}
