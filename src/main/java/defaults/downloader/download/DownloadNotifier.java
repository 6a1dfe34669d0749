/*
 * Shows one notification per download task, keyed by the task id, with a progress bar and a status
 * line. The first update for an id posts a starting notification and caches its builder. Later
 * updates reuse that builder, rewrite the text from the task's status and speed, and post again
 * under the same id. cancel removes both the builder and the notification, so the next update for
 * that id starts over. The singleton and its map use no locks.
 */
package defaults.downloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import browser.videodownloader.five.activity.DownloadingActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;

import defaults.downloader.ErrorReporter;

import java.util.HashMap;

import vault.videolocker.galleryvault.R;

/**
 * show notification for downloading (if task is not empty)
 */
public class DownloadNotifier {

    /**
     * Set after the channel is first created on Android O and later, so later downloads skip
     * creating it again.
     */
    private boolean channelCreated;
    /**
     * Builders keyed by task id. An entry means the starting notification for that id has already
     * been posted.
     */
    private HashMap<Integer, NotificationCompat.Builder> builders;


    private static DownloadNotifier instance;
    private NotificationManager notificationManager;

    private DownloadNotifier() {

    }

    /**
     * Lazily created and not synchronized; two threads calling this at the same time could each
     * build an instance.
     */
    public static DownloadNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadNotifier();
        }
        return instance;
    }

    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void ensureBuilders() {
        if (builders == null) {
            builders = new HashMap<>(3);
        }
    }

    /**
     * A null task, a null context or id 0 is ignored.
     */
    public void update(Context context, BaseDownloadTask downloadTask) {
        if (downloadTask != null &&
                context != null &&
                downloadTask.getId() != 0) {
            ensureBuilders();
            boolean isIndeterminate = true;
            // The first call for an id only posts the indeterminate starting notification. Status
            // text and real progress appear from the second call on.
            NotificationCompat.Builder builder = builders.get(downloadTask.getId());
            if (builder == null) {
                //start download: show notification
                builders.put(downloadTask.getId(), startNotification(context, downloadTask.getId(), downloadTask.getFilename()));
            } else {
                //progress updates, by the status code of the download task
                switch (downloadTask.getStatus()) {
                    // Only statuses 3 and 4 get a time-left text and a determinate bar; every
                    // other status keeps the bar indeterminate. A status not listed here leaves
                    // the previous text in place.
                    case 3:
                    case 4:
                        // Prefers SpeedTracker's bytes-per-second estimate. When that is 0 (no
                        // sample yet, or no bytes since the baseline), it falls back to the task's
                        // own speed, scaled by 1024.
                        long curEstimatedSpeed = SpeedTracker.estimateSpeed(downloadTask.getPath(), downloadTask.getLargeFileSoFarBytes());
                        if (curEstimatedSpeed == 0) {
                            curEstimatedSpeed = downloadTask.getSpeed() * 1024;
                        }
                        // Remaining bytes divided by bytes per second, times 1000, gives
                        // milliseconds. For example, 10485760 bytes left at 1048576 B/s gives
                        // 10000 ms for formatDuration.
                        final String estimatedSpeedStr = curEstimatedSpeed == 0 ? context.getString(R.string.unknown).toLowerCase() : DownloadHelper.formatDuration((long) ((downloadTask.getLargeFileTotalBytes() - downloadTask.getLargeFileSoFarBytes()) * 1f / (curEstimatedSpeed) * 1000f));
                        builder.setContentText(context.getString(R.string.left, estimatedSpeedStr));
                        isIndeterminate = false;
                        break;
                    case -2:
                    case 0:
                        builder.setContentText(context.getString(R.string.paused));
                        break;
                    case -3:
                        builder.setContentText(context.getString(R.string.finished));
                        break;
                    case -4:
                    case -1:
                        builder.setContentText(context.getString(R.string.error));
                        break;
                    case 5:
                        builder.setContentText(context.getString(R.string.retrying));
                        break;
                    case 2:
                    case 6:
                        builder.setContentText(context.getString(R.string.connecting));
                        break;
                    case 1:
                    case 10:
                    case 11:
                        builder.setContentText(context.getString(R.string.waiting));
                        break;
                }

                //show
                // In KB, so sizes past 2 GB stay in int range.
                builder.setProgress((int) (downloadTask.getLargeFileTotalBytes() / 1024),
                        (int) (downloadTask.getLargeFileSoFarBytes() / 1024),
                        downloadTask.getLargeFileTotalBytes() == 0 || isIndeterminate);
                // Errors from building or posting are reported instead of thrown, so a failed post
                // does not escape to the caller of update.
                try {
                    Notification notification = builder.build();
                    getNotificationManager(context).notify(downloadTask.getId(), notification);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().logException(context, e);
                }
            }
        }
    }

    /**
     * Does nothing until update has created the map. After removal, the next update for this id
     * posts a new starting notification.
     */
    public void cancel(Context context, int downloadId) {
        if (builders != null && downloadId != 0 && context != null) {
            builders.remove(downloadId);
            NotificationManager notificationManager = getNotificationManager(context);
            notificationManager.cancel(downloadId);
        }
    }

    /**
     * The channel id "download" must match the id passed to the builder in startNotification. Low
     * importance, with vibration and lights off, keeps the channel quiet.
     */
    private void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (channelCreated) return;
        channelCreated = true;

        final String id = "download";
        final String name = "Downloading";
        final String description = "Notify downloading progress.";
        final int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationManager notificationManager = getNotificationManager(context);

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setDescription(description);
        mChannel.enableVibration(false);
        mChannel.enableLights(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    private NotificationCompat.Builder startNotification(Context context, int downloadId, String filename) {
        createChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "download");
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(false);
        builder.setDefaults(32);
        builder.setTicker(context.getString(R.string.downloading));
        builder.setContentTitle(context.getString(R.string.downloading));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setProgress(0, 0, true);
        Intent intent = new Intent(context, DownloadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every download uses request code 0 and the same intent, so all notifications open the
        // downloading screen, reordering an existing one to the front. An explicit mutability flag
        // such as FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_file_download_white_24dp_noti);

        // Posted at once so the notification appears before any progress arrives.
        Notification notification = builder.build();
        getNotificationManager(context).notify(downloadId, notification);

        return builder;
    }

    /**
     * Ignores the context and returns a fixed string joined from literal pieces.
     */
    public static String getAppPackage(Context context) {
        String n = "v" + "ault.v" + "ideolocker.gall" + "eryvault";
        return n;
    }
}
