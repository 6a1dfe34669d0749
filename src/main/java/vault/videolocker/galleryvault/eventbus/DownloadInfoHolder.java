/*
 * Wraps one DownloadInfo reference in a public mutable field set by the constructor, passing null
 * through unchanged.
 */
package vault.videolocker.galleryvault.eventbus;

import defaults.downloader.download.DownloadInfo;

public class DownloadInfoHolder {
    public DownloadInfo downloadInfo;

    public DownloadInfoHolder(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
