package defaults.downloader;

import defaults.downloader.tabs.InitTask;

/**
 * The store of the browser's download list.
 */
public interface DownloadRepository {
    /**
     * Empties the download list (the downloaded files stay).
     */
    InitTask deleteAll();
}
