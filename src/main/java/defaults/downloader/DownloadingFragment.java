/*
 * Keeps a list of unfinished download records in step with the downloader and lets the user pause,
 * resume, retry and batch-delete them. onCreateView loads the records, wires the adapter and
 * registers for EventBus. Events then add, update or drop rows, and a handler message polls the
 * task manager every second and reposts running tasks as snapshots. The static pausedUrls set,
 * keyed by record title, is shared by every instance: pause all fills it, resume all empties it,
 * and the automatic retry in updateWifiTip skips its titles. Each change of mode is followed by
 * updateToolbar and supportInvalidateOptionsMenu so the toolbar and menu match.
 */
package defaults.downloader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import browser.videodownloader.five.activity.DownloadingActivity;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import defaults.downloader.content.DownloadRecordStore;
import defaults.downloader.download.DownloadScheduler;
import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadTaskManager;
import defaults.downloader.download.DownloadInfo;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.ActivityLockTracker;
import defaults.filehider.UserPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.activities.SimpleFragmentActivity;
import vault.videolocker.galleryvault.adds.AppAbstractInterface;
import vault.videolocker.galleryvault.adds.DownloadListNativeAds;
import vault.videolocker.galleryvault.adds.DownloadNativeAdLoader;
import vault.videolocker.galleryvault.adds.StaticAppAds;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.eventbus.LengthHolder;
import vault.videolocker.galleryvault.eventbus.DownloadSnapshot;
import vault.videolocker.galleryvault.eventbus.DownloadInfoHolder;
import vault.videolocker.galleryvault.eventbus.NetworkChangedEvent;
import vault.videolocker.galleryvault.eventbus.ValueHolder;
import vault.videolocker.galleryvault.eventbus.WifiOnlyChangedEvent;
import vault.videolocker.galleryvault.fragments.LifecycleAwareFragment;

/**
 * Lists download records from DownloadRecordStore and keeps them in step with EventBus events. In
 * selectMode the isSelected flag on each DownloadInfo serves as the selection mark, and records
 * with file type 1000 are never counted or changed by the selection and delete actions.
 */
public class DownloadingFragment extends LifecycleAwareFragment implements View.OnClickListener, AppAbstractInterface<DownloadNativeAdLoader> {

    /**
     * Anchor for the popup built in showActionPopup. It is looked up in onCreateView, so the popup
     * relies on the view having been created.
     */
    private View moreActionView;
    /**
     * Only normalMode and selectMode are ever assigned to mode. onCreateOptionsMenu and the home
     * button both branch on it.
     */
    public final int normalMode = 0;
    public final int selectMode = 1;
    public int mode = normalMode;

    /**
     * Set in onCreateView and read in the layout listener to scroll to the target row.
     */
    public ListView listView;
    public DownloadProgressAdapter adapter;
    /**
     * The empty list covers only the time before onCreateView, which replaces it with the store's
     * list. Event handlers also guard against null.
     */
    public ArrayList<DownloadInfo> downloadItems = new ArrayList<>();
    /**
     * Null until onCreateView, which is why updateWifiTip returns early when it is missing.
     */
    private RelativeLayout wifiTipLayout;

    /**
     * Computed once per view in onCreateView and read again in onResume and onDestroyView.
     */
    private boolean adsDisabled;
    /**
     * Public and cleared by the layout listener once it has run.
     */
    public boolean pendingScroll;

