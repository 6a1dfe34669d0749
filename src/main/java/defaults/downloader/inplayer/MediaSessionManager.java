/*
 * Keeps one process-wide manager that turns media-button, transport-control, audio-noisy and
 * headset-plug events into calls on the current PlayerCallback. init creates the manager or
 * rebinds it to a new callback. attach builds the MediaSessionCompat once, activates it and
 * registers the receivers; detach and release undo this only for the callback that is currently
 * bound. Events pass through handleIntent or the session callback, both gated on attached, so
 * nothing reaches the player between detach and the next attach.
 */
package defaults.downloader.inplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.receiver.XMediaButtonReceiver;

public class MediaSessionManager {

    /**
     * Reused across every attach and deactivate cycle: attach registers it with the application
     * context and deactivate unregisters it.
     */
    private BroadcastReceiver noisyReceiver = new IntentReceiver();
    /**
     * Created only below API 21, where it listens on LocalBroadcastManager for the private action
     * that handleIntent treats like a media-button intent.
     */
    private IntentReceiver localReceiver;

    //这里保存MediaSession相关的Receiver、回调、和实例
    //在使用时需要调用者进行初始化
    public boolean attached;
    /**
     * detach and release compare this by reference, so only the callback most recently given to
     * init can tear the manager down.
     */
    public PlayerCallback callback;
    private MediaSessionCompat session;
    /**
     * Stays false until the first headset-plug broadcast is handled; an unknown state value leaves
     * it unchanged.
     */
    private boolean headsetPlugged;
    private static MediaSessionManager instance;

