/*
 * Three shared executors, created when the class loads, back every task's subscribeOn and
 * observeOn; getIoScheduler and getMainScheduler give the same instances as io and main.
 */
package defaults.downloader.tabs;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The schedulers tasks run and report on. io runs each job at once on a pooled background thread,
 * worker runs jobs one after another on a single background thread, and main posts to the main
 * looper.
 */
public final class RxSchedulers {
    /**
     * A cached pool starts a thread when none is idle and reuses idle ones, so io jobs never queue
     * behind each other; every such thread carries the same name.
     */
    private static final Executor IO = Executors.newCachedThreadPool(daemonThreads("io"));
    /**
     * Jobs run in submission order, so a slow job delays every later worker job.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(daemonThreads("worker"));
    private static final Executor MAIN = new Executor() {
        // Bound to the main looper, so posted jobs run on the UI thread after the current message
        // is handled.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private RxSchedulers() {
    }

    public static Executor io() {
        return IO;
    }

    public static Executor worker() {
        return WORKER;
    }

    public static Executor main() {
        return MAIN;
    }

    public static Executor getIoScheduler() {
        return IO;
    }

    public static Executor getMainScheduler() {
        return MAIN;
    }

    // Daemon threads, so idle schedulers never keep the process alive.
    private static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "rx-" + name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
