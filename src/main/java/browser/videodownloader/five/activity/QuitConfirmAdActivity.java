/*
 * Shows a full-screen quit dialog. The quit button and the back key both shut down downloading
 * through exitApp. Tapping the top area, or turning the device to landscape, just closes the
 * dialog and leaves downloads running.
 */
package browser.videodownloader.five.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import browser.videodownloader.five.service.ManualParseService;
import browser.videodownloader.five.service.MessengerService;

import com.orhanobut.logger.Logger;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.DownloadFileHelper;
import defaults.downloader.download.DownloadQueue;
import defaults.downloader.download.DownloadTaskManager;

import vault.videolocker.galleryvault.R;

public class QuitConfirmAdActivity extends BaseDownloaderActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_quit_ads);



        findViewById(R.id.tv_quit).setOnClickListener(this);



        findViewById(R.id.view_top).setOnClickListener(this);


        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
            // Back is consumed and treated like the quit button, rather than only dismissing the
            // dialog.
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                return true;
        }
        return super.onKeyDown(keyCode, e);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit:
                exitApp();
                break;
            case R.id.view_top:
                finish();

                break;
        }
    }

    private void exitApp() {
        // The activity is finished first and the cleanup runs afterwards in the same call. These
        // steps therefore take effect even though the dialog is already closing.
        finish();

        // The pending count is logged before it is reset, so the event records the number that was
        // outstanding. A count of 3, for example, is logged as "3" and then set to 0.
        BrowserLogEvent.downloaderLogEvent(this, "download count", String.valueOf(MessengerService.pendingCount));
        MessengerService.pendingCount = 0;
        MessengerService.sendRefresh();

        // The queue is emptied after the messenger refresh has been sent. The wake lock is then
        // released and leftover files are cleaned up through DownloadFileHelper.
        DownloadQueue.getInstance().clearAll();
        ManualParseService.reset();
        DownloadTaskManager.getInstance().releaseWakeLock();

        DownloadFileHelper.cleanUp(this);


        Logger.e("finished me");

    }
}
