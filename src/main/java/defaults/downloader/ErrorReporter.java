/*
 * A lazily created single instance whose logException and logMessage take a context and a
 * throwable or message, but both bodies are empty, so reporting through it has no effect.
 */
package defaults.downloader;

import android.content.Context;

public class ErrorReporter {
    private static ErrorReporter instance = null;

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void logException(Context context, Throwable throwable) {
    }

    public void logMessage(Context context, String message) {
    }
}
