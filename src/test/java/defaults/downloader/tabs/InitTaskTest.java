/*
 * Checks how InitTask delivers its listener's end signals. The first test subscribes on
 * RxSchedulers.io() and observes on RxSchedulers.main(), then compares the listener's thread and
 * the callback's thread with the main looper's thread. The second subscribes with no schedulers
 * and counts how many end signals reach one CompletionCallback.
 */
package defaults.downloader.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

    @Test
    public void workRunsOnIoAndCompletionIsDeliveredOnMain() throws Exception {
        // Slot 0 records the listener's thread and slot 1 the callback's; the latch lets the test
        // thread wait for the worker.
        final Thread[] threads = new Thread[2];
        final CountDownLatch worked = new CountDownLatch(1);
        InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                threads[0] = Thread.currentThread();
                emitter.onComplete();
                worked.countDown();
            }
        }).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.main()).subscribe(new CompletionCallback() {
            @Override
            public void onComplete() {
                threads[1] = Thread.currentThread();
            }
        });
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        Thread main = Looper.getMainLooper().getThread();
        assertNotSame(main, threads[0]);
        // The completion is queued on the paused main looper, so the callback has not run until
        // the looper is idled.
        assertNull(threads[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, threads[1]);
    }

    @Test
    public void onlyTheFirstEndSignalCounts() {
        final AtomicInteger completions = new AtomicInteger();
        CompletionCallback count = new CompletionCallback() {
            @Override
            public void onComplete() {
                completions.incrementAndGet();
            }
        };
        // With no schedulers the listener runs during subscribe on the test thread, so the count
        // can be read right after.
        InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                emitter.onComplete();
                emitter.onComplete();
            }
        }).subscribe(count);
        assertEquals(1, completions.get());

        // The same callback is reused here: the error ends the task first, so the later onComplete
        // is dropped and the count stays at 1.
        InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                emitter.onError(new RuntimeException("failed"));
                emitter.onComplete();
            }
        }).subscribe(count);
        assertEquals(1, completions.get());
    }
}
