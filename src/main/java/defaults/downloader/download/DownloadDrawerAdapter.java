/*
 * Binds download records to rows of a drawer list and switches each row between two layouts
 * depending on whether its record is queued. getView reuses a holder stored in the row's tag. It
 * gives queued rows fresh click listeners on each bind. Re-download clicks pass a storage
 * permission check and then go through reDownload to restartDownload, which resets, records and
 * queues the item through DownloadHelper before closing the host activity. View clicks either hand
 * an existing local file to DownloadHelper.startDownload or bring DownloadingActivity forward, and
 * they also close the host activity.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
 * Drawer list of downloads. Queued rows show the re-download and view actions, and other rows
 * show the type icon, size and a checkbox. The items list is shared with the caller, and its
 * changes appear after notifyDataSetChanged.
 */
public class DownloadDrawerAdapter extends BaseAdapter {
    /**
     * Host activity, used to inflate rows, read strings, start activities and log events; both
     * click paths and restartDownload call finish on it.
     */
    public Activity activity;
    /**
     * getCount and getView index straight into this list, and getView scans all of it on each
     * non-queued bind, so the cost of a bind grows with the list length.
     */
    private ArrayList<DownloadInfo> items;
    /**
     * Its visibility is set only while a non-queued row is being bound; binding a queued row
     * leaves it as it was.
     */
    private View footerView;

    public DownloadDrawerAdapter(Activity activity, ArrayList<DownloadInfo> items, View footerView) {
        this.activity = activity;
        this.items = items;
        this.footerView = footerView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so any code that needs a record must read items by
        // index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return i;
    }

    /**
     * Child views of one row, cached in the row's tag so that a recycled row skips findViewById.
     */
    private class DownloadDrawerViewHolder {
        TextView fileName;
        ImageView typeIcon;
        TextView sizeText;
        CheckBox checkBox;
        ImageView downloadedIcon;
        TextView reDownloadButton;
        TextView viewButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadDrawerViewHolder holder;
        // A recycled row without a holder tag is inflated afresh, because the cast in the else
        // branch needs one. Inflating with a null parent means the root's layout parameters from
        // the XML are not applied.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_download_drawer, null);
            holder = new DownloadDrawerViewHolder();
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.flag);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size);
            holder.checkBox = (CheckBox) convertView.findViewById(es.dmoral.toasty.R.id.checkbox);
            holder.downloadedIcon = (ImageView) convertView.findViewById(R.id.downloaded);
            holder.reDownloadButton = (TextView) convertView.findViewById(R.id.re_download);
            holder.viewButton = (TextView) convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (DownloadDrawerViewHolder) convertView.getTag();
        }
        final DownloadInfo downloadInfo = items.get(position);
        holder.fileName.setText(downloadInfo.checkFileName());
        // Queued rows hide the type icon, size and checkbox and show the downloaded mark with the
        // re-download and view actions. The else branch sets the reverse, so every bind resets all
        // six views whatever the recycled row showed before.
        if (downloadInfo.isQueued()) {
            holder.typeIcon.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.downloadedIcon.setVisibility(View.VISIBLE);
            holder.reDownloadButton.setVisibility(View.VISIBLE);
            holder.viewButton.setVisibility(View.VISIBLE);
            // Listeners are set fresh on each bind and capture this position's downloadInfo, so a
            // recycled row never acts on the record it showed before.
            holder.reDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is empty, so when checkPermission returns false nothing more
                    // happens from this click.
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
                    // DownloadingActivity is opened, and REORDER_TO_FRONT brings an existing
                    // instance in the task forward instead of stacking a new one. Either way the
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
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.downloadedIcon.setVisibility(View.GONE);
            holder.reDownloadButton.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.GONE);
            // Counts the records that are not queued, across the whole list. Example: with three
            // records of which two are queued, the count is 1 and this row's checkbox is hidden;
            // with two unqueued records, the count is 2 and both rows show checkboxes.
            int pendingCount = 0;
            for (DownloadInfo info : items) {
                if (!info.isQueued()) {
                    pendingCount++;
                }
            }
            if (pendingCount == 1) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            // Footer visibility follows the same count: shown whenever at least one record is not
            // queued.
            if (pendingCount == 0) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
            // Size is three-way: a negative size shows the loading text, zero hides the size view,
            // and a positive byte count is formatted with the platform Formatter.
            if (downloadInfo.getFileSize() < 0) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(activity.getString(R.string.loading));
            } else if (downloadInfo.getFileSize() == 0) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(Formatter.formatFileSize(activity, downloadInfo.getFileSize()));
            }
            // Type codes 2 through 7 each pick their own icon, while 100 and every unlisted code
            // fall back to the help icon.
            switch (downloadInfo.getFileType()) {
                case 2:
                    holder.typeIcon.setImageResource(R.drawable.ic_movie_black_24dp);
                    break;
                case 3:
                    holder.typeIcon.setImageResource(R.drawable.ic_image_black_24dp);
                    break;
                case 4:
                    holder.typeIcon.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                    break;
                case 5:
                    holder.typeIcon.setImageResource(R.drawable.ic_android_black_24dp);
                    break;
                case 6:
                    holder.typeIcon.setImageResource(R.drawable.ic_archive_black_24dp);
                    break;
                case 7:
                    holder.typeIcon.setImageResource(R.drawable.ic_description_black_24dp);
                    break;
                case 100:
                    holder.typeIcon.setImageResource(R.drawable.ic_help_black_24dp);
                    break;
                default:
                    holder.typeIcon.setImageResource(R.drawable.ic_help_black_24dp);
                    break;
            }
            // The checked state comes from the record on each bind, so a recycled checkbox never
            // keeps another row's tick; this adapter sets no listener on it.
            holder.checkBox.setChecked(downloadInfo.isSelected());
        }
        return convertView;
    }

    /**
     * Public entry used by the re-download click; it logs the event and restarts with a saved
     * record and the fast-download toast.
     */
    public void reDownload(DownloadInfo downloadInfo) {
        BrowserLogEvent.downloaderLogEvent(activity, "main page", "draw view:re download");
        restartDownload(downloadInfo, true, true);
    }

    /**
     * Runs finishDownload first, then resets the status to 1, optionally saves a record and queues
     * the item. Only then is the item marked queued, so the refresh shows it in the queued
     * layout. The activity finishes before any toast is built.
     */
    private void restartDownload(DownloadInfo info, boolean isDownload, boolean isToast) {
        BrowserLogEvent.downloaderLogEvent(activity, "main page", "draw view:re download");
        DownloadHelper.finishDownload(activity, info);
        info.setStatus(1);
        // isDownload decides whether a record is saved and which toast is shown, while isToast
        // false skips toasts altogether. The only caller shown passes true for both.
        if (isDownload) {
            DownloadHelper.saveDownloadRecord(activity, info);
        }
        DownloadHelper.addToQueue(activity, info);
        info.setQueued(true);
        notifyDataSetChanged();
        activity.finish();
        if (!isToast) {
            return;
        }
        if (isDownload) {
            Toasty.custom(activity, activity.getString(R.string.start_fast_download), ContextCompat.getDrawable(activity, R.mipmap.toast_start_download), activity.getResources().getColor(R.color.start_download_toast), Toast.LENGTH_LONG, true, true).show();
        } else {
            Toasty.custom(activity, activity.getString(R.string.start_downloading), null, activity.getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
        }
    }
}
