/*
 * Forwards browser and downloader events. logBrowserEvent reports through ErrorReporter and then
 * initializes RemoteConfig with the same context and package name. downloaderLogEvent passes only
 * key and screenClass to FirebaseStup and never reads context.
 */
package defaults.downloader;

import android.content.Context;

import defaults.FirebaseStup;

public class BrowserLogEvent {

    public static void logBrowserEvent(Context context, String packageName) {
        ErrorReporter.getInstance().logMessage(context,packageName);
        RemoteConfig.initialize(context,packageName);
    }

    public static void downloaderLogEvent(Context context,String key,String screenClass) {
        FirebaseStup.downloader_content_type_logEvent(key,screenClass);
    }
}
