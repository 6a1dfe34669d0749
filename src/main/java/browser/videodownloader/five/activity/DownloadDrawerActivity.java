/*
 * Shows the downloads found for one page in a tickable list and hands the chosen ones to the
 * download queue. onCreate loads the sorted records for the page URL passed in the intent and
 * counts how many are not yet queued into pendingCount. That count hides controls and decides
 * whether ticks matter in hasDownloadableItems and startDownloading. Both the download button and
 * the fast download button queue records only after the storage permission check passes. Fast
 * download also saves each queued record and shows its own toast. The drawer finishes after every
 * download attempt and refreshes its list whenever a DownloadListChangedEvent arrives between
 * onCreate and onDestroy.
 */
package browser.videodownloader.five.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.ErrorReporter;
import defaults.downloader.StoragePermissionHelper;
import defaults.downloader.download.DownloadDrawerAdapter;
import defaults.downloader.download.DownloadQueue;
import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadInfo;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.ValueHolder;
import vault.videolocker.galleryvault.eventbus.DownloadListChangedEvent;

/**
 * Drawer listing the downloads found for one page. On this screen a record's selected flag is the
 * user's tick. Its queued flag marks a record already handed to the queue, so queued records
 * can no longer be ticked or queued.
 */
public class DownloadDrawerActivity extends BaseDownloaderActivity implements View.OnClickListener {
    /**
     * Stays null until onCreate finds at least one record, so later callers null-check it.
     */
    public DownloadDrawerAdapter adapter;
    /**
     * Shared by the adapter, the item click handler and the download methods; a list position is
     * used directly as an index into it.
     */
    public ArrayList<DownloadInfo> records;
    /**
     * Filled only when startDownloading runs with shouldSaveToPlugin set, and emptied at the start
     * of every call.
     */
    private ArrayList<DownloadInfo> selectedRecords = new ArrayList<>();
    //下载列表中非取消的个数
    private int pendingCount = 0;
    LinearLayout nativeAdLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.download_drawer);
        // Stays empty only when there is no intent; getStringExtra returns null when the extra is
        // missing.
        String fatherUrl = "";
        if (getIntent() != null) {
            fatherUrl = getIntent().getStringExtra("fatherUrl");
        }
        // Registered before the empty-list check, so onDestroy unregisters on both paths.
        EventBus.getDefault().register(this);
        ListView listView = this.findViewById(R.id.download_list);
        TextView tvSelect = findViewById(R.id.select);
        Button checkAll = findViewById(R.id.check_all);
        //全选
        checkAll.setOnClickListener(this);
        View llTips = findViewById(R.id.ll_download);
        findViewById(R.id.download).setOnClickListener(this);

        View vFastDownload = findViewById(R.id.fast_download);
        vFastDownload.setOnClickListener(this);
        nativeAdLayout = findViewById(R.id.native_ad_layout);
        findViewById(R.id.view_top).setOnClickListener(this);
        // Fast download is offered only when DownloadHelper does not report downloads as blocked.
        if (DownloadHelper.isDownloadBlocked(this)) {
            vFastDownload.setVisibility(View.GONE);
        }
        records = DownloadQueue.getInstance().getSortedDownloads(fatherUrl);
        // With nothing to list, the drawer closes at once and the case is logged.
        if (records.size() == 0) {
            this.finish();
            ErrorReporter.getInstance().logMessage(this, "BrowserActivity/setDownloadDrawView/recordArray==0");
            return;
        }
        Object object = new Object();
        synchronized (object) {
            //遍历下载列表，获取非取消的个数
            for (DownloadInfo record : records) {
                if (!record.isQueued()) {
                    pendingCount++;
                }
            }
            // With no pending records there is nothing to tick or download, so all three controls
            // are hidden; with one pending record it is queued without a tick, so only the tick
            // controls go.
            if (pendingCount == 0) {
                checkAll.setVisibility(View.GONE);
                tvSelect.setVisibility(View.GONE);
                llTips.setVisibility(View.GONE);
            } else if (pendingCount == 1) {
                checkAll.setVisibility(View.GONE);
                tvSelect.setVisibility(View.GONE);
            }
            adapter = new DownloadDrawerAdapter(this, records, llTips);
            listView.setAdapter(adapter);
        }
        // A tap toggles the tick only on records not yet queued; queued rows ignore it, but every
        // tap is logged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DownloadInfo record = records.get(position);
                if (record != null && !record.isQueued() && adapter != null) {
                    record.setSelected(!record.isSelected());
                    adapter.notifyDataSetChanged();
                }
                BrowserLogEvent.downloaderLogEvent(DownloadDrawerActivity.this, "main page",
                        "draw view:click item");
            }
        });
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_all: {
                // Ticks every record that is not yet queued; queued records keep their current
                // flags.
                for (DownloadInfo record : records) {
                    if (!record.isQueued()) {
                        record.setSelected(true);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                BrowserLogEvent.downloaderLogEvent(DownloadDrawerActivity.this, "main page",
                        "draw view:check all");
                break;
            }
            case R.id.download: {
                BrowserLogEvent.downloaderLogEvent(DownloadDrawerActivity.this, "main page",
                        "draw view:click download");
                // The callback is empty, so a download starts here only when checkPermission
                // returns true straight away.
                if (StoragePermissionHelper.checkPermission(this,
                        new StoragePermissionHelper.PermissionCallback() {
                        })) {
                    startDownloading(true, false);
                }

                break;
            }
            case R.id.fast_download: {
                BrowserLogEvent.downloaderLogEvent(DownloadDrawerActivity.this,
                        "main page", "draw view:click fast download");
                if (StoragePermissionHelper.checkPermission(this,
                        new StoragePermissionHelper.PermissionCallback() {
                        })) {
                    startFastDownload();
                }

                break;
            }
            // Tapping this view closes the drawer.
            case R.id.view_top:
                finish();
                break;
        }
    }

    public void startDownloading(boolean isShowDownloadingToast, boolean shouldSaveToPlugin) {
        selectedRecords.clear();
        // A single pending record is queued whether or not it is ticked. Marking it queued
        // keeps it from being queued twice.
        if (pendingCount == 1) {
            // Only the first unqueued record is found here, since pendingCount is 1; it is saved
            // only for fast downloads.
            for (DownloadInfo record : records) {
                if (!record.isQueued()) {
                    if (shouldSaveToPlugin) {
                        selectedRecords.add(record);
                        DownloadHelper.saveDownloadRecord(this, record);
                    }
                    DownloadHelper.addToQueue(this, record);
                    record.setQueued(true);
                    if (isShowDownloadingToast) {
                        //如果选中了直接下载,则显示开始下载的提示
                        Toasty.custom(this,
                                this.getString(R.string.start_downloading), null,
                                getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
                    }
                }
            }
        } else {
            //当位置个数不等于1个时的下载
            ArrayList<DownloadInfo> downloadInfos = new ArrayList<>();
            // Each record that is both ticked and not yet queued is queued as it is found. For
            // example, with A queued, B ticked and C unticked, only B is queued.
            int len = records.size();
            for (int i = 0; i < len; i++) {
                DownloadInfo record = records.get(i);
                //有记录并且打了勾而且是没被取消的
                if (record.isSelected() && !record.isQueued()) {
                    downloadInfos.add(record);
                    if (shouldSaveToPlugin) {
                        selectedRecords.add(record);
                        DownloadHelper.saveDownloadRecord(this, record);
                    }
                    DownloadHelper.addToQueue(this, record);
                }
            }
            // When nothing qualifies the user is asked to pick one, and the drawer still closes
            // below.
            if (downloadInfos.size() == 0) {
                Toast.makeText(this, this.getString(R.string.please_select_one),
                        Toast.LENGTH_LONG).show();
            } else {
                // The queued flags are set after the loop, so each record is queued at most once
                // by this call.
                for (DownloadInfo downloadInfo : downloadInfos) {
                    downloadInfo.setQueued(true);
                }
                //显示开始下载
                if (isShowDownloadingToast) {
                    Toasty.custom(this, this.getString(R.string.start_downloading), null,
                            getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
                }
            }
        }

        // Runs on every path, including the one where nothing was queued.
        this.finish();
    }

    public void startFastDownload() {
        //此方法用于log统计
        BrowserLogEvent.downloaderLogEvent(this, "main page",
                "click fast download");
        // Checked first so that, when nothing is ticked, the prompt appears and the drawer stays
        // open. startDownloading closes it otherwise.
        if (hasDownloadableItems(pendingCount, records)) {
            //点击快速下载直接下载
            startDownloading(false, true);
            Toasty.custom(this, this.getString(R.string.start_fast_download),
                    ContextCompat.getDrawable(this, R.mipmap.toast_start_download),
                    getResources().getColor(R.color.start_download_toast), Toast.LENGTH_LONG, true, true).show();
        }
    }

    //获取有效的下载项
    public boolean hasDownloadableItems(int count, ArrayList<DownloadInfo> records) {
        // Applies the same selection rule as startDownloading without queuing anything. A count of
        // 1 returns true if any record is unqueued, tick or not. Any other count needs at least
        // one ticked, unqueued record and shows the prompt when there is none.
        if (count == 1) {
            for (DownloadInfo record : records) {
                if (!record.isQueued()) {
                    return true;
                }
            }
            return false;
        } else {
            //当位置个数不等于1个时的下载
            ArrayList<DownloadInfo> downloadInfos = new ArrayList<>();
            int len = records.size();
            for (int i = 0; i < len; i++) {
                DownloadInfo record = records.get(i);
                //有记录并且打了勾而且是没被取消的
                if (record.isSelected() && !record.isQueued()) {
                    downloadInfos.add(record);
                }
            }
            if (downloadInfos.size() == 0) {
                Toast.makeText(this, this.getString(R.string.please_select_one),
                        Toast.LENGTH_LONG).show();

                return false;
            }
            return true;
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadListChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder event) {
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
        // Matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
