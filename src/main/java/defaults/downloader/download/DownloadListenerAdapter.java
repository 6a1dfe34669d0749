package defaults.downloader.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

/**
 * Swallows the library's int-sized callbacks so subclasses handle only the long-sized overloads,
 * which the library calls on a FileDownloadLargeFileListener.
 * Subclasses must implement pending, progress and paused, while connected and retry default to
 * no-ops.
 */
public abstract class DownloadListenerAdapter extends FileDownloadLargeFileListener {

    /**
     * Empty on purpose, so nothing reaches subclasses through the int overloads.
     */
    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public abstract void pending(BaseDownloadTask task, long soFarBytes, long totalBytes);

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public abstract void progress(BaseDownloadTask task, long soFarBytes, long totalBytes);

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    public abstract void paused(BaseDownloadTask task, long soFarBytes, long totalBytes);

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    public void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
    }

    @Override
    public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
    }

    public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final long soFarBytes) {
    }
}
