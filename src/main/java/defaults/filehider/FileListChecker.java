/*
 * Checks on a background thread whether any path in a list can be accessed, and, when permission
 * requests are allowed, stops at the first inaccessible path so the caller can ask for access to
 * it. onStart runs on the calling thread before the work begins. Every result is posted to the
 * CheckCallback on the main thread. After onPermissionNeeded, the caller runs startRequest and
 * forwards the activity result to handleResult. The helper then calls onRetry, onDenied or
 * onFailed.
 */
package defaults.filehider;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.List;

import vault.videolocker.galleryvault.application.ActivityHost;
import vault.videolocker.galleryvault.application.MyApplication;

public class FileListChecker implements ActivityResultHelper.ResultCallback {

    /**
     * Written by the background check with the first inaccessible path while permission requests
     * are on; startRequest passes it to the permission helper.
     */
    public String pendingPath;
    public List<String> paths;

    public boolean useSafPermission;
    public CheckCallback callback;
    private ActivityResultHelper permissionHelper;

    public FileListChecker(List<String> paths, CheckCallback callback) {
        this.callback = callback;
        this.paths = paths;
    }

    public void check(boolean useSafPermission) {
        // Permission requests are used only from Lollipop up; below that the flag is false and
        // inaccessible paths are just skipped.
        this.useSafPermission =
                useSafPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        callback.onStart();
        new Thread() {
            @Override
            public void run() {
                // Fails only when the list is non-empty and no path was accessible.
                boolean isFailed = false;
                // Example with permission requests off: for paths [a, b] where only b is
                // accessible, a is skipped, b clears isFailed, and onSuccess is posted, because
                // one accessible path is enough.
                if (!paths.isEmpty()) {
                    isFailed = true;
                    for (String p : paths) {
                        File f = new File(p);
                        if (FileUtils.isAccessible(MyApplication.getApplicationContext_(), f)) {
                            isFailed = false;
                            continue;
                        }
                        if (FileListChecker.this.useSafPermission) {
                            pendingPath = p;
                            MyApplication.myApplication().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPermissionNeeded();
                                }
                            });

                            // Ends the run at once: later paths are not examined and neither
                            // onSuccess nor onFailure is posted.
                            return;
                        }
                    }
                }

                if (isFailed) {
                    MyApplication.myApplication().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                    return;
                }
                MyApplication.myApplication().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }.start();
    }

    public void startRequest(ActivityHost activity, int requestCode) {
        // The helper is created once, with the pendingPath current at the first call, and reused
        // afterwards.
        if (permissionHelper == null) {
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
        // Checks again with permission requests off, so a path that is still inaccessible now
        // counts toward onFailure instead of asking again.
        check(false);
    }

    @Override
    public void onDenied() {
        callback.onFailure();
    }

    @Override
    public void onFailed() {
        callback.onFailure();
    }

    public interface CheckCallback {
        void onSuccess();

        void onFailure();

        void onPermissionNeeded();

        void onStart();
    }
}
