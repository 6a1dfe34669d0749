/*
 * Bridges a bound client and the download queue over Android Messenger IPC. A client binds,
 * registers its reply Messenger with a what-0 message, then sends numbered requests that
 * IncomingHandler answers through the static send methods or passes on to DownloadQueue as a
 * DownloadInfo. Every reply and push goes through the single static clientMessenger, so all send
 * methods depend on that registration happening first, and a newer registration replaces the
 * earlier client.
 */
package browser.videodownloader.five.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import defaults.downloader.download.DownloadQueue;
import defaults.downloader.download.DownloadTaskManager;
import defaults.downloader.download.DownloadInfo;
import defaults.filehider.UserPrefs;

public class MessengerService extends Service {

    /**
     * Set only by a what-0 message; while it is null, each send method below fails inside its try
     * and the failure is only printed.
     */
    public static Messenger clientMessenger;
    /**
     * True from onBind until onUnbind; static, so it can be read without a service instance.
     */
    public static boolean bound;
    public static int pendingCount;

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }

    public static void sendLinkUpdate(String fatherLink, int count, boolean bAdd) {
        // Code 2 is the reply to a what-1 request; bAdd is passed through unchanged, and the
        // handler path always sends false.
        Message msg = Message.obtain(null, 2);
        Bundle bundle = new Bundle();
        bundle.putString("fatherLink", fatherLink);
        bundle.putInt("count", count);
        bundle.putBoolean("bAdd", bAdd);
        msg.setData(bundle);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendDownloadCount() {
        Message msg = Message.obtain(null, 4);
        Bundle bundle = new Bundle();
        // Code 4 carries DownloadTaskManager's task count as read at send time.
        bundle.putInt("count", DownloadTaskManager.getInstance().getTaskCount());
        msg.setData(bundle);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendHiddenFileCount(Context context) {
        Message msg = Message.obtain(null, 6);
        Bundle bundle = new Bundle();
        // Code 6 carries the UserPrefs count of finished downloads not yet seen.
        bundle.putInt("count", UserPrefs.getInstance(context).getDownloadFinishedNotSeen());
        msg.setData(bundle);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRefresh() {
        try {
            // Code 12 carries no Bundle, only the code itself.
            clientMessenger.send(Message.obtain(null, 12));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendUrl(String url) {
        // Code 15 pushes one URL string under key url.
        Message msg = Message.obtain(null, 15);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle incoming messages from clients.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Requests 1, 3 and 5 are answered with the next code up (2, 4, 6); 7 and 14 act on
            // the queue without replying, and 9 is accepted and ignored.
            switch (msg.what) {
                case 0:
                    // Remember the client to reply to
                    clientMessenger = msg.replyTo;
                    return;
                case 1: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String fatherLink = bundle.getString("fatherLink");
                        // For example, a bundle with fatherLink X produces a what-2 reply whose
                        // count is DownloadQueue's current countDownloads(X).
                        sendLinkUpdate(fatherLink, DownloadQueue.getInstance().countDownloads(fatherLink), false);
                    }
                    return;
                }
                case 3:
                    sendDownloadCount();
                    return;
                case 5:
                    sendHiddenFileCount(MessengerService.this);
                    return;
                case 7: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The record must be a DownloadInfo serialized under key record, or the
                        // cast throws ClassCastException.
                        DownloadQueue.getInstance()
                                .beginDownload(MessengerService.this, (DownloadInfo) bundle.getSerializable("record"));
                    }
                    return;
                }
                case 9:
                    return;
                case 14: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // Same key and type as case 7, but routed to updateDownload instead of
                        // beginDownload.
                        DownloadQueue.getInstance()
                                .updateDownload(MessengerService.this, (DownloadInfo) bundle.getSerializable("record"));
                    }
                    return;
                }
                default:
                    // Unrecognised codes go to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }
}
