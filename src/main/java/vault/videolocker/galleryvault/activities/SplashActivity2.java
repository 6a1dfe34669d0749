/*
 * Chooses at launch whether to show a full-screen ad before opening the pin code screen, and every
 * exit path ends in openPinCode. A file that was shared to the app or opened with it skips the ad
 * step, and the file's path and type are passed along in a bundle. Otherwise a delayed message on
 * the main-thread handler acts as a timeout, and a remote flag picks which of two ad loaders to
 * use. The pinOpened flag makes sure only the first call to openPinCode, whether from a callback,
 * the timeout, onPause or onDestroy, starts the pin screen.
 */
package vault.videolocker.galleryvault.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import defaults.FirebaseStup;
import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.MediaFileUtils;
import defaults.filehider.MessageHelper;
import defaults.filehider.FilePathUtils;

import java.lang.ref.WeakReference;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.adds.AdmobIntertitialAds;
import vault.videolocker.galleryvault.adds.AppAbstractInterface;
import vault.videolocker.galleryvault.adds.AdsManager;
import vault.videolocker.galleryvault.adds.IntertitialAdmobAdLoader;
import vault.videolocker.galleryvault.adds.MopubInterstitialAdLoader;
import vault.videolocker.galleryvault.adds.MopubIntertitialAd;
import vault.videolocker.galleryvault.application.InitilizationActivity;

/**
 * The splash activity.
 */
public class SplashActivity2 extends AppCompatActivity {

    /**
     * Read from remote config in onCreate and fixed for the activity's lifetime.
     */
    private boolean splashUseMoPub;
    public IntertitialAdmobAdLoader admobAdLoader;
    public long startTime = 0;
    /**
     * Any message opens the pin screen. Only what 0 is ever sent, so removeMessages(0) is how each
     * path cancels the timeout.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            openPinCode(null);
        }
    }   ;
    public boolean useAds = false;
    private boolean pinOpened;

    /**
     * Nothing here cancels the timeout, so on this path the pin screen opens when the timeout
     * fires or when errorAd is called.
     */
    private final IntertitialAdmobAdLoader.IntertialAdmobInterface admobCallback = new IntertitialAdmobAdLoader.IntertialAdmobInterface() {
        @Override
        public void openAd() {

        }

        @Override
        public void closeAd() {

        }

        @Override
        public void errorAd(int code) {
            openPinCode(null);
        }

        @Override
        public void showAd() {
            if (admobAdLoader != null) {
                admobAdLoader.showAd();
                LogEvents.logEventWithValue("SplashAd", "Show", "SplashPage");
            }
        }

    };

    private final AppAbstractInterface<MopubInterstitialAdLoader> mopubCallback = new AppAbstractInterface<MopubInterstitialAdLoader>() {
        @Override
        public void onAdClosed(MopubInterstitialAdLoader loader) {
            openPinCode(null);
        }

        @Override
        public void onAdLoaded(MopubInterstitialAdLoader loader) {
            // The timeout is cancelled only if the show call reports success; an ad that can't
            // show goes on to the pin code page at once.
            if (MopubIntertitialAd.createInstance2().showAd(finishChecker)) {
                LogEvents.logEventWithValue("SplashAd", "Show", "SplashPage");
                handler.removeMessages(0);
            } else {
                openPinCode(null);
            }
        }
    };

    /**
     * Holds the activity through a weak reference so the ad code it is handed does not keep the
     * activity alive. run only calls isFinishing and ignores the result.
     */
    private static class FinishChecker implements Runnable {
        private final WeakReference<SplashActivity2> activityRef;

        private FinishChecker(SplashActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity2 activity = activityRef.get();
            if (activity != null) {
                activity.isFinishing();
            }
        }
    }

