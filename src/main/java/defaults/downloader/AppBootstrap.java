package defaults.downloader;

import android.app.Application;

/**
 * App-wide object built once (ApplicationScopedFactory, wrapped in SingletonProvider) with the
 * application.
 */
public class AppBootstrap {
    final Application application;

    public AppBootstrap(Application application) {
        this.application = application;
    }
}