    private MediaSessionManager(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Rebinding does not detach the old owner; it only swaps the callback, after which the old
     * owner's detach and release calls do nothing. Example: init(a) then init(b) leaves b bound,
     * and release(a) keeps both the session and the instance alive.
     */
    public static MediaSessionManager init(PlayerCallback callback) {
        if (instance == null) {
            instance = new MediaSessionManager(callback);
        } else {
            instance.callback = callback;
        }
        return instance;
    }

    public static boolean isHeadsetPlugged() {
        return instance != null && instance.headsetPlugged;
    }

    /**
     * Deactivates but keeps the session and the instance, so a later attach reuses the same
     * session.
     */
    public static void detach(Context context, PlayerCallback callback) {
        if (instance != null && instance.callback == callback) {
            instance.deactivate(context);
        }
    }

    /**
     * Frees the session and drops the singleton without going through deactivate, so a later init
     * builds a fresh manager.
     */
    public static void release(PlayerCallback callback) {
        if (instance != null && instance.callback == callback) {
            instance.releaseSession();
            instance = null;
        }
    }

    public interface PlayerCallback {
        void onPlayRequested();
        void onPauseRequested();
        void onSingleTap();
        void onNext();
        void onPrevious();
        void onAudioBecomingNoisy();
    }

    //会话启停
    public void attach(Context context) {
        // A second call while attached does nothing, so the receivers are not registered twice.
        if (!attached) {
            Context appContext = context.getApplicationContext();
            attached = true;
            if (session == null) {
                // From API 21 the session receives media buttons itself; below it, the
                // XMediaButtonReceiver component is named as the button receiver and localReceiver
                // listens for the private action.
                if (Build.VERSION.SDK_INT >= 21) {
                    session = new MediaSessionCompat(appContext, "XVideoVault");
                } else {
                    if (localReceiver == null) {
                        localReceiver = new IntentReceiver();
                    }
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
                    localBroadcastManager.registerReceiver(localReceiver, new IntentFilter(
                            "lqeuoilkljvvoaso"
                    ));
                    session = new MediaSessionCompat(appContext, "XVideoVault",
                            new ComponentName(appContext.getPackageName(),
                                    XMediaButtonReceiver.class.getName()), null);
                }
                // These transport callbacks check attached because the session outlives detach.
                // onMediaButtonEvent returns the result of handleIntent, which is true for every
                // media-button intent while attached, so hardware key presses go through the click
                // timing below rather than onPlay or onPause.
                session.setCallback(new MediaSessionCompat.Callback() {
                    @Override
                    public void onPause() {
                        if (attached && callback != null) {
                            callback.onPauseRequested();
                        }
                    }

                    @Override
                    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                        return handleIntent(mediaButtonEvent);
                    }

                    @Override
                    public void onPlay() {
                        if (attached && callback != null) {
                            callback.onPlayRequested();
                        }
                    }

                    @Override
                    public void onSkipToNext() {
                        if (attached && callback != null) {
                            callback.onNext();
                        }
                    }

                    @Override
                    public void onSkipToPrevious() {
                        if (attached && callback != null) {
                            callback.onPrevious();
                        }
                    }
                });
                session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS //可以拿到播放按钮事件
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            } else if (localReceiver != null) {
                // deactivate unregistered it; the kept session needs it again.
                LocalBroadcastManager.getInstance(appContext).registerReceiver(localReceiver, new IntentFilter("lqeuoilkljvvoaso"));
            }
            session.setActive(true);

            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);//用于检测是否插耳机听
            filter.setPriority(Integer.MAX_VALUE);
            appContext.registerReceiver(noisyReceiver, filter);
        }
    }

    /**
     * Reverses attach except for the session itself; clearing attached makes handleIntent, the
     * session callbacks and any pending single-tap task ignore events.
     */
    private void deactivate(Context context) {
        if (attached) {
            Context appContext = context.getApplicationContext();
            appContext.unregisterReceiver(noisyReceiver);
            if (session != null && session.isActive()) {
                session.setActive(false);
            }
            if (localReceiver != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
                localBroadcastManager.unregisterReceiver(localReceiver);
            }
            attached = false;
        }
    }

    private void releaseSession() {

        if (session != null) {
            session.release();
        }
        session = null;
        localReceiver = null;
    }

    private class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    }

    /**
     * Returns true when the intent is consumed: a media-button or private-action intent, or audio
     * becoming noisy. Headset-plug intents, unknown actions and any intent received while detached
     * return false.
     */
    public boolean handleIntent(Intent intent) {
        if (!attached) {
            return false;
        }
        String action = intent.getAction();
        if (null == action) {
            return false;
        }
        switch (action) {
            case Intent.ACTION_MEDIA_BUTTON://按下耳机按钮触发
            case "lqeuoilkljvvoaso":
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-down events count, so one press is handled once and not again on
                // key-up.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (callback != null) {
                                callback.onNext();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (callback != null) {
                                callback.onPrevious();
                            }
                            break;
                        default:

                            // Each press first cancels any pending single tap. Example: a press at
                            // 1000 ms stores 1000 and schedules onSingleTap for 1500; a second
                            // press at 1300 is within 400 ms, so it resets the time and fires
                            // onNext with no tap. A second press at 1450 is 450 ms later, so it
                            // replaces the first, and the two presses yield one onSingleTap at
                            // 1950.
                            MyApplication.myApplication().removeRunnable(clickTimeoutTask);
                            long clickTime = System.currentTimeMillis();
                            if (clickTime - lastClickTime <= 400) {
                                lastClickTime = 0;
                                if (callback != null) {
                                    callback.onNext();
                                }
                            } else {
                                lastClickTime = clickTime;
                                //500毫秒内没有第二次点击，则按单击处理
                                MyApplication.myApplication().runnableDelay(clickTimeoutTask, 500);
                            }
                    }
                }
                return true;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY://拔掉耳机提示后会触发
                if (callback != null) {
                    callback.onAudioBecomingNoisy();
                }
                return true;
            case Intent.ACTION_HEADSET_PLUG:
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0://拔出
                        headsetPlugged = false;
                        break;
                    case 1://插入
                        headsetPlugged = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Checks attached when it runs, so a detach inside the delay drops the pending tap.
     */
    private final Runnable clickTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (attached && callback != null) {
                callback.onSingleTap();
            }
        }

    };
    /**
     * Time of an unpaired first press from currentTimeMillis; 0 means none, so the next press
     * always starts a new pair.
     */
    private long lastClickTime = 0;
}