    /**
     * A curRecordId above -1 makes the list scroll once to the record with that download id.
     */
    public static DownloadingFragment newInstance(int index, long curRecordId) {
        DownloadingFragment downloadingFragment = new DownloadingFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putLong("curRecordId", curRecordId);
        downloadingFragment.setArguments(args);
        return downloadingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_finished, null);
        // The adapter is built on this same list instance, so later add and remove calls on
        // downloadItems appear after notifyDataSetChanged.
        downloadItems = DownloadRecordStore.getInstance().getRecords(getActivity());
        // Records the downloader already reports as paused go into pausedUrls, keyed by
        // getTitle(), so the automatic retry in updateWifiTip leaves them alone.
        for (DownloadInfo downloadInfo : downloadItems) {
            // The status is looked up by title and absolute path. updateWifiTip and
            // resumeAllDownloads use the same pair, so all three see the same task.
            byte status = FileDownloader.getImpl().getStatus(downloadInfo.getTitle(), downloadInfo.getAbsolutePath(getContext()));
            if (status == com.liulishuo.filedownloader.model.FileDownloadStatus.paused) {
                pausedUrls.add(downloadInfo.getTitle());
            }
        }
        // The default of -1 means there is no scroll target.
        final long curRecordId = getArguments().getLong("curRecordId", -1);
        pendingScroll = curRecordId > -1;
        // A recreated view always starts in normal mode. The isSelected flags on the records are
        // not reset here.
        mode = normalMode;

        moreActionView = view.findViewById(R.id.action_more);

