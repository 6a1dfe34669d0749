/*
 * Drives a hide or unhide as at most two passes through MediaFileManager. The first pass's worker
 * callbacks record the path that needs write access and any originals left behind. Its result then
 * goes through holdOrRun, which either reports it or parks it in heldResult until the
 * ActivityResultHelper's answer reaches onGrant. proceed then releases the parked result, or sets
 * retrying and starts the second pass, whose result is reported directly. Fields are shared
 * between the worker and main threads, so the worker-written ones are volatile.
 */
package vault.videolocker.galleryvault.content;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import defaults.filehider.ActivityResultHelper;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.ActivityHost;
import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Runs one hide() or unhide() of a list of files through
 * MediaFileManager and reports to the screen's listener on the main thread.
 *
 * When the file system refuses a write (an SD card below Android 8, or an original that could be
 * copied but not deleted), the listener first hears onWriteAccessNeeded. The screen then calls
 * startActivityTask so the user can grant write access, and hands the result to
 * onActivityResult. After a grant the files that were left are done again, and one final result
 * covers the whole task. Without a grant the first result is reported as it was.
 */
public class MediaTaskController implements ActivityResultHelper.ResultCallback {

    /**
     * Hide: the result of the task.
     */
    public interface TaskListener {
        void onWriteAccessNeeded(String path);

        void onError(String message);

        /**
         * paths are the original paths hidden; cantDelete marks a result whose originals could
         * not all be deleted, to be shown as a dialog.
         */
        void onResult(Set<String> paths, int success, int failed, String reason, boolean cantDelete);

        void showProgress();
    }

    /**
     * Unhide: the result of the task.
     */
    public interface ListTaskListener {
        void onWriteAccessNeeded(String path);

        void showListProgress();

        void onListError(String message);

        void onListResult(List<MediaFileInfo> files);
    }

    /**
     * MediaFileManager's hide callbacks. onWriteAccessNeeded and onPendingPaths come on the worker
     * thread, the others on the main thread.
     */
    public interface ConfirmTaskListener extends TaskListener {
        /**
         * The answer of checkFilesRemovable: true when every original was deleted.
         */
        void onConfirm(boolean deletable);

        /**
         * Originals that were copied into the vault but could not be deleted.
         */
        void onPendingPaths(List<String> paths);
    }

    /**
     * MediaFileManager's unhide callbacks. onWriteAccessNeeded comes on the worker thread.
     */
    public interface ListTaskCallback {
        void onRestored(List<MediaFileInfo> files);

        void onFailure(String message);

        void onWriteAccessNeeded(String path);
    }

    /**
     * Answer of a delete: 0 done, 1 failed.
     */
    public interface ProgressCallback {
        void onProgress(int code);
    }

    /**
     * Answer of a folder save: the folder's id, or -1 when it failed.
     */
    public interface IndexCallback {
        void onFolderSaved(int folderId);
    }

    /**
     * grant leaves GRANT_PENDING once, for one of the other two values, and never goes back; later
     * answers are ignored.
     */
    private static final int GRANT_PENDING = 0;
    private static final int GRANT_GIVEN = 1;
    private static final int GRANT_REFUSED = 2;

    /**
     * The folder files are hidden into. An unhide does not use it.
     */
    private final int folderId;
    /**
     * Kept for the retry: the hide retry filters it by hiddenPaths, and the unhide retry passes it
     * again.
     */
    private List<MediaFileInfo> files;
    /**
     * Only hide sets taskListener, which is how proceed tells a hide from an unhide.
     */
    private TaskListener taskListener;
    private ListTaskListener listTaskListener;

    /**
     * Original paths hidden so far. MediaFileManager adds each moved path to this set and counts
     * it as a success again on the retry.
     */
    private final Set<String> hiddenPaths = new HashSet<>();
    /**
     * Files an unhide restored before write access was asked for.
     */
    private List<MediaFileInfo> restoredFiles;

    // Written on the worker thread before the first pass's result is posted to the main thread.
    private volatile String pendingPath;
    private volatile boolean writeRefused;
    /**
     * Null unless the first hide pass left originals undeleted; proceed then has them deleted
     * before any retry.
     */
    private volatile List<String> undeletedPaths;

