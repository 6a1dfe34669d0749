/*
 * start launches the system folder picker, opened where possible at the volume holding path, and
 * the host later forwards the picker's result to handleResult, matching it by the requestCode
 * given to start. handleResult persists the granted folder permission, then checks through
 * FileUtils.getDocumentUri whether path is now reachable and calls exactly one of the three
 * callback methods. One helper serves one path and one callback, both fixed at construction.
 */
package defaults.filehider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;

import vault.videolocker.galleryvault.application.ActivityHost;
import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Asks the user for write access to a storage volume (usually the SD card) through the system
 * folder picker, for a path the file system refused to change. The host passes the picker's
 * result to handleResult; the callback then hears onRetry when the path can now be written
 * through the granted folder, onDenied when the user backed out, and onFailed otherwise.
 */
public class ActivityResultHelper {

    public interface ResultCallback {
        void onRetry();

        void onDenied();

        void onFailed();
    }

    private final ResultCallback callback;
    private final String path;

    public ActivityResultHelper(ResultCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    /**
     * Opens the folder picker, on the root of the path's volume where the system allows it. The
     * result comes back to the host's onActivityResult with requestCode.
     */
    public void start(ActivityHost host, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The initial location extra exists only from Android 8.0 on; older pickers open at their
        // own default, as they also do when no volume root is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && path != null) {
            Uri root = FileUtils.getVolumeRootUri(MyApplication.getApplicationContext_(), new File(path));
            if (root != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, root);
            }
        }
        try {
            host.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            callback.onFailed();
        }
    }

    public void handleResult(int resultCode, Intent data) {
        // Any result other than OK, including the cancel from the back button, counts as a
        // refusal.
        if (resultCode != Activity.RESULT_OK) {
            callback.onDenied();
            return;
        }
        // An OK result without a data uri has no folder to use.
        Uri tree = data == null ? null : data.getData();
        if (tree == null) {
            callback.onFailed();
            return;
        }
        Context context = MyApplication.getApplicationContext_();
        try {
            // Kept across restarts, so later operations on this volume need no new request.
            context.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.onFailed();
            return;
        }
        // The user may have picked a folder that does not hold the path.
        if (path == null || FileUtils.getDocumentUri(context, new File(path)) != null) {
            callback.onRetry();
        } else {
            callback.onFailed();
        }
    }
}
