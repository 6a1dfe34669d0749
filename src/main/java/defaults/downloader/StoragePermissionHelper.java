/*
 * Asks for storage access only where it still matters: requiredPermissions() is empty from Android
 * 11 on, so every check then succeeds at once. Below that, checkPermission lists the missing
 * permissions and requests them through an added RequestFragment. That fragment sorts the answer
 * into granted, denied and permanently denied, calls the PermissionCallback and removes itself.
 * checkStoragePermission and check are the same call under other names.
 */
package defaults.downloader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import defaults.Permissions;
import defaults.filehider.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the storage permission the downloader needs to write its files, and asks for it when it
 * is missing. The answer reaches the PermissionCallback when the activity is a FragmentActivity.
 */
public class StoragePermissionHelper {

    /**
     * Request code shared by both request paths; the fragment never compares it, since it only
     * receives answers to its own request.
     */
    private static final int REQUEST_CODE = 0x5e7;
    private static final String FRAGMENT_TAG = "permission_helper2";

    /**
     * Both methods do nothing unless overridden.
     */
    public static class PermissionCallback {
        public void onPermissionGranted() {
        }

        /**
         * showRationale: the user may be told why before asking again; permanently: at least one
         * permission was denied with "don't ask again".
         */
        public void onPermissionDenied(boolean showRationale, boolean permanently, String[] deniedPermissions, String[] permanentlyDenied) {
        }
    }

    /**
     * Returns true when the permission is held. Otherwise it asks for it and returns false; the
     * caller then waits for the callback.
     */
    public static boolean checkPermission(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (!PermissionHelper.checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // Also the path on Android 11 and later, where the list of required permissions is empty.
        if (missing.isEmpty()) {
            return true;
        }
        String[] permissions = missing.toArray(new String[0]);
        if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            // The fragment is committed with commitNow before this call, because a fragment must
            // already be attached to its host to request permissions.
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else {
            // On this path the answer goes to the activity's own onRequestPermissionsResult, and
            // the callback is never called.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        return false;
    }

    public static boolean checkStoragePermission(Activity activity, PermissionCallback callback) {
        return checkPermission(activity, callback);
    }

    public static boolean check(Activity activity, PermissionCallback callback) {
        return checkPermission(activity, callback);
    }

    /**
     * From Android 11 on, the storage permissions grant nothing more: the app writes its own files
     * in the shared download folder without them.
     */
    static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[0];
        }
        return Permissions.StoragePermissions.READ_WRITE;
    }

    /**
     * Headless fragment that receives the permission answer and removes itself.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> denied = new ArrayList<>();
            List<String> permanentlyDenied = new ArrayList<>();
            boolean showRationale = false;
            for (int i = 0; i < permissions.length; i++) {
                // Each refused permission is sorted by whether the rationale may be shown: if so,
                // the user can still be asked again; if not, it counts as permanently denied.
                // Example: A granted and B refused with "don't ask again" gives
                // onPermissionDenied(false, true, [B], [B]).
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        showRationale = true;
                    } else {
                        permanentlyDenied.add(permissions[i]);
                    }
                }
            }
            if (callback != null) {
                // An empty permissions array, as when the request is interrupted, is reported as a
                // denial with empty lists, not as a grant.
                if (denied.isEmpty() && permissions.length > 0) {
                    callback.onPermissionGranted();
                } else {
                    callback.onPermissionDenied(showRationale, !permanentlyDenied.isEmpty(),
                            denied.toArray(new String[0]), permanentlyDenied.toArray(new String[0]));
                }
            }
            // Removed after every answer, whether or not a callback was set; allowing state loss
            // lets this run even after the activity has saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
