/*
 * Renames one file or directory on a background thread, trying File.renameTo first and then
 * FileUtils.renameWithContext, and posts the outcome to a RenameCallback on the main thread. There
 * is no constructor, so the caller sets sourcePath, targetPath, tag and callback before calling
 * rename. After a successful rename, both paths are rescanned into the media store and directory
 * renames update MediaFileManager's SD mappings. If both attempts fail while permission requests
 * are allowed, the caller runs startRequest and handleResult, and the helper reports back through
 * onRetry, onDenied or onFailed.
 */
package defaults.filehider;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.regex.Pattern;

import vault.videolocker.galleryvault.application.ActivityHost;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaFileManager;

public class FileRenamer implements ActivityResultHelper.ResultCallback {

    private static final Pattern ILLEGAL_CHARS_PATTERN =
            Pattern.compile("[*\\\\/\":?<>|]");

    public String sourcePath;
    public String targetPath;
    public Object tag;
    public RenameCallback callback;

    public String pendingPath;
    public boolean useSafPermission;
    private ActivityResultHelper permissionHelper;

    public void rename(boolean useSafPermission) {
        this.useSafPermission =
                useSafPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Called on the caller's thread, before the background thread starts.
        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                File srcFile = new File(sourcePath);
                File newFile = new File(targetPath);

                // Read before renaming, because once the rename succeeds nothing exists at
                // sourcePath and isDirectory would return false.
                boolean isDir = srcFile.isDirectory();
                // The fallback runs only when renameTo returns false, and it is given only the new
                // file's name, not the full targetPath.
                if (!srcFile.renameTo(newFile) && !FileUtils.renameWithContext(MyApplication.getApplicationContext_(), srcFile, newFile.getName())) {
                    if (FileRenamer.this.useSafPermission) {
                        pendingPath = sourcePath;
                        MyApplication.myApplication().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPermissionNeeded();
                            }
                        });

                        return;
                    }
                    MyApplication.myApplication().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });

                    return;
                }

                // Both the old and the new path are scanned, and this happens only after a rename
                // has succeeded.
                MediaStoreHelper.scanFile(MyApplication.getApplicationContext_(),
                        sourcePath);
                MediaStoreHelper.scanFile(MyApplication.getApplicationContext_(),
                        targetPath);

                if (isDir) {
                    MediaFileManager.updateSdMappings(sourcePath, targetPath);
                }
                MyApplication.myApplication().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRenamed(sourcePath, targetPath, tag);
                    }
                });
            }
        }.start();
    }

    public void startRequest(ActivityHost activity, int requestCode) {
        if (permissionHelper == null) {
            // The helper is created once, with the pendingPath current at the first call, and
            // reused afterwards.
            permissionHelper = new ActivityResultHelper(this, pendingPath);
        }
        permissionHelper.start(activity, requestCode);
    }

    public void handleResult(int requestCode, Intent intent) {
        if (permissionHelper != null) {
            permissionHelper.handleResult(requestCode, intent);
        }
    }

    @Override
    public void onRetry() {
        // Renames again with permission requests off, so a second failure goes to onError rather
        // than asking for permission again.
        rename(false);
    }

    @Override
    public void onDenied() {
        callback.onError();
    }

    @Override
    public void onFailed() {
        callback.onError();
    }

    public interface RenameCallback {
        /**
         * The tag is the object set on this renamer, passed back as it is so the caller can match
         * the result to its request.
         */
        void onRenamed(String oldPath, String newPath, Object tag);

        void onError();

        void onPermissionNeeded();

        void onStart();
    }
}
