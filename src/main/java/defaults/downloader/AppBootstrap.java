/*
 * An empty class whose only constructor takes the application and ignores it.
 */
package defaults.downloader;

import android.app.Application;

/**
 * App-wide object built once (ApplicationScopedFactory, wrapped in SingletonProvider) with the
 * application, which it does not keep: nothing reads it.
 */
public class AppBootstrap {

    public AppBootstrap(Application application) {
    }
}
