/*
 * Static entry points that route named events to FirebaseStup. The key/value variants all call its
 * content_type_logEvent with only their first two arguments, and logNormalEvent passes a single
 * message to normal_type_logevent. No state is kept, so the methods can be called in any order and
 * from any thread.
 */
package defaults;

import java.util.Map;

public class LogEvents {

    public static void logEvent(String key, String value) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    public static void logTypedEvent(String key, String value) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    /**
     * Only key and value are forwarded and params is never read, so a null, empty or full map has
     * the same effect.
     */
    public static void logEventWithParams(String key, String value, Map<String, String> params) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    public static void logEventWithValue(String key, String value, String additionalValue) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    /**
     * screenName fills the key position and action the value position of the forwarded call.
     */
    public static void logScreenEvent(String screenName, String action) {
        FirebaseStup.content_type_logEvent(screenName,action);
    }

    public static void logAppEvent(String eventType, String details) {
        FirebaseStup.content_type_logEvent(eventType,details);
    }


    /**
     * count is not forwarded, so two calls that differ only in count reach FirebaseStup
     * identically.
     */
    public static void logEventWithCount(String key, String value, long count) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    public static void logTypedEventWithParams(String key, String value, Map<String, String> params) {
        FirebaseStup.content_type_logEvent(key,value);
    }

    public static void logScreenEventWithParams(String screenName, String action, Map<String, String> params) {
        FirebaseStup.content_type_logEvent(screenName,action);
    }

    public static void logNormalEvent(String logMessage) {
        FirebaseStup.normal_type_logevent(logMessage);
    }


    public static void logFlagEvent(String key, String action, boolean flag) {
    }

    public static void logParamsEvent(String key, Map<String, String> params) {
    }


    public static void logMessage(String logMessage) {
    }

    public static void logError(Throwable throwable) {
    }

    public static void logWarning(String warningMessage) {
    }

    public static void logDebugEvent(String debugTag, Map<String, String> debugInfo) {
    }

    public static void logInfo(String infoMessage) {
    }

}
