/*
 * Turns a download record into a running FileDownloader task and reacts to that task's events.
 * schedule builds the task, registers it in DownloadTaskManager under the target path, takes a
 * wake lock and starts it; a single shared TaskListener then receives the callbacks of every task.
 * Each callback goes through report, which updates the notification and posts a DownloadSnapshot,
 * but only for the task the manager currently holds for that path. On completion the record is
 * marked finished, counted in UserPrefs and imported. Pause, completion and error each release the
 * wake lock.
 */
package defaults.downloader.download;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import defaults.downloader.DownloadFileHelper;
import defaults.downloader.content.DownloadRecordStore;
import defaults.filehider.UserPrefs;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.eventbus.DownloadInfoHolder;
import vault.videolocker.galleryvault.eventbus.DownloadSnapshot;

/**
 * Runs the FileDownloader task of a download record. The task downloads info.getTitle() (the
 * URL) to info.getAbsolutePath(), is tracked in DownloadTaskManager by that path, carries the
 * info as its tag, and reports every state change to the notification, the speed tracker and
 * EventBus (DownloadSnapshot). A finished file goes to the vault's Download folder.
 */
public class DownloadScheduler {

    /**
     * Times FileDownloader retries a failed connection when auto retry is asked for.
     */
    private static final int AUTO_RETRY_TIMES = 3;

    private static DownloadScheduler instance;
    /**
     * Set by schedule and read by the listener callbacks, so schedule must have run before any
     * task event arrives.
     */
    private Context appContext;
    /**
     * One listener serves all tasks; the data of each download comes from the task's tag and path.
     */
    private final TaskListener listener = new TaskListener();

    private DownloadScheduler() {
    }

    public static synchronized DownloadScheduler getInstance() {
        if (instance == null) {
            instance = new DownloadScheduler();
        }
        return instance;
    }

    /**
     * Starts or resumes the download. Nothing happens while a task for the same file runs. With
     * Wi-Fi-only downloads (UserPrefs.getUseMobileData() false) the task waits for Wi-Fi.
     */
    public void schedule(Context context, DownloadInfo info, boolean autoRetry) {
        appContext = context.getApplicationContext();
        String path = info.getAbsolutePath(appContext);
        HashMap<String, BaseDownloadTask> tasks = DownloadTaskManager.getInstance().getTasks();
        // The path is the key, so two records that write to the same file share one slot.
        BaseDownloadTask oldTask = tasks.get(path);
        // A running task is left alone so one file is never downloaded twice at once; a paused,
        // finished or failed task falls through and is replaced.
        if (oldTask != null && oldTask.isRunning()) {
            return;
        }
        // The info travels as the tag so that completed and error can read it back. Auto retry is
        // 3 or 0, and Wi-Fi is required whenever mobile data is turned off.
        BaseDownloadTask task = FileDownloader.getImpl().create(info.getTitle())
                .setPath(path)
                .setTag(info)
                .setAutoRetryTimes(autoRetry ? AUTO_RETRY_TIMES : 0)
                .setWifiRequired(!UserPrefs.getInstance(appContext).getUseMobileData())
                .setListener(listener);
        if (!TextUtils.isEmpty(info.getCookies())) {
            task.addHeader("Cookie", info.getCookies());
        }
        if (!TextUtils.isEmpty(info.getUserAgent())) {
            task.addHeader("User-Agent", info.getUserAgent());
        }
        // A new start forgets the last failure of this file.
        DownloadFileHelper.clearError(appContext, path);
        // A finished or paused task of the same file is replaced in place; a new file is added,
        // which tells the listeners the count changed.
        if (oldTask != null) {
            tasks.put(path, task);
        } else {
            DownloadTaskManager.getInstance().addTask(path, task);
        }
        // Taken on every start; paused, completed and error each release it.
        DownloadTaskManager.getInstance().acquireWakeLock(appContext);
        task.start();
        EventBus.getDefault().post(new DownloadInfoHolder(info));
    }

    public void startDownload(Context context, DownloadInfo info, boolean autoRetry) {
        schedule(context, info, autoRetry);
    }

    private void report(BaseDownloadTask task) {
        // The task of a deleted download is no longer the manager's and shows nothing.
        if (DownloadTaskManager.getInstance().getTasks().get(task.getPath()) != task) {
            return;
        }
        DownloadNotifier.getInstance().update(appContext, task);
        // The flag tells receivers whether this task was created with auto retry.
        EventBus.getDefault().post(new DownloadSnapshot(task, task.getAutoRetryTimes() > 0));
    }

    private class TaskListener extends FileDownloadLargeFileListener {

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            report(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            // Both connected and progress pass the byte count to SpeedTracker, keyed by path, so
            // speed is tracked per file.
            SpeedTracker.recordProgress(task.getPath(), soFarBytes);
            report(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            SpeedTracker.recordProgress(task.getPath(), soFarBytes);
            report(task);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
            report(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            report(task);
            DownloadTaskManager.getInstance().releaseWakeLock();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            DownloadInfo info = (DownloadInfo) task.getTag();
            String path = task.getPath();
            SpeedTracker.removeSample(path);
            // Status 2 is the finished value that DownloadRecordStore filters on. It is set on the
            // in-memory info and on the stored row, which is matched by file name.
            info.setStatus(2);
            DownloadRecordStore.getInstance().updateStatus(appContext, info.getFileName(), 2);
            UserPrefs prefs = UserPrefs.getInstance(appContext);
            // The finished-total and not-yet-seen counters each grow by one, and the single save
            // call persists both.
            prefs.setDownloadFinishedNumber(prefs.getDownloadFinishedNumber() + 1);
            prefs.setDownloadFinishedNotSeen(prefs.getDownloadFinishedNotSeen() + 1);
            prefs.save(appContext);
            // This must run before removeTask: after removal, report's identity check fails, and
            // the finished state would never reach the notification or EventBus.
            report(task);
            DownloadTaskManager.getInstance().removeTask(appContext, path);
            DownloadHelper.logDownloadSuccess(appContext, info.getSourceUrl());
            // The finished file is handed to MediaFileManager from its download path.
            MediaFileManager.importFile(path, info);
            DownloadTaskManager.getInstance().releaseWakeLock();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            DownloadInfo info = (DownloadInfo) task.getTag();
            // The error is stored by path; the next schedule call for that path clears it.
            DownloadFileHelper.recordError(appContext, task.getPath(), e);
            DownloadHelper.logDownloadFailure(appContext, info.getSourceUrl());
            report(task);
            DownloadTaskManager.getInstance().releaseWakeLock();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // Another task already downloads this file; its own listener reports it.
        }
    }
}
