package defaults.downloader;

import browser.videodownloader.app.BrowserApp;

import javax.inject.Inject;

/**
 * Holds the browser's tabs. A plain new injects its settings field through the app component
 * (see ProviderFieldInjector).
 */
public class TabHolder {
    @Inject
    BrowserSettings browserSettings;

    public TabHolder() {
        BrowserApp.getAppComponent().inject(this);
    }
}