    public final FinishChecker finishChecker = new FinishChecker(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MopubInterstitialAdLoader.Initilize(this);
        Log.e("splashUseMoPub", String.valueOf(FirebaseStup.splashUseMoPub("splashUseMoPub")));
        splashUseMoPub = FirebaseStup.splashUseMoPub("splashUseMoPub");
        LogEvents.logMessage("OpenApp");
        if(getIntent() != null && getIntent().getBooleanExtra("fromNotification", false)) {
            LogEvents.logTypedEvent("Notification", "click");
        }
        InitilizationActivity.addInitilize(this);

        // The incoming file is checked before any ad work; when a file is present, no timeout is
        // set and no ad is requested.
        Bundle bundle = getIncomingBundle();
        useAds = shouldShowAd();
        if (bundle != null) {
            openPinCode(bundle);
            return;
        }
        if (useAds) {
            // fall back to the pin code page if no ad shows in time
            handler.sendEmptyMessageDelayed(0, AdsManager.getInstance().getSplashDelay());
            if(splashUseMoPub){
                // 是否加载完成
                if (MopubIntertitialAd.createInstance2().isLoaded()) {
                    if (MopubIntertitialAd.createInstance2().showAd(finishChecker)) {
                        handler.removeMessages(0);
                    }
                } else {
                    // 先添加回调
                    MopubIntertitialAd.createInstance2().addCallback(mopubCallback);
                    // 加载一次
                    MopubIntertitialAd.createInstance2().loadAd();
                }
            }else {
                // 请求广告吧
                if ((admobAdLoader = AdmobIntertitialAds.create().load(getApplicationContext(), admobCallback)).AdLoaded()) {
                    admobAdLoader.showAd();
                }
            }

        } else {
            // With no ad, the pin screen opens after a fixed 500 ms.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really leaving. The callbacks are detached so the
        // ad loaders stop calling into it, and openPinCode does nothing if it already ran.
        if (isFinishing()) {
            MopubIntertitialAd.createInstance2().removeCallback(mopubCallback);
            if(admobAdLoader != null) {
                admobAdLoader.setCallback(null);
                admobAdLoader = null;
            }
            openPinCode(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the same teardown without the finishing check, because onPause may have seen
        // isFinishing as false.
        MopubIntertitialAd.createInstance2().removeCallback(mopubCallback);
        if (admobAdLoader != null) {
            admobAdLoader.setCallback(null);
            admobAdLoader = null;
        }
        openPinCode(null);
    }

    /**
     * Open pin code activity, once: later calls (the timeout, onPause, onDestroy) start nothing.
     *
     * 打开
     */
    public void openPinCode(Bundle fromExternal) {
        // Clears any pending timeout first, so a delayed message is not left in the queue after
        // the hand-off.
        handler.removeMessages(0);
        if (pinOpened) {
            return;
        }
        pinOpened = true;
        // The bundle is null on a normal launch and holds the file's path and type when the app
        // was opened with a file.
        PinCodeActivity.startWithBundle(this, fromExternal);
        finish();
        // Applies a fade to the transition started by the finish call just above.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Should we show ad boolean.
     *
     * @return the boolean
     * 是否应该展示广告
     */
    private  boolean shouldShowAd() {
        // An ad is shown only when neither stored flag blocks it and more time than the manager's
        // interval has passed since the stored time. For example, with a 30-minute interval and a
        // time stored 10 minutes ago, 600000 ms is not above 1800000 ms, so no ad is shown.
        if (DefaultSharedPreferences.getBoolean("adRemoved", false)) {
            return false;
        }

        // This flag defaults to true, so when nothing is stored, no ad is shown.
        if (DefaultSharedPreferences.getBoolean("TIAzKDtC", true)) {
            return false;
        }

        long lastTime = DefaultSharedPreferences.getLong("QUQA7jhq", 0);

        return System.currentTimeMillis() - lastTime > AdsManager.getInstance().getAdIntervalMillis();
    }

    private Bundle getIncomingBundle() {
        Intent intent = getIntent();
        if(intent == null) {
            return null;
        }

        String action = getIntent().getAction();
        Uri uri = null;
        // A SEND intent takes its URI from the stream extra, while VIEW and EDIT take the intent
        // data. Any other action yields no URI and so no bundle.
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle bundle = intent.getExtras();
            if(bundle == null) {
                return null;
            }
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            }
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            uri = intent.getData();
        }
        if (uri == null) {
            return null;
        }

        // If the resolved path does not exist, a toast is shown and null is returned, so the
        // launch continues as a normal start, with an ad if one is due.
        String path = FilePathUtils.getFilePath(this, uri);
        if(!MediaFileUtils.fileExists(path)) {
            MessageHelper.showToast(R.string.import_failed);
            return null;
        }

        Bundle bundle = new Bundle();
        // Stores the intent's MIME type, which may be null, next to the resolved path.
        bundle.putString("7GbFHtJB", intent.getType());
        bundle.putString("aNQ8uc8v", path);
        return bundle;
    }
}
