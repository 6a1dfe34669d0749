package defaults.downloader;

import android.app.Application;

/**
 * App-wide WebView helper, built once by WebViewHelperFactory with the application and the
 * browser settings.
 */
public class WebViewHelper {
    final Application application;
    final BrowserSettings settings;

    public WebViewHelper(Application application, BrowserSettings settings) {
        this.application = application;
        this.settings = settings;
    }
}
