/*
 * Gathers download-related values from three sources. The user's preferences supply the
 * parallel-download cap, which is pushed into FileDownloader. The remote cloud config supplies the
 * connection count and the competitor list, each with a built-in default. The package manager
 * supplies the default browser. The any-network check is forwarded to NetworkUtils, so mobile data
 * counts as connected here.
 */
package defaults.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;

import defaults.filehider.UserPrefs;

import vault.videolocker.galleryvault.RemoteCloudConfig;

/**
 * Download network settings and the lists the remote config serves (its defaults when it has no
 * value).
 */
public class NetworkUtils2 {

    /**
     * Caps how many downloads run at the same time, from the user settings. Called once per
     * process after FileDownloader is set up; the cap is set whenever its service connects.
     */
    public static void initialize(Context context) {
        // Read once and captured, so a later change to the preference does not reach a listener
        // registered here.
        final int count = UserPrefs.getInstance(context).getSameTimeDownloadNumber();
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().setMaxNetworkThreadCount(count);
        } else {
            // The listener stays registered, so after a service reconnect the same cap is set
            // again.
            FileDownloader.getImpl().addServiceConnectListener(new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    FileDownloader.getImpl().setMaxNetworkThreadCount(count);
                }

                @Override
                public void disconnected() {
                }
            });
        }
    }

    /**
     * Connections opened per download of 1 MiB or more.
     */
    public static int getMaxConnections(Context context) {
        // The config value must be a decimal integer, or parseInt throws NumberFormatException;
        // with no remote value the default gives 3.
        return Integer.parseInt(RemoteCloudConfig.getConfigValue("max_connections", "3"));
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isAnyNetworkConnected(context);
    }

    /**
     * Package names of other downloader apps, as a JSON array.
     */
    public static String getCompetitorList(Context context) {
        return RemoteCloudConfig.getConfigValue("competitor_list", "[]");
    }

    /**
     * The package of the browser that opens web links by default, or "" when none is chosen (the
     * system resolver would ask).
     */
    public static String getDefaultBrowserPackage(Context context) {
        // The address is only used to ask which activity handles ordinary http links; nothing is
        // opened.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default set, the system resolves to its own chooser, whose package is "android",
        // so that case returns "" just like no match at all.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return "";
        }
        return info.activityInfo.packageName;
    }
}
