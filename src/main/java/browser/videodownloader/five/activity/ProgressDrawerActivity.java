/*
 * Shows a full-screen placeholder drawer titled with the page title while the downloads for one
 * page (the "fatherUrl" extra) are looked up. It waits for NamedCode events whose name matches
 * that page. Code 1 with at least one queued download replaces this drawer with
 * ManualDrawerActivity. Code 2 shows a failure toast and closes it. A cleared download list also
 * closes it, and the EventBus subscription opened in onCreate is dropped in onDestroy.
 */
package browser.videodownloader.five.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.download.DownloadQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.DownloadListClearedEvent;
import vault.videolocker.galleryvault.eventbus.NamedCode;
import vault.videolocker.galleryvault.eventbus.ValueHolder;

public class ProgressDrawerActivity extends BaseDownloaderActivity {

    LinearLayout nativeAdLayout;


    String fatherUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress_drawer);

        String webviewTitle = "";
        if (getIntent() != null) {
            webviewTitle = getIntent().getStringExtra("webviewTitle");
            // Can become null if the extra is missing. The equals check in the NamedCode handler
            // then never matches, and the drawer stays open until tapped or cleared.
            fatherUrl = getIntent().getStringExtra("fatherUrl");
        }

        EventBus.getDefault().register(this);

        TextView pageTitle = findViewById(R.id.title);
        pageTitle.setText(webviewTitle);


        nativeAdLayout = findViewById(R.id.native_ad_layout);

        findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                BrowserLogEvent.downloaderLogEvent(ProgressDrawerActivity.this, "main page", "draw view:click drawer close dialog");
            }
        });

        // Fills the screen so the view_top area above the drawer content can take the close tap.
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedCode event) {
        // Events for other pages are ignored, so several pages can report results on the bus
        // without closing the wrong drawer.
        if (event.name.equals(fatherUrl)) {
            switch (event.code) {
                case 1:
                    // A code 1 event with no queued downloads for this page leaves the drawer
                    // open. Otherwise the manual drawer opens with the same fatherUrl, so it reads
                    // the same queue entries.
                    if (DownloadQueue.getInstance().countDownloads(fatherUrl) > 0) {
                        finish();
                        Intent intent = new Intent(this, ManualDrawerActivity.class);
                        intent.putExtra("fatherUrl", fatherUrl);
                        startActivity(intent);
                    }

                    break;

                case 2:
                    Toast.makeText(this, getString(R.string.parse_failed), Toast.LENGTH_LONG).show();
                    finish();
                    break;

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder event) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadListClearedEvent event) {

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


}
