/*
 * Backs a ListView of in-progress downloads, optionally with one ad row spliced in at a fixed
 * position. getCount, getItemId and getItemViewType translate list positions into indexes of the
 * shared DownloadInfo list, shifting data rows that come after the ad. getView binds each row's
 * progress, size, speed and status from FileDownloader's current numbers. updateProgress later
 * patches only the visible row named by a DownloadSnapshot, so the whole list is not rebound. Row
 * controls share one click handler that reads its DownloadInfo back from a view tag and then
 * pauses, resumes, deletes or opens the source page, while the fragment's mode field switches rows
 * between action buttons and selection checkboxes.
 */
package defaults.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.mopub.common.util.Views;

import defaults.downloader.content.DownloadRecordStore;
import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadInfo;
import defaults.downloader.download.DownloadScheduler;
import defaults.downloader.download.SpeedTracker;
import defaults.filehider.UserPrefs;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.DownloadSnapshot;

public class DownloadProgressAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so the remove in updateItemState changes the same list the fragment
     * passed in; every position-to-index mapping reads its current size.
     */
    private ArrayList<DownloadInfo> items;
    public Activity activity;
    /**
     * Read for its mode field and called back for toolbar, empty-state and settings updates;
     * onClick does nothing unless it reports attached and alive.
     */
    private DownloadingFragment fragment;


    /**
     * List position the ad row takes while adView is set; with three downloads the rows are item
     * 0, ad, item 1, item 2.
     */
    private int adPosition = 1;
    /**
     * Non-null means an ad row is shown; getCount, getItemId, getItemViewType and updateProgress
     * all branch on it.
     */
    private View adView;

    public DownloadProgressAdapter(DownloadingFragment fragment, ArrayList<DownloadInfo> items) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.items = items;
    }

    /**
     * Only stores the view; the extra row appears once the list next asks for its count and views.
     */
    public void setAdView(View view) {
        adView = view;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Detaches the ad only from a container whose tag holds this adapter's hash, which attachAd
     * sets, so a container filled by another adapter is left alone. adView is cleared either way,
     * so getCount stops adding the ad row.
     */
    public void removeAd() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                Object tagValue = parent.getTag(R.id.tagID_int_adHash);
                if (tagValue != null && (int) tagValue == hashCode()) {
                    parent.removeView(adView);
                }
            }
            adView = null;
        }
    }

    @Override
    public int getCount() {
        int count = items.size();
        // An empty list shows no rows at all, not even the ad.
        if (count == 0) {
            return 0;
        }
        if (adView != null) {
            count += 1;
        }
        return count;
    }

    /**
     * Maps the list position through getItemId first, so positions after the ad read one index
     * lower; in this class getView calls it only for type-0 rows.
     */
    @Override
    public DownloadInfo getItem(int i) {
        return items.get((int) getItemId(i));
    }

    /**
     * Converts a list position to an index into items. With the ad at 1 and three items, positions
     * 0, 2 and 3 give 0, 1 and 2; the ad position itself yields getCount() - 1, here 3, one past
     * the last data index.
     */
    @Override
    public long getItemId(int i) {
        long itemId;
        if (adView == null) {
            itemId = i;
        } else {
            if (i < adPosition) {
                itemId = i;
            } else if (i > adPosition) {
                itemId = i - 1;
            } else {
                itemId = getCount() - 1;
            }
        }
        return itemId;
    }

    /**
     * Two row kinds, data rows as 0 and the ad row as 1, so the ListView hands back recycled views
     * only to rows of the same kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (adView != null) {
            if (position == adPosition) {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                // A recycled ad row keeps its AdViewHolder in the tag; when there is none, a fresh
                // container is inflated through the dark theme wrapper.
                AdViewHolder adViewHolder = null;
                if (convertView != null) {
                    adViewHolder = (AdViewHolder) convertView.getTag();
                }
                if (adViewHolder == null) {
                    convertView = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.DarkTheme)).inflate(R.layout.video_list_ad_container, parent, false);
                    adViewHolder = new AdViewHolder(convertView);
                    convertView.setTag(adViewHolder);
                }
                // ad
                adViewHolder.attachAd(adView);
                break;
            case 0:
                ItemViewHolder viewHolder;
                // A new row is inflated when nothing is recycled or the recycled view carries no
                // holder; the view lookups then run once per row and are cached in the
                // ItemViewHolder tag.
                if (convertView == null || convertView.getTag() == null) {
                    // Inflated with a null parent, so the XML root's layout params are not
                    // resolved against the ListView.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_progress_file, null);
                    viewHolder = new ItemViewHolder();
                    viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
                    viewHolder.thumb = convertView.findViewById(R.id.thumb);
                    viewHolder.flag = convertView.findViewById(R.id.flag);
                    viewHolder.fileName = convertView.findViewById(R.id.file_name);
                    viewHolder.numberProgressBar = convertView.findViewById(R.id.number_progress_bar);

                    viewHolder.speedProgressBar = convertView.findViewById(R.id.speed_progress_bar);
                    viewHolder.speedProgressBar1 = convertView.findViewById(R.id.speed_progress_bar1);
                    viewHolder.speedProgressBar2 = convertView.findViewById(R.id.speed_progress_bar2);
                    viewHolder.speedProgressBar3 = convertView.findViewById(R.id.speed_progress_bar3);
                    viewHolder.speedProgressBar4 = convertView.findViewById(R.id.speed_progress_bar4);

                    viewHolder.sizeText = convertView.findViewById(R.id.size);
                    viewHolder.speedUpIcon = convertView.findViewById(R.id.speedup);
                    viewHolder.speedText = convertView.findViewById(R.id.speed);
                    viewHolder.checkBox = convertView.findViewById(es.dmoral.toasty.R.id.checkbox);
                    viewHolder.deleteButton = convertView.findViewById(R.id.delete);
                    viewHolder.websiteButton = convertView.findViewById(R.id.website);
                    viewHolder.downloadButton = convertView.findViewById(R.id.download);
                    convertView.setTag(viewHolder);
                }
                viewHolder = (ItemViewHolder) convertView.getTag();

                final DownloadInfo item = getItem(position);

                // Speed-up items show four bars in place of the single numbered bar; they are
                // zeroed here, and updateItemState then fills all four because getView passes
                // recreate as true.
                if (item.isSpeedUp()) {
                    viewHolder.numberProgressBar.setVisibility(View.GONE);
                    viewHolder.speedProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.speedProgressBar1.setProgress(0);
                    viewHolder.speedProgressBar2.setProgress(0);
                    viewHolder.speedProgressBar3.setProgress(0);
                    viewHolder.speedProgressBar4.setProgress(0);
                } else {
                    viewHolder.numberProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.speedProgressBar.setVisibility(View.GONE);
                }
                viewHolder.fileName.setText(item.checkFileName());
                // The FileDownloader id comes from title and absolute path, the same derivation
                // toggleDownload and the -3 cleanup use; total, so-far and status are read fresh
                // on every bind.
                int id = FileDownloadUtils.generateId(item.getTitle(), item.getAbsolutePath(activity));
                long totalBytes = FileDownloader.getImpl().getTotal(id);
                long soFar = FileDownloader.getImpl().getSoFar(id);
                byte status = FileDownloader.getImpl().getStatus(id, item.getAbsolutePath(activity));
                // Speed is estimated by SpeedTracker from the path and the current byte count, not
                // read from FileDownloader.
                long speed = SpeedTracker.estimateSpeed(item.getAbsolutePath(activity), soFar);
                updateItemState(viewHolder, status, soFar, totalBytes, speed, item, true);
                // Hidden by default; only the video and image branches below make it visible
                // again.
                viewHolder.thumb.setVisibility(View.INVISIBLE);
                // file type codes: 2 video, 3 image, 4 audio, 5 apk, 6 archive, 7 document
                switch (item.getFileType()) {
                    case 5:
                        viewHolder.flag.setImageResource(R.drawable.ic_android_black_24dp);
                        break;
                    case 6:
                        viewHolder.flag.setImageResource(R.drawable.ic_archive_black_24dp);
                        break;
                    case 7:
                        viewHolder.flag.setImageResource(R.drawable.ic_description_black_24dp);
                        break;
                    case 2:
                        viewHolder.flag.setImageResource(R.drawable.ic_movie_black_24dp);
                        // Picks the thumbnail source in order: the item's own thumbnail, then the
                        // partial temp file once more than half has arrived (60 of 100 MB passes
                        // since 60 > 50), and otherwise the title, shown with the image flag.
                        if (!TextUtils.isEmpty(item.getThumbnail())) {
                            viewHolder.thumb.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(item.getThumbnail()).placeholder(R.color.transparent).error(R.color.transparent).dontAnimate().into(viewHolder.thumb);
                        } else if (soFar != 0 && totalBytes != 0 && soFar > totalBytes / 2) {
                            viewHolder.thumb.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(FileDownloadUtils.getTempPath(item.getAbsolutePath(activity))).placeholder(R.color.transparent).error(R.color.transparent).dontAnimate().into(viewHolder.thumb);
                        } else {
                            viewHolder.flag.setImageResource(R.drawable.ic_image_black_24dp);
                            viewHolder.thumb.setVisibility(View.VISIBLE);
                            Glide.with(activity).load(item.getTitle()).placeholder(R.color.transparent).error(R.color.transparent).dontAnimate().into(viewHolder.thumb);
                        }
                        break;
                    case 3:
                        viewHolder.flag.setImageResource(R.drawable.ic_image_black_24dp);
                        viewHolder.thumb.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(item.getTitle()).placeholder(R.color.transparent).error(R.color.transparent).dontAnimate().into(viewHolder.thumb);
                        break;
                    case 4:
                        viewHolder.flag.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                        break;
                    case 100:
                    default:
                        viewHolder.flag.setImageResource(R.drawable.ic_help_black_24dp);
                }

                // mode 0 is the normal list, any other mode is selection mode
                if (fragment.mode != 0) {
                    viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setChecked(item.isSelected());
                    viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    viewHolder.websiteButton.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.INVISIBLE);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    // The website button is offered only when the item has a source URL to open.
                    if (TextUtils.isEmpty(item.getSourceUrl())) {
                        viewHolder.websiteButton.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.websiteButton.setVisibility(View.VISIBLE);
                    }
                }

                // Every clickable child carries its item under R.id.tagID_obj because onClick is
                // shared by all rows and reads the item back from the clicked view; rebinding
                // overwrites the tag on recycled rows.
                viewHolder.deleteButton.setTag(R.id.tagID_obj, item);
                viewHolder.deleteButton.setOnClickListener(this);
                viewHolder.itemLayout.setTag(R.id.tagID_obj, item);
                viewHolder.itemLayout.setOnClickListener(this);
                viewHolder.websiteButton.setTag(R.id.tagID_obj, item);
                viewHolder.websiteButton.setOnClickListener(this);
                viewHolder.downloadButton.setTag(R.id.tagID_obj, item);
                viewHolder.downloadButton.setOnClickListener(this);
                viewHolder.speedText.setTag(R.id.tagID_obj, item);
                viewHolder.speedText.setOnClickListener(this);
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the fragment reports attached and alive; views whose tag holds
        // no item are ignored too.
        if (fragment != null && fragment.isAttachedAndAlive()) {
            DownloadInfo item = (DownloadInfo) v.getTag(R.id.tagID_obj);
            if (item != null) {
                switch (v.getId()) {
                    case R.id.item_layout:
                        int mode = fragment.mode;
                        // Row taps toggle selection only in mode 1; in any other mode they do
                        // nothing.
                        if (mode == 1) {
                            item.setSelected(!item.isSelected());
                            fragment.updateToolbar(true);
                            notifyDataSetChanged();
                        }
                        break;
                    case R.id.delete:
                        confirmDelete(item);
                        BrowserLogEvent.downloaderLogEvent(activity, "progress fragment", "click delete");
                        break;
                    case R.id.website:
                        // An expired link is reported and its download finished, and the source
                        // page is then opened with the same URL anyway.
                        if (DownloadFileHelper.isLinkExpired(activity, item.getAbsolutePath(activity))) {
                            Toast.makeText(activity, activity.getString(R.string.link_expired), Toast.LENGTH_LONG).show();
                            DownloadHelper.finishDownload(activity, item);
                        }
                        DownloadHelper.openMainActivity(activity, item.getSourceUrl());
                        BrowserLogEvent.downloaderLogEvent(activity, "progress fragment", "click website");
                        break;
                    case R.id.download:
                        toggleDownload(item);
                        BrowserLogEvent.downloaderLogEvent(activity, "progress fragment", "click download");
                        break;
                    // Same toggle as a row tap, but with no mode check; the checkbox is visible
                    // only outside mode 0.
                    case es.dmoral.toasty.R.id.checkbox:
                        item.setSelected(!item.isSelected());
                        fragment.updateToolbar(true);
                        notifyDataSetChanged();
                        BrowserLogEvent.downloaderLogEvent(activity, "progress fragment", "click checkbox");
                        break;
                    case R.id.speed:
                        // Compares lowercased text because updateItemState writes the status
                        // strings lowercased. A network error opens Wi-Fi settings,
                        // waiting-for-Wi-Fi asks the fragment for its settings screen, and any
                        // other text, including a speed reading, shows the stored error dialog.
                        String text = ((TextView) v).getText().toString().toLowerCase();
                        if (text.equals(activity.getString(R.string.network_error).toLowerCase())) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the Wi-Fi settings screen cannot be launched, the stored
                                // error message is shown instead.
                                showErrorDialog(item);
                            }
                        } else if (text.equals(activity.getString(R.string.waiting_for_wifi).toLowerCase())) {
                            fragment.openSettingsForResult();
                        } else {
                            showErrorDialog(item);
                        }
                        BrowserLogEvent.downloaderLogEvent(activity, "progress fragment", "click speed");
                        break;
                }
            }
        }
    }

    private void showErrorDialog(DownloadInfo item) {
        // Nothing is shown when no error message is stored for the item's path.
        String error = DownloadFileHelper.getErrorMessage(activity, item.getAbsolutePath(activity));
        if (!TextUtils.isEmpty(error)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.failed));
            builder.setMessage(error);
            builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            builder.show();
        }
    }

    /**
     * Deletion happens only on the positive button, through DownloadHelper.finishDownload; cancel
     * just dismisses the dialog.
     */
    private void confirmDelete(final DownloadInfo item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.delete_tip));
        builder.setNegativeButton(activity.getString(R.string.action_cancel), null);
        builder.setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadHelper.finishDownload(activity, item);
            }
        });
        builder.show();
    }

    /**
     * Finds the item whose absolute path equals the snapshot path, shifts its index by one when it
     * sits at or after the ad, then turns it into a child index relative to the first visible
     * position. Example: index 2 with the ad at 1 gives list position 3, and with first visible 2
     * that is child 1.
     */
    public void updateProgress(DownloadSnapshot snapshot, ListView listView) {
        String path = snapshot.path;
        if (!TextUtils.isEmpty(path)) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getAbsolutePath(activity).equals(path)) {
                    index = i;
                    break;
                }
            }
            // list position shifts by one behind the ad row
            int listPosition = index;
            if (adView != null && adPosition >= 0 && index >= adPosition) {
                listPosition = index + 1;
            }
            // An unmatched path leaves index -1, which is below any first visible position, so it
            // returns here; offscreen rows are skipped and get their numbers on their next
            // getView.
            if (listPosition < start || listPosition > end) {
                return;
            }
            View convertView = listView.getChildAt(listPosition - start);
            // Skips an ad row or a child whose tag holds no ItemViewHolder.
            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                return;
            }
            ItemViewHolder viewHolder = ((ItemViewHolder) convertView.getTag());
            if (viewHolder != null) {
                // recreate is false, so a speed-up row updates only one randomly chosen bar per
                // snapshot.
                updateItemState(viewHolder, snapshot.status, snapshot.soFarBytes, snapshot.totalBytes, snapshot.speed, items.get(index), false);
            }
        }
    }

    /**
     * Shared by getView, which passes recreate true, and updateProgress, which passes false.
     * Progress is a percentage of totalBytes, or of the item's recorded file size when
     * FileDownloader reports no total: 25 MB of 100 MB gives 25, and zero or missing sizes give 0.
     */
    private void updateItemState(ItemViewHolder viewHolder, byte status, long soFar, long totalBytes, long speed, DownloadInfo item, boolean recreate) {
        long dataSize = totalBytes > 0 ? totalBytes : item.getFileSize();
        int progress = (dataSize > 0 && soFar > 0) ? (int) (soFar * 100.0 / dataSize) : 0;

        if (item.isSpeedUp()) {
            // For speed-up items each update refreshes one of the four bars picked at random, so
            // the bars advance unevenly; recreate sets all four at once so a freshly bound row
            // starts level.
            Random random = new Random();
            int num = random.nextInt(4);
            if (num == 0 || recreate) {
                viewHolder.speedProgressBar1.setProgress(progress);
            }
            if (num == 1 || recreate) {
                viewHolder.speedProgressBar2.setProgress(progress);
            }
            if (num == 2 || recreate) {
                viewHolder.speedProgressBar3.setProgress(progress);
            }
            if (num == 3 || recreate) {
                viewHolder.speedProgressBar4.setProgress(progress);
            }
        } else {
            viewHolder.numberProgressBar.setProgress(progress);
        }

        // Shows downloaded and total size, each formatted by Formatter.formatFileSize, and hides
        // the text when no size is known.
        if (dataSize > 0) {
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setText(Formatter.formatFileSize(activity, soFar) + "/" + Formatter.formatFileSize(activity, dataSize));
        } else {
            viewHolder.sizeText.setVisibility(View.INVISIBLE);
        }

        // Colors are reset on every call because a recycled row may still carry the red or grey
        // tints set by the error and active branches below.
        viewHolder.speedText.setTextColor(activity.getResources().getColor(R.color.dark_theme_subtitle));
        viewHolder.downloadButton.setColorFilter(activity.getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);

        // The speed-up icon and color appear only for statuses 3 and 4, the same ones that show a
        // live speed.
        if (item.isSpeedUp() && (status == 3 || status == 4)) {
            viewHolder.speedUpIcon.setVisibility(View.VISIBLE);
            viewHolder.speedText.setTextColor(activity.getResources().getColor(R.color.speedup_color));
        } else {
            viewHolder.speedUpIcon.setVisibility(View.GONE);
        }

        // FileDownloader status codes
        switch (status) {
            case -2:
            case 0:
                viewHolder.speedText.setText(activity.getString(R.string.paused).toLowerCase());
                viewHolder.downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
                break;
            case -4:
            case 1:
            case 2:
            case 5:
            case 6:
                // Waiting statuses get the history icon with the default accent tint left in
                // place.
                viewHolder.downloadButton.setImageResource(R.drawable.ic_history);
                viewHolder.speedText.setText(activity.getString(R.string.waiting).toLowerCase());
                break;
            case 3:
            case 4: {
                viewHolder.downloadButton.setColorFilter(activity.getResources().getColor(R.color.tab_un_select), PorterDuff.Mode.SRC_ATOP);
                viewHolder.downloadButton.setImageResource(R.drawable.ic_pause_black_24dp);
                viewHolder.speedText.setText(Formatter.formatFileSize(activity, speed) + "/S");
                break;
            }
            case -1: {
                viewHolder.downloadButton.setColorFilter(activity.getResources().getColor(R.color.error_red), PorterDuff.Mode.SRC_ATOP);
                viewHolder.downloadButton.setImageResource(R.drawable.ic_refresh_black_24dp);
                viewHolder.speedText.setTextColor(activity.getResources().getColor(R.color.error_red));
                // The error kind is looked up per path through DownloadFileHelper; the text set
                // here is what onClick later matches to choose between Wi-Fi settings, the
                // fragment's settings and the error dialog.
                int error = DownloadFileHelper.getErrorType(activity, item.getAbsolutePath(activity));
                // error types: 1 network, 2 storage space, 3 connection, 4 waiting for wifi
                switch (error) {
                    case 2:
                        viewHolder.speedText.setText(activity.getString(R.string.not_enough_space).toLowerCase());
                        break;
                    case 1:
                        viewHolder.speedText.setText(activity.getString(R.string.network_error).toLowerCase());
                        break;
                    case 4:
                        viewHolder.speedText.setText(activity.getString(R.string.waiting_for_wifi).toLowerCase());
                        // Waiting-for-Wi-Fi reverts to the accent tint and history icon, so the
                        // row looks queued instead of failed.
                        viewHolder.downloadButton.setColorFilter(activity.getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                        viewHolder.downloadButton.setImageResource(R.drawable.ic_history);
                        break;
                    case 3:
                    default:
                        viewHolder.speedText.setText(activity.getString(R.string.connection_failed).toLowerCase());
                        break;
                }
                break;
            }
            case 10:
            case 11:
            default:
                viewHolder.speedText.setText(activity.getString(R.string.paused).toLowerCase());
                viewHolder.downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
                break;
            // When the final file exists, the record's status in DownloadRecordStore becomes 2,
            // the item leaves this list and the fragment updates its empty state. Otherwise the
            // row shows paused and FileDownloader.clear is called with the item's id and temp
            // path.
            case -3:
                if (item.getFile(activity).exists()) {
                    DownloadRecordStore.getInstance().updateStatus(activity, item.getFileName(), 2);
                    items.remove(item);
                    fragment.updateEmptyState();
                } else {
                    viewHolder.speedText.setText(activity.getString(R.string.paused).toLowerCase());
                    viewHolder.downloadButton.setImageResource(R.drawable.ic_file_download_black_24dp);
                    FileDownloader.getImpl().clear(FileDownloadUtils.generateId(item.getTitle(), item.getAbsolutePath(activity)), FileDownloadUtils.getTempPath(item.getAbsolutePath(activity)));
                }
                // Both branches refresh the list so it reflects the removed item or the reset row.
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Reads status by title and path. Active statuses 1, 2, 3, 5 and 6 pause the download and add
     * the title to the fragment's paused collection when it exists; idle statuses -2, -1, 0, 10
     * and 11 start it after the storage permission check; any other status, such as 4 or -3,
     * leaves it as it is.
     */
    private void toggleDownload(DownloadInfo item) {
        if (item != null) {
            byte status = FileDownloader.getImpl().getStatus(item.getTitle(), item.getAbsolutePath(activity));
            switch (status) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                    //downloading
                    FileDownloader.getImpl().pause(FileDownloadUtils.generateId(item.getTitle(), item.getAbsolutePath(activity)));
                    notifyDataSetChanged();
                    if (DownloadingFragment.getPausedUrls() != null) {
                        DownloadingFragment.getPausedUrls().add(item.getTitle());
                    }
                    break;
                case -2:
                case -1:
                case 0:
                case 10:
                case 11:
                    //not downloading
                    if (StoragePermissionHelper.checkPermission(activity, new StoragePermissionHelper.PermissionCallback() {})) {
                        startDownload(item);
                    }
                    break;
            }
        }
    }

    private void startDownload(DownloadInfo item) {
        // Undoes the pause bookkeeping from toggleDownload before restarting.
        if (DownloadingFragment.getPausedUrls() != null) {
            DownloadingFragment.getPausedUrls().remove(item.getTitle());
        }
        // After a storage-space error, type 2, on a file outside the default directory, the
        // download is moved. A free name in the default directory is found by putting an
        // underscore and the current time in milliseconds before the extension, so "clip.mp4"
        // becomes "clip_<millis>.mp4", and the new name and directory are written back through
        // DownloadRecordStore.
        if (DownloadFileHelper.getErrorType(activity, item.getAbsolutePath(activity)) == 2) {
            if (item.getFileDir() != null && !item.getFileDir().equals(DownloadDirectory.getDefaultDir(activity))) {
                //move to default dir
                String extension = item.getFileName().substring(item.getFileName().lastIndexOf("."), item.getFileName().length());

                String fileNameOriginal = item.getFileName().substring(0, item.getFileName().lastIndexOf("."));
                String fileName = item.getFileName();
                File file = new File(DownloadDirectory.getDefaultDir(activity), item.getFileName());
                while (file.exists()) {
                    fileName = fileNameOriginal + "_" + (System.currentTimeMillis() + 0) + extension;
                    file = new File(DownloadDirectory.getDefaultDir(activity), fileName);
                }
                if (!item.getFileName().equals(fileName)) {
                    item.setFileName(fileName);
                    DownloadRecordStore.getInstance().updateFileName(activity, item);
                }
                item.setFileDir(UserPrefs.getInstance(activity).getFileDir());
                DownloadRecordStore.getInstance().updateFileDir(activity, item);
            }
        }
        // Every path, moved or not, schedules the download, refreshes the rows and shows the start
        // toast.
        DownloadScheduler.getInstance().startDownload(activity, item, true);
        notifyDataSetChanged();
        Toasty.custom(activity, activity.getString(R.string.start_downloading), null, activity.getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
    }

    /**
     * Caches a data row's child views; it is stored as the row's tag, and updateProgress checks
     * that tag's type to tell data rows from ad rows.
     */
    private class ItemViewHolder {

        RelativeLayout itemLayout;
        ImageView thumb;
        ImageView flag;
        TextView fileName;
        ProgressBar numberProgressBar;
        View speedProgressBar;
        ProgressBar speedProgressBar1;
        ProgressBar speedProgressBar2;
        ProgressBar speedProgressBar3;
        ProgressBar speedProgressBar4;
        TextView sizeText;
        ImageView speedUpIcon;
        TextView speedText;
        CheckBox checkBox;
        ImageView deleteButton;
        ImageView websiteButton;
        ImageView downloadButton;
    }

    /**
     * Wraps the container view of an ad row; it is stored as that row's tag so getView can reuse
     * it.
     */
    private class AdViewHolder {

        final ViewGroup adContainer;

        AdViewHolder(View view) {
            adContainer = view.findViewById(R.id.ad_container);
        }

        /**
         * Adds the shared ad view only into an empty container, first detaching it from any
         * previous parent because an Android view can have just one parent; the tag records this
         * adapter's hash for removeAd. A null ad leaves the container empty.
         */
        public void attachAd(View adView) {
            if (adContainer != null) {
                if (adContainer.getChildCount() == 0) {
                    Views.removeFromParent(adView);
                    if (adView != null) {
                        adContainer.addView(adView);
                        adContainer.setTag(R.id.tagID_int_adHash, DownloadProgressAdapter.this.hashCode());
                    }
                }
            }
        }
    }
}