        wifiTipLayout = (RelativeLayout) view.findViewById(R.id.no_wifi_tip_layout);
        wifiTipLayout.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list_view);
        ImageView tvEmpty = (ImageView) view.findViewById(R.id.tv_empty);
        Glide.with(getContext())
                .load(R.mipmap.no_history)
                .into(tvEmpty);
        // The ListView shows empty_layout by itself whenever the adapter reports zero rows.
        listView.setEmptyView(view.findViewById(R.id.empty_layout));

        // The fragment itself is passed in, so the adapter can call back into it.
        adapter = new DownloadProgressAdapter(this, downloadItems);
        listView.setAdapter(adapter);
        // This listener fires on every layout pass, so pendingScroll is cleared after the first
        // pass. The scroll happens at most once, and never if no id matches.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (pendingScroll) {
                    // The list is searched at layout time, so a record added by an event before
                    // the first layout can still be the target.
                    for (int i = 0; i < downloadItems.size(); i++) {
                        if (downloadItems.get(i).getDownloadId() == curRecordId) {
                            listView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                    pendingScroll = false;
                }
            }
        });
        updateEmptyState();
        // This pairs with unregister in onDestroy, not onDestroyView, so the event handlers check
        // for null views and adapter before acting; a view made again keeps the one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // This is the same condition as in updateWifiTip. Keep the two in step: no network at all,
        // or mobile data disallowed while isNetworkAvailable is false.
        if (!NetworkUtils.isAnyNetworkConnected(getContext())
                || (!UserPrefs.getInstance(getContext()).getUseMobileData() && !NetworkUtils.isNetworkAvailable(getContext()))) {
            // Here the tip is only ever shown. Hiding it again is left to updateWifiTip on the
            // next network or preference event.
            wifiTipLayout.setVisibility(View.VISIBLE);
        }

        // This is decided once per view. An empty list or the adRemoved preference skips ads, and
        // onResume and onDestroyView read the same flag so the listener add and remove stay
        // paired.
        adsDisabled = downloadItems == null || downloadItems.isEmpty()
                || DefaultSharedPreferences.getBoolean("adRemoved", false);
        if (!adsDisabled) {
            DownloadListNativeAds.getInstance().addListener(this);
            DownloadNativeAdLoader adLoader = DownloadListNativeAds.getInstance().getReadyLoader();
            View adView = null;
            // A ready loader is consumed once its view is taken. Without one, a static list ad is
            // used instead.
            if (adLoader != null && adLoader.isLoaded()) {
                adView = adLoader.getAdView();
                adapter.setAdView(adView);
                DownloadListNativeAds.getInstance().consumeLoader(adLoader);
            }
            if (adView == null) {
                // The static ad is built from the application context and the folder_list_ad
                // layout.
                adapter.setAdView(StaticAppAds.create(MyApplication.getApplicationContext_(), R.layout.folder_list_ad));
            }
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The poll message reschedules itself, so the hasMessages check keeps each resume from
        // starting a second chain.
        if (messageHandler != null && !messageHandler.hasMessages(msgPoll)) {
            // The first poll is one second out, the same interval the handler uses when it
            // reschedules itself.
            messageHandler.sendEmptyMessageDelayed(msgPoll, 1000);
        }
        // Unfinished downloads are resumed only when the service had to be bound. With the service
        // already connected, nothing is resumed here.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // The runnable runs after the downloader service has connected, not during onResume.
            FileDownloader.getImpl().bindService(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.resumeUnfinishedDownloads(getContext());
                }
            });
        }

        // The list can empty after the view was created, so the empty check is repeated even when
        // ads were enabled.
        if (adsDisabled || downloadItems == null || downloadItems.isEmpty()) {
            return;
        }
        // A loaded ad reaches this fragment through the listener added in onCreateView.
        DownloadListNativeAds.getInstance().loadAd();
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    public void updateEmptyState() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless isAttachedAndAlive holds, so getContext is not used while
        // detached.
        if (!isAttachedAndAlive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.no_wifi_tip_layout:
                // When a network is connected, the tip is showing only because mobile data is
                // disallowed, so the in-app settings open. Otherwise the system Wi-Fi settings
                // open, and a failed launch, such as having no handling activity, is only logged.
                if (NetworkUtils.isAnyNetworkConnected(getContext())) {
                    openSettingsForResult();
                } else {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        // The new-task flag starts the settings screen as its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void openSettingsForResult() {
        SimpleFragmentActivity.start(getActivity(), 1541);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was added only when ads were enabled.
        if (!adsDisabled) {
            DownloadListNativeAds.getInstance().removeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView. Because that register is guarded by isRegistered,
        // one unregister is enough.
        EventBus.getDefault().unregister(this);
        // Without this, the poll handler keeps posting itself every second after the fragment is
        // gone.
        if (messageHandler != null) {
            messageHandler.removeMessages(msgPoll);
        }

        if (adapter != null) {
            // Lets the adapter release its ad view together with the fragment.
            adapter.removeAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder event) {
        // Only a value of 0 refreshes the empty state. Every other value is ignored.
        if (event.value == 0) {
            updateEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LengthHolder event) {
        // event.length is matched against the download id. A value of 0 is ignored, and at most
        // one record is removed.
        if (getActivity() == null
                || event.length == 0 || downloadItems == null || adapter == null) {
            return;
        }
        DownloadInfo toRemoveEntry = null;
        // Only the first record with a matching id is taken. For example, a length of 42 removes
        // the first record whose download id is 42 and leaves any later duplicate.
        for (DownloadInfo entry : downloadItems) {
            if (entry.getDownloadId() == event.length) {
                toRemoveEntry = entry;
                break;
            }
        }
        if (toRemoveEntry != null) {
            downloadItems.remove(toRemoveEntry);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadSnapshot snapshot) {
        // The path is only checked here. A snapshot with a null or empty path is dropped before
        // its status is read.
        String url = snapshot.path;
        if (getActivity() == null
                || TextUtils.isEmpty(url) || downloadItems == null || adapter == null || listView == null) {
            return;
        }
        // The task is read only in the completed branch, to get its tag.
        BaseDownloadTask task = snapshot.task;
        switch (snapshot.status) {
            case com.liulishuo.filedownloader.model.FileDownloadStatus.progress:
                // Progress updates the row only when autoRetry is set on the snapshot. The
                // once-a-second poll posts snapshots built with true.
                if (snapshot.autoRetry) {
                    adapter.updateProgress(snapshot, listView);
                }
                break;
            case com.liulishuo.filedownloader.model.FileDownloadStatus.connected:
                updateEmptyState();
                // Connected updates always redraw, whatever autoRetry says.
                adapter.updateProgress(snapshot, listView);
                break;
            case com.liulishuo.filedownloader.model.FileDownloadStatus.completed:
                // The task tag is cast to DownloadInfo. The finished record is dropped from this
                // list by download id.
                DownloadInfo tag = (DownloadInfo) task.getTag();
                DownloadInfo completedEntry = null;
                for (DownloadInfo entry : downloadItems) {
                    // Ids are compared as numbers, so the tag does not have to be the same object
                    // as the listed record.
                    if (entry.getDownloadId() == tag.getDownloadId()) {
                        completedEntry = entry;
                        break;
                    }
                }
                if (completedEntry != null) {
                    downloadItems.remove(completedEntry);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
                break;
            default:
                // Every status not named above redraws the row, with no autoRetry check.
                adapter.updateProgress(snapshot, listView);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfoHolder downloadInfo) {
        // A holder whose downloadInfo is null is ignored, as are events that arrive before the
        // view exists.
        if (getActivity() == null || downloadInfo.downloadInfo == null || downloadItems == null || adapter == null) {
            return;
        }
        // Duplicates by download id are ignored. New records go to the top.
        int alreadyExist = 0;
        for (DownloadInfo entry :downloadItems) {
            if (entry.getDownloadId() == downloadInfo.downloadInfo.getDownloadId()) {
                alreadyExist = 1;
                break;
            }
        }
        if (alreadyExist == 0) {
            // The link drawer's tick is no selection here.
            downloadInfo.downloadInfo.setSelected(false);
            // Inserting at index 0 moves every existing row down by one. pendingScroll uses
            // indices only on the first layout, so later inserts do not affect it.
            downloadItems.add(0, downloadInfo.downloadInfo);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangedEvent event) {
        // Network and wifi-only changes both re-run the same check. The tip and the retry
        // therefore follow whichever setting changed last.
        updateWifiTip();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WifiOnlyChangedEvent event) {
        updateWifiTip();
    }

    /**
     * Shows or hides the network tip. When the network is usable and storage write permission is
     * granted where StoragePermissionHelper needs it (not from Android 11), it restarts records whose
     * status is -2 or -1, that are not in pausedUrls, and whose file state is neither 2 nor 5.
     */
    public void updateWifiTip() {
        if (wifiTipLayout == null || getContext() == null) {
            return;
        }
        // Records which branch was taken, so the retry below runs only when the tip was hidden.
        boolean downloadState;
        if (!NetworkUtils.isAnyNetworkConnected(getContext())
                || (!UserPrefs.getInstance(getContext()).getUseMobileData() && !NetworkUtils.isNetworkAvailable(getContext()))) {
            wifiTipLayout.setVisibility(View.VISIBLE);
            downloadState = true;
        } else {
            wifiTipLayout.setVisibility(View.GONE);
            downloadState = false;
        }
        // downloadState true means the tip is shown, and then no retry is attempted.
        if (getContext() != null && !downloadState) {
            // Connectivity is checked again, together with storage permission.
            // StoragePermissionHelper.requiredPermissions returning an empty array skips the
            // permission check.
            if (NetworkUtils.isAnyNetworkConnected(getContext())
                    && (StoragePermissionHelper.requiredPermissions().length == 0
                    || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                // Retry paused or failed downloads the user did not pause by hand
                for (DownloadInfo downloadInfo : downloadItems) {
                    byte status = FileDownloader.getImpl().getStatus(downloadInfo.getTitle(), downloadInfo.getAbsolutePath(getContext()));
                    // A record is retried only if all four tests pass. For example, a status of -1
                    // with a title in pausedUrls is skipped.
                    if ((status == -2 || status == -1)
                            && !pausedUrls.contains(downloadInfo.getTitle())
                            && DownloadFileHelper.getFileState(getContext(), downloadInfo.getAbsolutePath(getContext())) != 2
                            && DownloadFileHelper.getFileState(getContext(), downloadInfo.getAbsolutePath(getContext())) != 5) {
                        // The third argument is true, as in resumeAllDownloads.
                        DownloadScheduler.getInstance().startDownload(getContext(), downloadInfo, true);
                        // One log event is sent for each record that is restarted.
                        BrowserLogEvent.downloaderLogEvent(getContext(), "download_retry", "network_ok_retry");
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAttachedAndAlive()) {
            // Returning false when detached leaves the item to other handlers.
            return false;
        }
        switch (item.getItemId()) {
            case menuActionMore:
                showActionPopup();
                BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "click action menu");
                break;
            case android.R.id.home:
                // In normal mode home leaves the screen. In select mode it only leaves select mode
                // and keeps the activity.
                if (mode == normalMode) {
                    // With at most one tracked activity left, FileExplorerActivity is started
                    // before this activity finishes.
                    if (ActivityLockTracker.getInstance().getActivityCount() <= 1) {
                        startActivity(new Intent(getActivity(), FileExplorerActivity.class));
                    }
                    // finish is called in both cases, after the optional start of
                    // FileExplorerActivity.
                    getActivity().finish();
                } else {
                    exitSelectMode();
                }
                BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "click home back");
                break;
            case menuDeleteAll:
                BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "click delete all");
                // Select mode is left before deleting, so the toolbar and menu return to normal
                // right away.
                mode = normalMode;
                // Only mode is reset here. The isSelected flags stay set on the records, unlike in
                // exitSelectMode.
                updateToolbar(false);
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();

                // The selection is copied so the background thread never iterates downloadItems
                // while the main thread changes it.
                final ArrayList<DownloadInfo> tasks = new ArrayList<>();
                // Records with file type 1000 are left out even when they carry the selected flag.
                for (DownloadInfo downloadInfo : downloadItems) {
                    if (downloadInfo.isSelected()
                            && downloadInfo.getFileType() != 1000) {
                        tasks.add(downloadInfo);
                    }
                }
                // The progress dialog is hidden by msgRefresh. Every exit path of the thread,
                // including a rethrown Throwable, sends msgRefresh when the handler is set.
                if (tasks.size() != 0) {
                    // If nothing is selected, no dialog is shown and no thread starts, so the
                    // action only leaves select mode.
                    ProgressDialogHelper.showProgress(getContext(), getString(R.string.delete).toLowerCase() + "...", false);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                for (DownloadInfo downloadInfo : tasks) {
                                    // The type is checked again inside the thread, on the copied
                                    // list.
                                    if (downloadInfo.getFileType() != 1000) {
                                        // finishDownload is called once per record, off the main
                                        // thread.
                                        DownloadHelper.finishDownload(getContext(), downloadInfo);
                                    }
                                }
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(msgRefresh);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(msgRefresh);
                                }
                            } catch (Throwable e) {
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(msgRefresh);
                                }
                                // The Throwable is rethrown after msgRefresh, so the dialog is
                                // hidden before the thread dies.
                                throw e;
                            }
                        }
                    }.start();
                }
                break;
            case menuSelectAll:
                BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "click select all");
                // Toggle over the selectable records. With 3 selectable and 2 selected, all 3
                // become selected. With 3 of 3 selected, all are cleared.
                int count = 0;
                int selected = 0;
                for (DownloadInfo downloadInfo : downloadItems) {
                    if (downloadInfo.getFileType() != 1000) {
                        count++;
                        if (downloadInfo.isSelected()) {
                            selected++;
                        }
                    }
                }
                // With no selectable records both counts are 0, so the clear branch runs and
                // changes nothing.
                if (count == selected) {
                    for (DownloadInfo downloadInfo : downloadItems) {
                        if (downloadInfo.getFileType() != 1000) {
                            downloadInfo.setSelected(false);
                        }
                    }
                } else {
                    for (DownloadInfo downloadInfo : downloadItems) {
                        if (downloadInfo.getFileType() != 1000) {
                            downloadInfo.setSelected(true);
                        }
                    }
                }
                // updateToolbar(true) recounts, so the title shows the new number, for example 3
                // after selecting all three.
                updateToolbar(true);
                adapter.notifyDataSetChanged();
                break;
        }
        // Every item id, including ids not handled above, is reported as consumed.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items depend on mode. Each mode change calls supportInvalidateOptionsMenu so this
        // runs again.
        if (isAdded()) {
            // Normal mode adds only the more item. Select mode adds select all and delete, which
            // are handled in onOptionsItemSelected.
            if (mode == normalMode) {
                MenuItem item = menu.add(0, menuActionMore, 0, "");
                item.setIcon(R.drawable.ic_more);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItem item = menu.add(0, menuSelectAll, 0, getString(R.string.select).toLowerCase());
                item.setIcon(R.drawable.ic_select_all_black_24dp);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

                item = menu.add(0, menuDeleteAll, 0, getString(R.string.delete).toLowerCase());
                item.setIcon(R.drawable.ic_delete_black_24dp);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
            // The super call is made only while the fragment is added, after the items are in
            // place.
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    private void showActionPopup() {
        // The popup opens at moreActionView and dispatches its own ids 4 to 6 in its listener, not
        // through onOptionsItemSelected.
        PopupMenu popup = new PopupMenu(getContext(), moreActionView);
        popup.getMenu().add(0, menuPauseAll, 0, getString(R.string.pause_all));
        popup.getMenu().add(0, menuResumeAll, 0, getString(R.string.resume_all));
        popup.getMenu().add(0, menuBatchDelete, 0, getString(R.string.batch_delete));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case menuPauseAll:
                        BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "pause all");
                        // pauseAll is applied to the downloader as a whole, not only to the rows
                        // listed here.
                        FileDownloader.getImpl().pauseAll();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), getString(R.string.pause_all), Toast.LENGTH_LONG).show();
                        // Every listed title is marked as paused by hand, so automatic retry skips
                        // them until resume all clears the set.
                        for (DownloadInfo downloadInfo : downloadItems) {

                            // Titles are added even for records that were not running, so none of
                            // them is retried until resume all.
                            pausedUrls.add(downloadInfo.getTitle());
                        }
                        break;
                    case menuResumeAll:
                        // If permission is already held, resume runs at once. Otherwise the
                        // callback resumes after it is granted.
                        if (StoragePermissionHelper.checkPermission(getActivity(), new StoragePermissionHelper.PermissionCallback() {

                            @Override
                            public void onPermissionGranted() {
                                resumeAllDownloads();
                            }
                        })) {
                            resumeAllDownloads();
                        }

                        break;
                    case menuBatchDelete:
                        BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "click batch delete");
                        // Select mode begins with whatever isSelected flags the records already
                        // carry.
                        mode = selectMode;
                        updateToolbar(true);
                        adapter.notifyDataSetChanged();

                        // Rebuilds the options menu so select all and delete replace the more
                        // item.
                        getActivity().supportInvalidateOptionsMenu();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The whole paused set is cleared first, including titles not in this list. Only records in
     * status -2, -1, 0, 10 or 11 are restarted. Other statuses are left as they are.
     */
    public void resumeAllDownloads() {
        // Clearing comes first, so records restarted below are no longer blocked from later
        // automatic retry.
        pausedUrls.clear();
        BrowserLogEvent.downloaderLogEvent(getContext(), "progress fragment", "resume all");
        for (DownloadInfo downloadInfo : downloadItems) {
            byte status = FileDownloader.getImpl().getStatus(downloadInfo.getTitle(), downloadInfo.getAbsolutePath(getContext()));
            // The then branch is empty, so only the else branch acts. A status of 11 is restarted,
            // while a status such as 3 matches none of the listed values and is left alone.
            if (status != -2
                    && status != -1
                    && status != 0
                    && status != 11
                    && status != 10) {
            } else {
                // The same startDownload call and flag are used as in the automatic retry.
                DownloadScheduler.getInstance().startDownload(getContext(), downloadInfo, true);
            }
        }
        Toast.makeText(getContext(), getString(R.string.resume_all), Toast.LENGTH_LONG).show();
    }

    // URLs paused by the user; automatic retry skips them
    public static Set<String> pausedUrls = new HashSet<>();

    /**
     * The selection flag is cleared on every record, including those with file type 1000.
     */
    public void exitSelectMode() {
        mode = normalMode;
        // Every flag is cleared so a later batch delete starts with nothing selected.
        for (DownloadInfo downloadInfo : downloadItems) {
            downloadInfo.setSelected(false);
        }
        updateToolbar(false);
        adapter.notifyDataSetChanged();

        // Rebuilds the options menu for normal mode.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * This has no effect unless the host is DownloadingActivity. In select mode the title carries
     * the count, for example "2" when two records are selected.
     */
    public void updateToolbar(boolean selectMode) {
        Toolbar toolBar = null;
        // With any other host, toolBar stays null and neither branch runs.
        if (getActivity() != null && getActivity() instanceof DownloadingActivity) {
            toolBar = ((DownloadingActivity) getActivity()).toolbar;
        }
        if (toolBar != null) {
            if (selectMode) {
                int selected = 0;
                for (DownloadInfo downloadInfo : downloadItems) {
                    // Records with file type 1000 are not counted, to match select all and delete.
                    if (downloadInfo.isSelected()
                            && downloadInfo.getFileType() != 1000) {
                        selected++;
                    }
                }
                // The count is turned into a string before it is passed to the R.string.selected
                // format.
                toolBar.setTitle(getString(R.string.selected, selected + ""));
                toolBar.setNavigationIcon(R.drawable.ic_close_round);
            } else {
                toolBar.setTitle(getString(R.string.finished));
                toolBar.setNavigationIcon(R.drawable.ic_back);
            }
        }
    }

    /**
     * Toolbar ids 1 to 3 and popup ids 4 to 6 must stay distinct because both menus are dispatched
     * by item id.
     */
    private final int menuActionMore = 1;
    /**
     * Both menus are dispatched by item id, so each of these values must differ from the others.
     */
    private final int menuDeleteAll = 2;
    private final int menuSelectAll = 3;

    private final int menuPauseAll = 4;
    private final int menuResumeAll = 5;
    private final int menuBatchDelete = 6;
    private final int menuExtra = 7;

    // Refreshes after batch delete and polls running tasks every second
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msgRefresh comes from the delete thread and msgPoll from onResume and from itself.
            // They share this handler and must keep distinct what values.
            switch (msg.what) {
                case msgRefresh:
                    // Hides the dialog that delete shows before its thread starts.
                    ProgressDialogHelper.hideProgress(getContext());
                    updateEmptyState();
                    break;
                case msgPoll:
                    try {
                        // Each key is looked up again in the map, and the value is cast to
                        // BaseDownloadTask.
                        for (String key : DownloadTaskManager.getInstance().getTasks().keySet()) {
                            BaseDownloadTask task = (BaseDownloadTask) DownloadTaskManager.getInstance().getTasks().get(key);
                            // Only tasks with status 3 are posted, each as a snapshot built with
                            // true.
                            if (task == null || task.getStatus() != 3) {
                                continue;
                            }
                            // These snapshots carry true, so the progress branch of the snapshot
                            // handler redraws their rows.
                            EventBus.getDefault().post(new DownloadSnapshot(task, true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This reschedules even after an exception, so polling lasts until
                        // onDestroy removes msgPoll.
                        messageHandler.sendEmptyMessageDelayed(msgPoll, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * onDestroy removes only msgPoll, so a pending msgRefresh can still be delivered.
     */
    private final int msgRefresh = 1;
    private final int msgPoll = 2;

    /**
     * This returns the shared static set itself, so changes made by callers affect every instance
     * and the auto-retry check.
     */
    public static Set<String> getPausedUrls() {
        // Callers get the live set that updateWifiTip and resumeAllDownloads read.
        return pausedUrls;
    }

    @Override
    public void onAdLoaded(DownloadNativeAdLoader adLoader) {
    }

    @Override
    public void onAdClosed(DownloadNativeAdLoader downloadNativeAdLoader) {
        // The current ad view is removed first. A null loader leaves the adapter with a null ad
        // view, and the given loader is then consumed.
        if (!this.isAttachedAndAlive()) {
            return;
        }

        if (this.adapter != null) {
            // The old ad view is passed to removeSelfListedAD before the adapter takes the new
            // one.
            StaticAppAds.removeSelfListedAD(adapter.getAdView());
            View adView = null;
            if (downloadNativeAdLoader != null) {
                adView = downloadNativeAdLoader.getAdView();
            }
            adapter.setAdView(adView);
            adapter.notifyDataSetChanged();
            // The loader is passed to consumeLoader even when it is null.
            DownloadListNativeAds.getInstance().consumeLoader(downloadNativeAdLoader);
        }
    }
}
