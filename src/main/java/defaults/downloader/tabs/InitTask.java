/*
 * A task is built with create, configured with subscribeOn and observeOn, and started with
 * subscribe, which wraps the listener in a fresh Emitter. The listener runs on the subscribe
 * executor and ends the task through that emitter, and the emitter then hands the callback to the
 * observe executor. Both executors are read when subscribe is called, so changing them afterwards
 * only affects later subscriptions.
 */
package defaults.downloader.tabs;

import android.util.Log;

import java.util.concurrent.Executor;

/**
 * A piece of work that ends without a value. Nothing runs until subscribe. The work runs on the
 * subscribeOn scheduler (else on the subscribing thread) and the callback on the observeOn
 * scheduler (else on the thread that completed). A failure is logged and the callback is not called.
 */
public class InitTask {
    private static final String TAG = "InitTask";

    private final InitListener listener;
    private Executor subscribeScheduler;
    private Executor observeScheduler;

    private InitTask(InitListener listener) {
        this.listener = listener;
    }

    public static InitTask create(InitListener listener) {
        return new InitTask(listener);
    }

    public InitTask subscribeOn(Executor scheduler) {
        this.subscribeScheduler = scheduler;
        return this;
    }

    public InitTask observeOn(Executor scheduler) {
        this.observeScheduler = scheduler;
        return this;
    }

    public void subscribe() {
        subscribe(null);
    }

    public void subscribe(final CompletionCallback callback) {
        // Read once here so the delivery uses the executor set at subscribe time, even if
        // observeOn is called again while the work runs.
        final Executor observer = observeScheduler;
        Runnable work = new Runnable() {
            @Override
            public void run() {
                // A new emitter per run, so subscribing twice runs the listener twice, each run
                // with its own done flag.
                Emitter emitter = new Emitter(callback, observer);
                try {
                    listener.run(emitter);
                } catch (RuntimeException e) {
                    // Only runtime exceptions land here; if the listener had already ended the
                    // task, the emitter drops this error without logging it.
                    emitter.onError(e);
                }
            }
        };
        if (subscribeScheduler != null) {
            subscribeScheduler.execute(work);
        } else {
            work.run();
        }
    }

    private static class Emitter implements InitEmitter {
        private final CompletionCallback callback;
        private final Executor observer;
        /**
         * Set by the first of onComplete or onError; every later call returns at once.
         */
        private boolean done;

        Emitter(CompletionCallback callback, Executor observer) {
            this.callback = callback;
            this.observer = observer;
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            if (callback == null) {
                return;
            }
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            };
            if (observer != null) {
                observer.execute(delivery);
            } else {
                delivery.run();
            }
        }

        @Override
        public void onSuccess() {
            onComplete();
        }

        @Override
        public void onError(Throwable error) {
            if (done) {
                return;
            }
            done = true;
            Log.e(TAG, "Task failed", error);
        }
    }
}
