/*
 * Runs once per process: attachBaseContext stores the static instance, onCreate starts
 * ActivityLockTracker and applies the saved language, and each configuration change applies it
 * again. Other code reaches it through the static getters, posts work to the main thread through
 * its handler, and drives the player's sleep timer, where timerRunning is a plain flag set by
 * callers and the CountDownTimer posts EventBus ProgressState events.
 */
package vault.videolocker.galleryvault.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import browser.videodownloader.app.BrowserApp;

import defaults.filehider.ActivityLockTracker;
import defaults.filehider.CloseUtils;
import defaults.filehider.SharedPrefrence;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.eventbus.ProgressState;

/**
 * The app's Application (named in the manifest). BrowserApp builds the downloader and the
 * dependency graph; this class adds the app-wide instance, a main-thread handler, the relock
 * tracker, the chosen language and the player's sleep timer.
 */
public class MyApplication extends BrowserApp {

    /**
     * Null until attachBaseContext runs; both static getters return this same object.
     */
    private static MyApplication instance;

    /**
     * Bound to the main looper, so runnables posted from any thread run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sleep timer: timerRunning is the player's "timer on" flag. countDownTimer is null when no
     * countdown runs, e.g. in "end of video" mode where the flag is on without a countdown.
     */
    private boolean timerRunning;
    private CountDownTimer countDownTimer;

    public static Context getApplicationContext_() {
        return instance;
    }

    public static MyApplication myApplication() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set as early as possible, so code run from BrowserApp.onCreate already finds it.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // After super.onCreate, so BrowserApp's set-up is done before the tracker and the locale
        // are set.
        ActivityLockTracker.init(this);
        loadLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A system configuration change resets the resources to the device language.
        loadLocale(this);
    }

    /**
     * Always posts, also when called on the main thread, so the runnable runs after the caller
     * returns.
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runnableDelay(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void removeRunnable(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Applies the language chosen in Settings (SharedPrefrence language index) to the context's
     * resources; the automatic choice (-1) uses the device language.
     */
    public void loadLocale(Context context) {
        Locale locale = CloseUtils.getLocale(context, SharedPrefrence.getLanguage(context));
        // Also changes the process default locale, so formatting elsewhere follows the chosen
        // language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Only the flag changes: a running countdown is not stopped here, and cancelCountDown leaves
     * the flag as it is.
     */
    public void setTimerRunning(boolean running) {
        timerRunning = running;
    }

    public boolean getTimerRunning() {
        return timerRunning;
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field makes isCountDownIdle true again.
            countDownTimer = null;
        }
    }

    /**
     * Counts down on the calling (main) thread. Each second a ProgressState with the remaining
     * milliseconds is posted; at the end one with enabled=true, after the timer is switched off.
     */
    public void startCountDown(long millis) {
        // Cancelling first keeps at most one countdown; calling again restarts it with the new
        // length.
        cancelCountDown();
        // With a one-second interval, millis 5000 gives about five ticks, counting down from
        // roughly 5000 by a second each, and then onFinish.
        countDownTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                EventBus.getDefault().post(new ProgressState(millisUntilFinished, false));
            }

            @Override
            public void onFinish() {
                // Cleared before posting, so a subscriber that checks isCountDownIdle or
                // getTimerRunning already sees the timer off.
                countDownTimer = null;
                timerRunning = false;
                EventBus.getDefault().post(new ProgressState(0, true));
            }
        };
        countDownTimer.start();
    }

    /**
     * True when no countdown runs (none started, cancelled or finished).
     */
    public boolean isCountDownIdle() {
        return countDownTimer == null;
    }
}