    /**
     * Set once the retry starts; from then on results skip holdOrRun's hold and no further write
     * access is asked for.
     */
    private boolean retrying;
    private int grant = GRANT_PENDING;
    /**
     * The first pass's result, held while the user is asked for write access.
     */
    private Runnable heldResult;
    /**
     * Set when originals still could not be deleted after the grant; reportHidden then adds a note
     * and forces cantDelete.
     */
    private boolean deleteFailed;
    /**
     * Hide: the first pass's failure count and reason, and how many files the retry does again.
     */
    private int firstFailed;
    private String firstReason;
    /**
     * Used as the failure count when the retry ends in an error.
     */
    private int retryCount;
    /**
     * Created on the first startActivityTask with the pending path at that moment, then reused.
     */
    private ActivityResultHelper permissionHelper;

    public MediaTaskController(int folderId) {
        this.folderId = folderId;
    }

    /**
     * Hides the files into this controller's folder.
     */
    public void hide(List<MediaFileInfo> files, TaskListener listener) {
        this.files = files;
        this.taskListener = listener;
        listener.showProgress();
        // The notify argument is true from Android 5 on; the retry in retryHide always passes
        // false.
        MediaFileManager.moveFiles(folderId, files, hiddenPaths,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP, new HideListener());
    }

    /**
     * Restores the files to their original places.
     */
    public void unhide(List<MediaFileInfo> files, ListTaskListener listener) {
        this.files = files;
        this.listTaskListener = listener;
        listener.showListProgress();
        // The first pass passes null where the retry passes restoredFiles, and true where the
        // retry passes false.
        MediaFileManager.restoreFiles(files, null, true, new RestoreCallback());
    }

    /**
     * Asks the user for write access to the path reported by onWriteAccessNeeded. The result must come
     * back through onActivityResult.
     */
    public void startActivityTask(ActivityHost host, int requestCode) {
        if (permissionHelper == null) {
            // Must come after onWriteAccessNeeded, since the helper takes pendingPath as set by
            // then; a later call reuses the same helper and path.
            permissionHelper = new ActivityResultHelper(this, pendingPath);
        }
        permissionHelper.start(host, requestCode);
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Results that arrive before startActivityTask are dropped.
        if (permissionHelper != null) {
            permissionHelper.handleResult(resultCode, data);
        }
    }

    @Override
    public void onRetry() {
        // The helper's three outcomes map onto two grant states: a retry counts as given, a denial
        // or a failure as refused.
        onGrant(GRANT_GIVEN);
    }

    @Override
    public void onDenied() {
        onGrant(GRANT_REFUSED);
    }

    @Override
    public void onFailed() {
        onGrant(GRANT_REFUSED);
    }

    private void onGrant(int grant) {
        if (this.grant != GRANT_PENDING) {
            return;
        }
        this.grant = grant;
        // The picker can answer before the first pass has finished; the first result then goes
        // on from holdOrRun.
        if (heldResult != null) {
            proceed();
        }
    }

    /**
     * Reports the first pass's result at once, unless write access is being asked for: then the
     * result waits for the user's answer.
     */
    private void holdOrRun(Runnable result) {
        // Results of the retry, and of a pass that never needed write access, go straight to the
        // listener.
        if (retrying || pendingPath == null) {
            result.run();
            return;
        }
        heldResult = result;
        if (grant != GRANT_PENDING) {
            proceed();
        }
    }

    private void proceed() {
        Runnable result = heldResult;
        // Cleared first so the held result is used at most once.
        heldResult = null;
        // Refused: the first result is reported unchanged. Given: it is dropped, and the retry's
        // result takes its place.
        if (grant != GRANT_GIVEN) {
            result.run();
            return;
        }
        // Set before any second call, so the callbacks that follow know they belong to the retry.
        retrying = true;
        if (taskListener != null) {
            taskListener.showProgress();
            if (undeletedPaths != null) {
                // The originals are deleted first; the answer comes to HideListener.onConfirm.
                MediaFileManager.checkFilesRemovable(undeletedPaths, new HideListener());
            } else {
                retryHide();
            }
        } else {
            listTaskListener.showListProgress();
            // The retry passes the full file list together with the files the first pass restored.
            MediaFileManager.restoreFiles(files, restoredFiles, false, new RestoreCallback());
        }
    }

    private void retryHide() {
        // Files whose move the first pass did not record; e.g. 5 files with 3 hidden leave 2.
        List<MediaFileInfo> remaining = new ArrayList<>();
        for (MediaFileInfo file : files) {
            // MediaFileManager records the absolute path of each file it moved.
            if (!hiddenPaths.contains(new File(file.getPath()).getAbsolutePath())) {
                remaining.add(file);
            }
        }
        // writeRefused is set only by a refused write, so a pass that failed only on deletes moves
        // nothing again.
        if (!writeRefused || remaining.isEmpty()) {
            // Only originals were left to delete; the first pass's counts stand.
            reportHidden(hiddenPaths, hiddenPaths.size(), firstFailed, firstReason, false);
            return;
        }
        // Kept for onError: if this pass fails, these files count as failed.
        retryCount = remaining.size();
        MediaFileManager.moveFiles(folderId, remaining, hiddenPaths, false, new HideListener());
    }

