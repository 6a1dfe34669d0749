/*
 * Static hooks for logging events, events with one key-value parameter, and screens; every method
 * body is empty, so calls have no effect.
 */
package defaults.downloader;

import android.content.Context;

public class AnalyticsLogger {

    public static void logEvent(Context context, String event) {
    }

    public static void logEventWithParams(Context context, String event, String key, String value) {
    }

    public static void logScreen(String screen) {
    }
}
