/*
 * Shows a full-screen drawer listing the downloads found for one page, identified by the
 * "fatherUrl" intent extra. The list comes from DownloadQueue, sorted, and the first entry fills
 * the title and length views, which are also handed to ManualDownloadAdapter. While open, the
 * activity listens on EventBus: list changes refresh the adapter, a cleared list closes the
 * drawer, and network changes switch the wifi icon. It registers with EventBus in onCreate and
 * unregisters in onDestroy, so every path that ends the activity also drops the subscription.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.NetworkUtils;
import defaults.downloader.download.ManualDownloadAdapter;
import defaults.downloader.download.DownloadQueue;
import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.DownloadListClearedEvent;
import vault.videolocker.galleryvault.eventbus.NetworkChangedEvent;
import vault.videolocker.galleryvault.eventbus.ValueHolder;
import vault.videolocker.galleryvault.eventbus.DownloadListChangedEvent;

public class ManualDrawerActivity extends BaseDownloaderActivity {

    LinearLayout nativeAdLayout;

    ManualDownloadAdapter adapter;

    ImageView wifiIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manual_drawer);
        // Starts as an empty string, but getStringExtra returns null when the extra is absent, so
        // the value passed to the queue can be null.
        String fatherUrl = "";
        if (getIntent() != null) {
            fatherUrl = getIntent().getStringExtra("fatherUrl");
        }

        // Registration happens before the list is read, so it is active even when the catch block
        // below finishes the activity; onDestroy still unregisters in that case.
        EventBus.getDefault().register(this);
        ListView listView = findViewById(R.id.download_list);
        TextView titleView = findViewById(R.id.title);
        TextView lengthView = findViewById(R.id.video_length);
        wifiIcon = findViewById(R.id.wifi);
        // Same check as the NetworkChangedEvent handler, so the icon is correct from the first
        // frame rather than only after the first network event.
        if (NetworkUtils.isNetworkAvailable(this)) {
            wifiIcon.setImageResource(R.drawable.ic_wifi_white_24dp);
        } else {
            wifiIcon.setImageResource(R.drawable.ic_signal_wifi_off_white_24dp);
        }

        nativeAdLayout = findViewById(R.id.native_ad_layout);

        ArrayList<DownloadInfo> list = DownloadQueue.getInstance().getSortedDownloads(fatherUrl);

        try {
            // An empty list makes get(0) throw, and the catch block then closes the drawer. This
            // leaves adapter null, which is why the event handlers check it.
            DownloadInfo first = list.get(0);

            adapter = new ManualDownloadAdapter(this, list, titleView, lengthView);
            listView.setAdapter(adapter);

            titleView.setText(first.checkFileName());

            // A length of zero or less is treated as unknown and hides the view entirely, instead
            // of showing a formatted zero.
            if (first.getVideoLength() > 0) {
                lengthView.setText(DownloadHelper.formatDuration(first.getVideoLength()));
            } else {
                lengthView.setVisibility(View.GONE);
            }

            findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                    BrowserLogEvent.downloaderLogEvent(ManualDrawerActivity.this, "main page", "draw view:click drawer close dialog");
                }
            });

            // Forces the window to fill the screen so the top area outside the list can be tapped
            // to close.
            getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadListChangedEvent event) {
        // The adapter is null when onCreate failed on an empty list, and events can still arrive
        // before onDestroy runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder event) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadListClearedEvent event) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The refresh runs first, then the drawer closes, because there are no downloads left to
        // show.
        finish();
    }

    /**
     * Keeps the icon in step with the current network state each time a NetworkChangedEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangedEvent event) {
        if (wifiIcon != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                wifiIcon.setImageResource(R.drawable.ic_wifi_white_24dp);
            } else {
                wifiIcon.setImageResource(R.drawable.ic_signal_wifi_off_white_24dp);
            }
        }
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
