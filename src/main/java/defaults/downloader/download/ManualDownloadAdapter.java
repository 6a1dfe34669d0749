/*
 * Lists the quality variants of one video, one row per download record, and lets the user queue a
 * variant. getView labels each row by quality and fills the shared header from the first scan that
 * finds a nonzero length. It then shows either the queued layout or the download buttons. Each of
 * the three download actions passes a storage permission check and then calls startDownload with
 * its own flags. startDownload queues the record through DownloadHelper, marks it queued, may show
 * a toast, refreshes the list and finishes the host activity.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import browser.videodownloader.five.activity.DownloadingActivity;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.StoragePermissionHelper;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import vault.videolocker.galleryvault.R;

/**
 * Quality picker for one video. It also fills the shared title and length views passed in, and
 * caches title and videoLength across binds.
 */
public class ManualDownloadAdapter extends BaseAdapter {
    /**
     * Host activity used for inflation, strings, toasts and permission checks; both startDownload
     * and the view action finish it.
     */
    public Activity activity;
    private ArrayList<DownloadInfo> items;
    /**
     * Cached from the items on the first bind that finds a nonzero length, together with
     * videoLength, and kept for the adapter's lifetime.
     */
    private String title;
    private long videoLength;
    /**
     * Header views held by the caller; this adapter writes their text and only ever sets
     * lengthView's visibility to VISIBLE.
     */
    private TextView titleView;
    private TextView lengthView;

