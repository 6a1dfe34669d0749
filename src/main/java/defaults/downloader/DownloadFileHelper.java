/*
 * Keeps, in two static concurrent maps keyed by target path, the classified state and the message
 * of the last failed download. recordError classifies the exception and writes both maps. The
 * getters read them, with a missing entry meaning no error, and clearError and cleanUp drop
 * entries. The data lives only in memory and is gone when the process ends; the context parameters
 * matter only for the network check in recordError.
 */
package defaults.downloader;

import android.content.Context;

import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, per target file path, why its last download attempt failed. File states: 0 no
 * error, 1 no network, 2 not enough space, 3 connection failed, 4 waiting for Wi-Fi, 5 link
 * expired (the server refused the URL).
 */
public class DownloadFileHelper {

    /**
     * ConcurrentHashMap, so recording and reading from different threads need no extra locking; it
     * also rejects null keys, so a null path throws.
     */
    private static final Map<String, Integer> states = new ConcurrentHashMap<>();
    private static final Map<String, String> messages = new ConcurrentHashMap<>();

    /**
     * Called by the scheduler when a download of this path fails.
     */
    public static void recordError(Context context, String path, Throwable e) {
        int state;
        // The checks run from specific exception types to the fallback, so a policy or space
        // failure is reported as such even when the network is also down.
        if (e instanceof FileDownloadNetworkPolicyException) {
            state = 4;
        } else if (e instanceof FileDownloadOutOfSpaceException) {
            state = 2;
        } else if (e instanceof FileDownloadHttpException) {
            int code = ((FileDownloadHttpException) e).getCode();
            // 403, 404 and 410 mean the server refused the URL, giving 5; any other HTTP code,
            // such as 500, gives 3.
            state = (code == 403 || code == 404 || code == 410) ? 5 : 3;
        } else if (!NetworkUtils.isAnyNetworkConnected(context)) {
            state = 1;
        } else {
            state = 3;
        }
        states.put(path, state);
        // A newer failure overwrites the older one; when the exception has no message its toString
        // is stored instead, so a null message never reaches the map.
        messages.put(path, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public static int getFileState(Context context, String path) {
        Integer state = states.get(path);
        // A path with no recorded failure reads as 0.
        return state == null ? 0 : state;
    }

    /**
     * The same code as getFileState.
     */
    public static int getErrorType(Context context, String path) {
        return getFileState(context, path);
    }

    public static boolean isLinkExpired(Context context, String path) {
        return getFileState(context, path) == 5;
    }

    /**
     * The message of the last failure, or null.
     */
    public static String getErrorMessage(Context context, String path) {
        return messages.get(path);
    }

    /**
     * Forgets the failure kept for this path (no file is deleted): called when the download's
     * files were deleted, and when it starts again.
     */
    public static void clearError(Context context, String path) {
        states.remove(path);
        messages.remove(path);
    }

    /**
     * Forgets the failures of every path; called when the user quits the downloader.
     */
    public static void cleanUp(Context context) {
        states.clear();
        messages.clear();
    }
}