    private void reportHidden(Set<String> paths, int success, int failed, String reason, boolean cantDelete) {
        // Example: a reason of "X" becomes "X", a blank line, then the cant-write text; a null
        // reason becomes the text alone.
        if (deleteFailed) {
            String text = MyApplication.getApplicationContext_().getString(R.string.delete_failed_cant_write);
            reason = reason == null ? text : reason + "\n\n" + text;
            cantDelete = true;
        }
        taskListener.onResult(paths, success, failed, reason, cantDelete);
    }

    private void post(Runnable runnable) {
        // Always posts, so worker-thread callbacks reach the listeners on the main thread.
        MyApplication.myApplication().runOnMainThread(runnable);
    }

    /**
     * A new instance is made for each MediaFileManager call; all state lives in the enclosing
     * controller.
     */
    private class HideListener implements ConfirmTaskListener {

        @Override
        public void onWriteAccessNeeded(final String path) {
            // Only the first pass asks; the retry runs without notify.
            writeRefused = true;
            askForWriteAccess(path);
        }

        @Override
        public void onPendingPaths(List<String> paths) {
            // On the retry, undeleted originals are not asked about again; they only mark the
            // report through deleteFailed.
            if (retrying) {
                deleteFailed = true;
                return;
            }
            // Copied because the list is kept until proceed, which runs on another thread.
            undeletedPaths = new ArrayList<>(paths);
            askForWriteAccess(paths.get(0));
        }

        private void askForWriteAccess(final String path) {
            // Only the first request reaches the listener; one pass can report both a refused
            // write and undeleted originals.
            if (pendingPath != null) {
                return;
            }
            pendingPath = path;
            post(new Runnable() {
                @Override
                public void run() {
                    taskListener.onWriteAccessNeeded(path);
                }
            });
        }

        @Override
        public void onConfirm(boolean deletable) {
            // Deletion problems do not stop the retry; they only add the note in reportHidden.
            if (!deletable) {
                deleteFailed = true;
            }
            retryHide();
        }

        @Override
        public void onResult(final Set<String> paths, final int success, final int failed, final String reason,
                final boolean cantDelete) {
            // The first pass's numbers are kept for retryHide, which reports them when nothing
            // needs moving again.
            if (!retrying) {
                firstFailed = failed;
                firstReason = reason;
            }
            holdOrRun(new Runnable() {
                @Override
                public void run() {
                    reportHidden(paths, success, failed, reason, cantDelete);
                }
            });
        }

        @Override
        public void onError(final String message) {
            holdOrRun(new Runnable() {
                @Override
                public void run() {
                    // A retry that hid nothing more still reports what the first pass hid.
                    if (retrying && !hiddenPaths.isEmpty()) {
                        // e.g. 3 hidden in the first pass and 2 retried without success: success
                        // 3, failed 2, with the error as the reason.
                        reportHidden(hiddenPaths, hiddenPaths.size(), retryCount, message, false);
                    } else {
                        taskListener.onError(message);
                    }
                }
            });
        }

        @Override
        public void showProgress() {
            taskListener.showProgress();
        }
    }

    /**
     * Unhide counterpart of HideListener; it never sets writeRefused.
     */
    private class RestoreCallback implements ListTaskCallback {

        @Override
        public void onWriteAccessNeeded(final String path) {
            // Same rule as askForWriteAccess, and the retry never asks either.
            if (retrying || pendingPath != null) {
                return;
            }
            pendingPath = path;
            post(new Runnable() {
                @Override
                public void run() {
                    listTaskListener.onWriteAccessNeeded(path);
                }
            });
        }

        @Override
        public void onRestored(final List<MediaFileInfo> restored) {
            // Kept so the retry can be told what was already restored; the retry's own list is
            // reported as it comes.
            if (!retrying) {
                restoredFiles = restored;
            }
            holdOrRun(new Runnable() {
                @Override
                public void run() {
                    listTaskListener.onListResult(restored);
                }
            });
        }

        @Override
        public void onFailure(final String message) {
            holdOrRun(new Runnable() {
                @Override
                public void run() {
                    listTaskListener.onListError(message);
                }
            });
        }
    }
}
