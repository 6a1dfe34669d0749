/*
 * Base activity for downloader screens. On its first creation in the process it binds the
 * FileDownloader service, which resumes unfinished downloads once bound. It also sets frame-drop
 * avoidance with a UI post interval of 15 and initializes NetworkUtils2. Between onResume and
 * onPause it holds a connectivity receiver that posts a NetworkChangedEvent on the default
 * EventBus for every change and may pause all downloads. Each lifecycle super call and each
 * receiver step is wrapped separately, so a failure is printed and sent to ErrorReporter instead
 * of stopping the steps after it.
 */
package browser.videodownloader.five.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.liulishuo.filedownloader.FileDownloader;

import defaults.downloader.ErrorReporter;
import defaults.downloader.NetworkUtils;
import defaults.downloader.NetworkUtils2;
import defaults.downloader.download.DownloadHelper;
import defaults.filehider.UserPrefs;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.application.BaseActivity;
import vault.videolocker.galleryvault.eventbus.NetworkChangedEvent;

/**
 * Sets up the downloader once per process and, while resumed, reacts to connectivity changes.
 */
public abstract class BaseDownloaderActivity extends BaseActivity {

    // Downloader setup runs only once per process
    private static boolean initialized;
    /**
     * Stays null until registerNetworkReceiver first runs, and is then reused for the activity's
     * lifetime.
     */
    NetworkStateReceiver networkStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static flag is shared by all subclasses and never reset, so only the first activity
        // created runs this block.
        if (!initialized) {
            if (!FileDownloader.getImpl().isServiceConnected()) {
                // Unfinished downloads are resumed from the bind callback; if the service is
                // already connected, nothing is resumed here.
                FileDownloader.getImpl().bindService(new Runnable() {
                    @Override
                    public void run() {
                        DownloadHelper.resumeUnfinishedDownloads(BaseDownloaderActivity.this);
                    }
                });
            }

            // Both are process-wide FileDownloader settings, so setting them once here covers
            // every later download.
            if (!FileDownloader.isEnabledAvoidDropFrame()) {
                FileDownloader.enableAvoidDropFrame();
            }
            FileDownloader.setGlobalPost2UIInterval(15);

            NetworkUtils2.initialize(this);

            // Set last, so if any call above throws, the next activity created tries the whole
            // setup again.
            initialized = true;
        }
    }

    @Override
    public void onResume() {
        // Failures are logged, not rethrown, so receiver registration still runs.
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }

        try {
            registerNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Same pattern as onResume, so the unregister below still runs if super.onPause
            // throws.
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }

        try {
            // Pairs with onResume registration, keeping the receiver active only while resumed; an
            // unregister failure is only logged.
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(this, e);
        }
    }

    /**
     * Receivers registered this way run on the main thread, so onReceive must stay short.
     */
    public void registerNetworkReceiver() {
        // Reuses one instance so onPause unregisters the same object that was registered.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        // This is the same action as ConnectivityManager.CONNECTIVITY_ACTION.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * Inner, not static, so each instance holds a reference to the activity that created it.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            EventBus.getDefault().post(new NetworkChangedEvent());
            // The event is posted on every change; downloads pause only when mobile data use is
            // off and no network is available.
            if (!UserPrefs.getInstance(context).getUseMobileData() && !NetworkUtils.isNetworkAvailable(context)) {
                // Pauses every download in FileDownloader, not only this screen's. Nothing in this
                // receiver resumes them when the network returns.
                FileDownloader.getImpl().pauseAll();
            }
        }
    }
}
