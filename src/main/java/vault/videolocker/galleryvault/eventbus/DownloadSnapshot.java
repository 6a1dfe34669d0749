/*
 * Copies a download task's id, path, status, byte counts and speed into public fields at
 * construction, so later reads need not touch the task. Speed comes from SpeedTracker's estimate
 * for the path and current byte count, falling back to the task's own speed when that estimate is
 * zero or negative. A null task leaves every field at its default of zero, null or false, except
 * autoRetry, which the two-argument constructor sets either way.
 */
package vault.videolocker.galleryvault.eventbus;

import com.liulishuo.filedownloader.BaseDownloadTask;

import defaults.downloader.download.SpeedTracker;

public class DownloadSnapshot {
    public BaseDownloadTask task;
    public int id;
    public long soFarBytes;
    public long totalBytes;
    public byte status;
    public String path;
    public long speed;
    public boolean autoRetry;

    public DownloadSnapshot(BaseDownloadTask task, boolean autoRetry) {
        this(task);
        this.autoRetry = autoRetry;
    }

    public DownloadSnapshot(BaseDownloadTask task) {
        if (task != null) {
            this.task = task;
            id = task.getId();
            path = task.getPath();
            status = task.getStatus();

            // The large-file getters return long counts, so sizes beyond the int range fit here.
            soFarBytes = task.getLargeFileSoFarBytes();
            totalBytes = task.getLargeFileTotalBytes();

            long estimatedSpeed = SpeedTracker.estimateSpeed(path, soFarBytes);
            if (estimatedSpeed <= 0) {
                // fall back to the task's own speed, reported in KB/s
                estimatedSpeed = task.getSpeed() * 1024;
            }
            speed = estimatedSpeed;
            // Keeps speed non-negative; for example, a fallback of -3 becomes -3072 and is stored
            // as 3072.
            speed = Math.abs(speed);
        }
    }
}
