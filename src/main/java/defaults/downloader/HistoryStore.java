/*
 * Static, non-instantiable helper that wraps history edits as tasks: the listener body deletes one
 * entry by URL through the app component's service and then signals completion. HistoryActivity
 * subscribes it on the io scheduler and reloads its list after completion.
 */
package defaults.downloader;

import browser.videodownloader.app.BrowserApp;

import defaults.downloader.tabs.InitEmitter;
import defaults.downloader.tabs.InitListener;
import defaults.downloader.tabs.InitTask;

/**
 * Tasks on the browsing history, kept in the app component's history database (HistoryDatabase).
 */
public final class HistoryStore {

    private HistoryStore() {
    }

    public static InitTask deleteHistoryItem(final String url) {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                BrowserApp.getAppComponent().provideService().deleteHistoryItem(url);
                // Completion is signalled only after the delete call returns, so a listener
                // reacting to it sees the entry gone.
                emitter.onComplete();
            }
        });
    }
}
