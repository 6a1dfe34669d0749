/*
 * Tracks live FileDownloader tasks in a map keyed by file path and owns one partial wake lock for
 * background downloads. addTask and removeTask keep the map current and, on each change, post
 * DownloadTasksChangedEvent and push counts through MessengerService. releaseWakeLock drops the
 * lock only when no task in the map is in an active FileDownloader state, so callers remove
 * finished tasks before calling it. The instance is a lazily created process-wide singleton.
 */
package defaults.downloader.download;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import browser.videodownloader.five.service.MessengerService;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.eventbus.DownloadTasksChangedEvent;

public class DownloadTaskManager {

    private static DownloadTaskManager instance;
    /**
     * Keyed by absolute file path; callers must pass the same path form when adding and removing.
     */
    private HashMap<String, BaseDownloadTask> taskMap = new HashMap<>();

    private PowerManager.WakeLock wakeLock;

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * Acquires at most one lock: while one is held, later calls do nothing, and it stays held
     * until releaseWakeLock finds no active task.
     */
    public void acquireWakeLock(Context context) {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "instaget_background_run");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseWakeLock() {
        try {
            if (hasActiveTasks()) {
                return;
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTaskCount() {
        if (taskMap != null) {
            return taskMap.size();
        }
        return 0;
    }

    /**
     * Returns the live map, so changes made through it skip the events and counts that addTask and
     * removeTask send.
     */
    public HashMap<String,BaseDownloadTask> getTasks() {
        if (taskMap == null) {
            taskMap = new HashMap<>();
        } return taskMap;
    }

    /**
     * Empty paths, null tasks and paths already present are ignored, so the first task for a path
     * wins and listeners are notified only on a real insertion.
     */
    public synchronized void addTask(String filePath, BaseDownloadTask task) {
        if (taskMap == null) {
            taskMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(filePath) && task != null) {
            if (!taskMap.containsKey(filePath)) {
                taskMap.put(filePath, task);
                DownloadTasksChangedEvent event = new DownloadTasksChangedEvent();
                EventBus.getDefault().post(event);
                MessengerService.sendDownloadCount();
            }
        }
    }

    /**
     * Notifies listeners and refreshes both counts even when the path was not in the map.
     */
    public void removeTask(Context context, String filePath) {
        if (taskMap != null && !TextUtils.isEmpty(filePath)) {
            taskMap.remove(filePath);
            DownloadTasksChangedEvent event = new DownloadTasksChangedEvent();
            EventBus.getDefault().post(event);
            MessengerService.sendDownloadCount();
            MessengerService.sendHiddenFileCount(context);
        }
    }

    private boolean hasActiveTasks() {
        if (taskMap == null) {
            return false;
        }

        try {
            Iterator<String> iterator = taskMap.keySet().iterator();
            while (iterator.hasNext()) {
                BaseDownloadTask task = taskMap.get(iterator.next());
                // Treats FileDownloader statuses pending (1), connected (2), progress (3), retry
                // (5) and started (6) as active; any exception while iterating reports no active
                // task.
                if (task != null && (task.getStatus() == 1 || task.getStatus() == 2 || task.getStatus() == 6
                        || task.getStatus() == 5 || task.getStatus() == 3)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