    public ManualDownloadAdapter(Activity activity, ArrayList<DownloadInfo> items, TextView titleView, TextView lengthView) {
        this.activity = activity;
        this.items = items;
        this.titleView = titleView;
        this.lengthView = lengthView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; records are read from items by index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Child views of one row, cached in the row's tag so that a recycled row skips findViewById.
     */
    private class ManualDownloadViewHolder {
        ImageView downloadedIcon;
        TextView qualityText;
        TextView sizeText;
        ImageView reDownloadButton;
        ImageView viewButton;
        ImageView download2xButton;
        ImageView downloadButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManualDownloadViewHolder holder;
        // A recycled row that lacks a holder tag is re-inflated so that the tag cast below cannot
        // fail.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_manual_drawer, null);
            holder = new ManualDownloadViewHolder();
            holder.downloadedIcon = (ImageView) convertView.findViewById(R.id.downloaded);
            holder.qualityText = (TextView) convertView.findViewById(R.id.file_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size);
            holder.reDownloadButton = (ImageView) convertView.findViewById(R.id.re_download);
            holder.viewButton = (ImageView) convertView.findViewById(R.id.view);
            holder.downloadButton = (ImageView) convertView.findViewById(R.id.download);
            holder.download2xButton = (ImageView) convertView.findViewById(R.id.download_2x);
            convertView.setTag(holder);
        } else {
            holder = (ManualDownloadViewHolder) convertView.getTag();
        }
        // Guards against a null list or a position past its end; such a row is returned showing
        // whatever its recycled views last held.
        if (items != null && position < items.size()) {
            final DownloadInfo downloadInfo = items.get(position);
            // The quality is shown as its label: 0 shows "240p", and 720 shows "720p".
            if (downloadInfo.getQuality() == 0) {
                holder.qualityText.setText("240p");
            } else {
                holder.qualityText.setText(downloadInfo.getQuality() + "p");
            }
            // Scans only while videoLength is 0, keeping the last nonzero getVideoLength and that
            // item's file name. Once set, later list changes never update the header. The value
            // goes to formatDuration, so it holds a length rather than bytes.
            if (videoLength == 0) {
                for (int i = 0, N = items.size(); i < N; i++) {
                    if (items.get(i).getVideoLength() != 0) {
                        videoLength = items.get(i).getVideoLength();
                        title = items.get(i).getFileName();
                    }
                }
            }
            // When no item reports a length, the header views are left untouched, so lengthView
            // keeps the visibility its layout gave it.
            if (videoLength != 0) {
                lengthView.setVisibility(View.VISIBLE);
                lengthView.setText(DownloadHelper.formatDuration(videoLength));
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            // Queued means the item was already queued through startDownload below.
            if (downloadInfo.isQueued()) {
                holder.downloadedIcon.setVisibility(View.VISIBLE);
                holder.reDownloadButton.setVisibility(View.VISIBLE);
                holder.viewButton.setVisibility(View.VISIBLE);
                holder.download2xButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(activity.getString(R.string.already_in_list));
            } else {
                // INVISIBLE keeps the space of these two views in the layout, whereas GONE on the
                // view button removes its space.
                holder.downloadedIcon.setVisibility(View.INVISIBLE);
                holder.reDownloadButton.setVisibility(View.INVISIBLE);
                holder.viewButton.setVisibility(View.GONE);
                // When DownloadHelper.isDownloadBlocked returns true, only the plain download
                // button is offered.
                if (DownloadHelper.isDownloadBlocked(activity)) {
                    holder.download2xButton.setVisibility(View.GONE);
                } else {
                    holder.download2xButton.setVisibility(View.VISIBLE);
                }
                holder.downloadButton.setVisibility(View.VISIBLE);
                // Size is three-way: a negative size shows the loading text, zero hides the size
                // view, and a positive byte count is formatted with the platform Formatter.
                if (downloadInfo.getFileSize() < 0) {
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(activity.getString(R.string.loading));
                } else if (downloadInfo.getFileSize() == 0) {
                    holder.sizeText.setVisibility(View.GONE);
                } else {
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(Formatter.formatFileSize(activity, downloadInfo.getFileSize()));
                }
            }

            // All four listeners are set on every bind, even on buttons hidden in the current
            // state, and each captures this position's record so that recycled rows act on the
            // current one.
            holder.reDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the empty callback, a failed permission check ends the click here.
                    if (StoragePermissionHelper.checkPermission(activity, new StoragePermissionHelper.PermissionCallback() {})) {
                        reDownload(downloadInfo);
                    }
                }
            });
            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File localFile = downloadInfo.getFile(activity);
                    // An existing local file goes to DownloadHelper.startDownload; otherwise
                    // DownloadingActivity is brought forward with REORDER_TO_FRONT. Either way the
                    // click is logged and the host activity finishes.
                    if (localFile.exists()) {
                        DownloadHelper.startDownload(activity, downloadInfo);
                    } else {
                        Intent intent = new Intent(activity, DownloadingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                    BrowserLogEvent.downloaderLogEvent(activity, "main page", "draw view:click view");
                    activity.finish();
                }
            });
            holder.download2xButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StoragePermissionHelper.checkPermission(activity, new StoragePermissionHelper.PermissionCallback() {})) {
                        download2x(downloadInfo);
                    }
                }
            });
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StoragePermissionHelper.checkPermission(activity, new StoragePermissionHelper.PermissionCallback() {})) {
                        // Plain download: no finishDownload or status reset, no saved record, and
                        // the plain start-downloading toast.
                        startDownload(downloadInfo, false, false, true);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Re-download: finishDownload and status 1 come first, then a saved record and the
     * fast-download toast.
     */
    public void reDownload(DownloadInfo downloadInfo) {
        BrowserLogEvent.downloaderLogEvent(activity, "main page", "draw view:re download");
        startDownload(downloadInfo, true, true, true);
    }

    /**
     * Flags traced for the three callers. The download button passes (false, false, true) and only
     * logs, queues and shows the plain toast. reDownload passes (true, true, true) and also runs
     * finishDownload, sets status 1 and saves a record. download2x passes (true, false, true) and
     * saves a record without the reset. isFinish chooses record saving and the fast toast,
     * isDownload chooses the reset over the click log, and isToast gates any toast.
     */
    public void startDownload(DownloadInfo info, boolean isFinish, boolean isDownload, boolean isToast) {
        if (isDownload) {
            DownloadHelper.finishDownload(activity, info);
            info.setStatus(1);
        } else {
            BrowserLogEvent.downloaderLogEvent(activity, "main page", "draw view:click download");
        }
        if (isFinish) {
            DownloadHelper.saveDownloadRecord(activity, info);
        }

        DownloadHelper.addToQueue(activity, info);
        // The item is marked queued after queueing, so the refresh shows "already in list"
        // before the activity finishes.
        info.setQueued(true);
        // Toasts are built and shown here before finish is called on the activity.
        if (isToast) {
            if (isFinish) {
                Toasty.custom(activity, activity.getString(R.string.start_fast_download), ContextCompat.getDrawable(activity, R.mipmap.toast_start_download), activity.getResources().getColor(R.color.start_download_toast), Toast.LENGTH_LONG, true, true).show();
            } else {
                Toasty.custom(activity, activity.getString(R.string.start_downloading), null, activity.getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
            }
        }
        // The refresh comes before finishing so that the row switches to the queued layout.
        notifyDataSetChanged();
        activity.finish();
    }

    /**
     * Logs its own event, then queues with a saved record but without finishDownload or the status
     * reset.
     */
    public void download2x(DownloadInfo downloadInfo) {
        BrowserLogEvent.downloaderLogEvent(activity, "main page", "click download 2x");
        startDownload(downloadInfo, true, false, true);
    }
}
