/*
 * Answers connectivity questions from the platform ConnectivityManager's active network. Both
 * public checks share getActiveNetwork and treat a missing manager or no active network as not
 * connected.
 */
package defaults.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks for the downloader's Wi-Fi-only rule.
 */
public class NetworkUtils {

    /**
     * True when the active connection is Wi-Fi or Ethernet, where downloads may always run.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connected mobile-data network gives false here but true in isAnyNetworkConnected.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * True when any network is connected, mobile data included.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager maps to null, which both callers read as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
