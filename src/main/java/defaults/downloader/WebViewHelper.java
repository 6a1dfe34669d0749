package defaults.downloader;

import android.app.Application;

/**
 * App-wide WebView helper, built once by WebViewHelperFactory with the application and the
 * browser settings, which it does not keep: nothing reads them.
 */
public class WebViewHelper {

    public WebViewHelper(Application application, BrowserSettings settings) {
    }
}
