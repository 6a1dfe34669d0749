/*
 * Shows the vault's folders as a two-column grid of square thumbnails and drives creating,
 * renaming, deleting and unlocking folders and locking a file into one. Folder lists arrive
 * asynchronously: loadFolders hands the Handler and the shared loading flag to MediaFileManager,
 * and the handler's messages swap in the list, then stop the spinner, choose the empty view and
 * start any pending import. Delete, unlock and lock each create a task held in deleteTask or
 * lockTask. When a task needs write access it launches a request under REQUEST_WRITE, and
 * onActivityResult passes the answer back to that task. Callbacks check isAttachedAndAlive before
 * touching the UI, because they can arrive after the fragment is gone. A file path passed in the
 * arguments is imported, through a folder picker, once a folder list and the view both exist.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.five.activity.DownloadingActivity;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.rateus.RateUsHelper;

import defaults.LogEvents;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.OnThemeChangeListener;
import defaults.filehider.SharedPrefrence;
import defaults.filehider.HomeThemeApplier;
import defaults.filehider.ActivityLockTracker;
import defaults.filehider.AppUtils;
import defaults.filehider.FileModel;
import defaults.filehider.VideoThumbnailDecoder;
import defaults.filehider.DialogUtils;
import defaults.filehider.FileListChecker;
import defaults.filehider.MediaFileUtils;
import defaults.filehider.MediaStoreHelper;
import defaults.filehider.GridSpacingItemDecoration;
import defaults.filehider.MessageHelper;
import defaults.filehider.DisplayUtils;
import defaults.filehider.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.FileExplorerActivity;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.content.MediaTaskController;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.content.SessionDataHolder;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.eventbus.SelectionHolder;
import vault.videolocker.galleryvault.picker.PickerActivity;
import vault.videolocker.galleryvault.purchase.PremiumUpgradeActivitys;

public class FolderFragment extends LifecycleAwareFragment implements DialogUtils.FolderSelectListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, AppActivity.BackPressInterceptor {
    /**
     * Request code for the picker screen. Only a RESULT_OK answer to it shows the returned message
     * and reloads the folders.
     */
    private static final int REQUEST_IMPORT = 1331;
    /**
     * Request code shared by the delete, unlock and lock tasks when they need write permission.
     * onActivityResult routes the answer to lockTask if it is set, otherwise to deleteTask.
     */
    private static final int REQUEST_WRITE = 51875;

    /**
     * Set when a refresh event arrives while there is no usable view. onResume then runs one
     * reload and clears it.
     */
    private boolean pendingRefresh;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ActionBar actionBar;
    public FloatingActionsMenu fabMenu;
    public FolderGridAdapter adapter;
    /**
     * Backs the adapter. The handler replaces it with each delivered list, and a successful delete
     * prunes it in place. It may be null, which getItemCount treats as zero rows.
     */
    public List<FolderInfo> folders;
    /**
     * Switches the grid rows to checkboxes and the options menu to its select-mode group.
     * onCheckedChanged updates the title only while it is true.
     */
    public boolean selectMode;
    /**
     * True from the end of onCreateView until onDestroyView. The handler and the rename callback
     * check it before notifying the adapter, so they never redraw a grid that is gone.
     */
    public boolean viewReady;
    /**
     * Side length in pixels of each square tile icon. It is computed in onCreateView and read by
     * the view holder and by every Glide size override.
     */
    public int thumbnailSize;
    /**
     * Bucket ids of the checked folders. It is filled by checkbox changes or by the bottom sheet's
     * delete action, and read by the delete flow to collect file paths, pass ids to the delete
     * call and prune the list.
     */
    public Set<Integer> selectedFolderIds = new HashSet<>();
    /**
     * File from the arguments that still waits to be imported. importPendingFile clears it before
     * doing any work, so the import starts at most once.
     */
    public String pendingFilePath;
    /**
     * Running delete check, kept so onActivityResult can hand it the permission answer. Its
     * failure and success callbacks set it back to null.
     */
    public FileListChecker deleteTask;
    /**
     * Running unlock or lock task, kept for the same permission hand-off. Its error and result
     * callbacks set it back to null, and onActivityResult checks it before deleteTask.
     */
    public MediaTaskController lockTask;
    /**
     * Set to true here before each load and passed to the loader together with the handler.
     * onResume and onViewCreated read it to decide about the spinner and the empty view.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * True only when a startup load begins with a non-empty list already present. onResume then
     * shows no spinner, because content is already on screen.
     */
    private boolean hasCachedFolders;
    private String pendingFileName;
    private ProgressDialog progressDialog;
    private Handler handler;
    private View fabBackground;
    private BottomNavigationViewEx bottomNav;
    private View rootView;
    /**
     * File waiting for the user to pick a destination folder. onFolderSelected consumes it.
     */
    private MediaFileInfo pendingFile;
    /**
     * Shared by both floating buttons and by the empty-view icon, so tapping the empty icon
     * behaves like create-folder. After any click an expanded menu is collapsed.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.create_folder:
                case R.id.empty_icon:
                    LogEvents.logTypedEvent("Folder", "CreateFolder");
                    showCreateFolderDialog();
                    break;
                case R.id.import_file:
                    LogEvents.logTypedEvent("Folder", "Import");
                    SessionDataHolder.setFolders(folders);
                    Intent intent = new Intent(getActivity(), PickerActivity.class);
                    startActivityForResult(intent, REQUEST_IMPORT);
                    break;
            }
            if (fabMenu != null && fabMenu.isExpanded()) {
                fabMenu.collapse();
            }
        }
    };
    private OnThemeChangeListener themeChangeListener;
    private PremiumUpgradeActivitys.UpgradeCallback upgradeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The path is kept only if MediaFileUtils.fileExists accepts it. Otherwise both
            // pending fields stay null and no import is attempted.
            String path = getArguments().getString("aNQ8uc8v");
            if (MediaFileUtils.fileExists(path)) {
                pendingFilePath = path;
                pendingFileName = getArguments().getString("7GbFHtJB");
            }
        }
        // Bound to the looper of the thread running onCreate, so loader messages are handled on
        // that thread. Messages that arrive after the fragment is detached are dropped.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!isAttachedAndAlive()) {
                    return;
                }
                // 291 delivers a folder list, 293 reports that loading has finished
                switch (msg.what) {
                    case 291:
                        if (msg.obj instanceof List) {
                            // The delivered list becomes the adapter's data directly. Without a
                            // view only the field changes, and the next onCreateView attaches the
                            // adapter that already reads it.
                            folders = (List<FolderInfo>) msg.obj;
                            if (viewReady && adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 293:
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (folders == null || folders.isEmpty()) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                        // A pending import needs both a finished load and a view. If onCreateView
                        // already started it from a session list, pendingFilePath is null by now,
                        // so it does not run twice.
                        if (pendingFilePath != null && viewReady) {
                            importPendingFile();
                        }
                        break;
                }
            }
        };
        // The adapter lives as long as the fragment, not its view, so each recreated RecyclerView
        // gets the same instance and data.
        adapter = new FolderGridAdapter();
        // On first creation the session list, possibly null or empty, is shown at once while a
        // startup load (refresh false, startup true) fetches fresh data.
        if (folders == null) {
            folders = SessionDataHolder.getFolders();
            loadFolders(false, true);
        }
        // Registered for the fragment's whole life until onDestroy. Refresh events that arrive
        // without a view are deferred through pendingRefresh.
        EventBus.getDefault().register(this);
        themeChangeListener = new HomeThemeApplier();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogEvents.logNormalEvent("Folder");
        ((FileExplorerActivity) getActivity()).setTabBarVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FileExplorerActivity) getActivity()).setTabBarVisible(false);
    }

    @Override
    public void onResume() {
        // The screen name is set before super.onResume runs.
        FileExplorerActivity.currentScreen = "Folder";
        super.onResume();
        if (bottomNav != null) {
            bottomNav.setCurrentItem(0);
        }
        // Back presses are intercepted only while this fragment is resumed, and onPause removes
        // the listener again.
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).setBackPressListener(this);
        }
        refreshSelectionUi();
        if (pendingRefresh) {
            pendingRefresh = false;
            loadFolders(false, false);
        }
        // Without cached content, a running load turns the spinner on. This is posted to the
        // view's queue, and loading is checked again inside because the load may finish before the
        // runnable runs.
        if (!hasCachedFolders && loading.get() && swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null && loading.get()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileExplorerActivity activity = (FileExplorerActivity) getActivity();
        activity.refreshToolbar();
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        int dp12 = DisplayUtils.dpToPx(getActivity(), 12.0f);
        // Three 12dp gaps (two outer edges and one between the columns) are removed from the
        // screen width and the rest is split in two. Example: 1080 px wide at density 3 gives 36
        // px gaps, so (1080 - 108) / 2 = 486 px per tile.
        thumbnailSize = (DisplayUtils.getScreenWidth(getActivity()) - dp12 * 3) / 2;
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Two columns, matching the column count given to the spacing decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(MyApplication.getApplicationContext_(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(dp12, 2));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        actionBar = appCompatActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setSubtitle(null);
        actionBar.setTitle(R.string.app_name);
        // Lets this fragment build the menu in onCreateOptionsMenu and toggle its groups in
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        fabMenu = view.findViewById(R.id.add);
        fabMenu.setOnFloatingActionsMenuUpdateListener(this);
        FloatingActionButton importFab = fabMenu.findViewById(R.id.import_file);
        importFab.setIconDrawable(DisplayUtils.getDrawable(getActivity(), R.drawable.ic_fab_import));
        importFab.setOnClickListener(fabClickListener);
        FloatingActionButton createFab = fabMenu.findViewById(R.id.create_folder);
        createFab.setIconDrawable(DisplayUtils.getDrawable(getActivity(), R.drawable.ic_fab_newfolder));
        createFab.setOnClickListener(fabClickListener);
        fabBackground = view.findViewById(R.id.fab_bg_layout);
        fabBackground.setOnTouchListener(this);
        // With a list already present, for example from the session, the pending import starts
        // here. Otherwise the handler starts it when loading ends.
        if (folders != null && pendingFilePath != null) {
            importPendingFile();
        }
        viewReady = true;
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While a load is running, the handler's finish message decides between the empty view and
        // the grid, so nothing is shown here from stale data.
        if (!loading.get()) {
            if (folders == null || folders.isEmpty()) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
        bottomNav = view.findViewById(R.id.bottom_nav_view);
        // Settings swaps in SettingFragment. The menu tab brings MainActivity to the front and
        // finishes this activity with no transition animation. Downloading opens
        // DownloadingActivity on top. Every selection is reported as handled.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings:
                        LogEvents.logTypedEvent("Folder", "Setting");
                        AppActivity.replaceFragment(FolderFragment.this, new SettingFragment(), true);
                        break;
                    case R.id.menu_tab:
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        break;
                    case R.id.btn_downloading:
                        startActivity(new Intent(getActivity(), DownloadingActivity.class));
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one of the two tasks is expected to be waiting. If both are set, lockTask receives
        // the result.
        if (requestCode == REQUEST_WRITE) {
            if (lockTask != null) {
                lockTask.onActivityResult(resultCode, data);
            } else if (deleteTask != null) {
                deleteTask.handleResult(resultCode, data);
            }
        } else if (requestCode == REQUEST_IMPORT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String message = data.getStringExtra("XH0d4TYP");
                if (message != null) {
                    MessageHelper.showSnackbar(getView(), message);
                }
            }
            refreshFolders();
            ((FileExplorerActivity) getActivity()).refreshToolbar();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items already in it are not duplicated when the
        // menu is rebuilt.
        if(menu!=null){
            menu.clear();
        }
        inflater.inflate(R.menu.menu_folder_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The two groups are shown one at a time. The remove-ad item is deleted from the menu once
        // the adRemoved preference is true.
        if (selectMode) {
            menu.setGroupVisible(R.id.group_normal, false);
            menu.setGroupVisible(R.id.group_select_mode, true);
        } else {
            menu.setGroupVisible(R.id.group_normal, true);
            menu.setGroupVisible(R.id.group_select_mode, false);
            if (DefaultSharedPreferences.getBoolean("adRemoved", false)) {
                menu.removeItem(R.id.remove_ad);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling anything when the fragment is detached.
        if (!isAttachedAndAlive()) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.setting:
                LogEvents.logTypedEvent("Folder", "Setting");
                AppActivity.replaceFragment(this, new SettingFragment(), true);
                return true;
            case R.id.rate_us:
                LogEvents.logTypedEvent("Folder", "Rate");
                RateUsHelper.show(getActivity(), SharedPrefrence.getSharedPrefrence(MyApplication.getApplicationContext_()).getBoolean("darkTheme", false));
                return true;
            case R.id.remove_ad:
                LogEvents.logTypedEvent("Folder", "RemoveAd");
                Log.e("RemoveAd","bbbbbb");
                startActivity(new Intent(getContext(), PremiumUpgradeActivitys.class));

                return true;
            // The home button only leaves select mode here, then falls through to the default
            // handling.
            case android.R.id.home:
                if (selectMode) {
                    exitSelectMode();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The unseen-download counter is reset and saved only when it is nonzero, so a pause with
        // nothing pending writes nothing.
        if (UserPrefs.getInstance(MyApplication.getApplicationContext_()).getDownloadFinishedNotSeen() != 0) {
            UserPrefs.getInstance(MyApplication.getApplicationContext_()).setDownloadFinishedNotSeen(0);
            UserPrefs.getInstance(MyApplication.getApplicationContext_()).save(MyApplication.getApplicationContext_());
        }
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).setBackPressListener(null);
        }
        // The spinner is stopped on pause. onResume turns it on again if a load is still running
        // and there was no cached content.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // viewReady is cleared first so handler callbacks stop touching the adapter. emptyView and
        // rootView are dropped because they belong to the old view. The folder list is stored in
        // the session so a recreated fragment starts from it.
        viewReady = false;
        swipeRefreshLayout = null;
        emptyView = null;
        rootView = null;
        super.onDestroyView();
        SessionDataHolder.setFolders(folders);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean interceptBackPress() {
        // Back is handled in this order: collapse an open floating menu, else leave select mode,
        // else finish the activities tracked by ActivityLockTracker. It returns true in every
        // case, so the activity never applies its own back handling.
        if (fabMenu != null && fabMenu.isExpanded()) {
            fabMenu.collapse();
        } else if (selectMode) {
            exitSelectMode();
        } else {
            ActivityLockTracker.getInstance().finishActivities();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        LogEvents.logTypedEvent("Folder", "Refresh");
        refreshFolders();
    }

    /**
     * Forced reload (refresh true, startup false). It is used by pull-to-refresh, the import
     * result, delete, unlock, lock and folder creation, and it always leaves hasCachedFolders
     * false.
     */
    public void refreshFolders() {
        loadFolders(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshList(SelectionHolder selectionHolder) {
        if (selectionHolder != null && viewReady && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            refreshSelectionUi();
            refreshFolders();
        } else {
            pendingRefresh = true;
        }
    }

    @Subscribe
    public void onThemeChangeApplied(Boolean appliedEvent) {
        if (rootView != null) {
            themeChangeListener.onThemeChange(getActivity(), (ViewGroup) rootView);
            ((FileExplorerActivity) getActivity()).refreshTheme();
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The third loader argument reports whether the list is currently null or empty. Example:
     * onCreate with a session list of 3 folders sets hasCachedFolders to true, so onResume skips
     * the spinner.
     */
    private void loadFolders(boolean refresh, boolean startup) {
        hasCachedFolders = startup && folders != null && !folders.isEmpty();
        loading.set(true);
        MediaFileManager.loadFoldersAsync(refresh, startup,
                folders == null || folders.isEmpty(), handler, loading);
    }

    /**
     * Relies on selectedFolderIds already holding the folders to delete. Confirming logs their
     * count, then starts deleteSelectedFolders.
     */
    public void showDeleteConfirmDialog() {
        if (!isAttachedAndAlive()) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                TreeMap<String, String> params = new TreeMap<String, String>();
                                params.put("dirCount",
                                        String.valueOf(selectedFolderIds.size()));
                                LogEvents.logEventWithParams("Folder", "Delete/Yes", params);
                                dialog.dismiss();
                                deleteSelectedFolders();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Collects every file path of the selected folders and hands them to FileListChecker. Its
     * onStart shows progress, a permission need launches REQUEST_WRITE, failure shows a dialog,
     * and success deletes by id, then prunes the list and reloads.
     */
    public void deleteSelectedFolders() {
        if (selectedFolderIds == null) {
            return;
        }
        // A selected folder whose file list is null adds no paths, but its id is still passed to
        // deleteByIds on success.
        final ArrayList<String> paths = new ArrayList<>();
        if (folders != null) {
            for (FolderInfo folder : folders) {
                if (selectedFolderIds.contains(folder.getBucketId())) {
                    if (folder.files != null) {
                        for (MediaFileInfo file : folder.files) {
                            paths.add(file.getPath());
                        }
                    }
                }
            }
        }
        // Assigned before check runs, so the callbacks and onActivityResult can reach the task.
        deleteTask = new FileListChecker(paths, new FileListChecker.CheckCallback() {
            @Override
            public void onPermissionNeeded() {
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                if (deleteTask != null) {
                    deleteTask.startRequest(FolderFragment.this, REQUEST_WRITE);
                }
            }

            @Override
            public void onFailure() {
                deleteTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                exitSelectMode();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete_failed)
                        .setMessage(R.string.delete_failed_cant_write)
                        .setPositiveButton(R.string.ok, null).show();
            }

            @Override
            public void onSuccess() {
                deleteTask = null;
                // The progress value is not read: every call dismisses the dialog, removes the
                // selected folders, reloads and shows the snackbar. The ids array is built from
                // the selection as it stands at success time.
                MediaFileManager.deleteByIds(new MediaTaskController.ProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        if (!isAttachedAndAlive()) {
                            return;
                        }
                        dismissProgress();
                        if (folders != null) {
                            // Removal goes through the iterator so folders can be dropped while
                            // walking the list without a ConcurrentModificationException.
                            Iterator<FolderInfo> folderIterator = folders.iterator();
                            while (folderIterator.hasNext()) {
                                FolderInfo f = folderIterator.next();
                                if (selectedFolderIds.contains(f.getBucketId())) {
                                    folderIterator.remove();
                                }
                            }
                        }
                        refreshSelectionUi();
                        exitSelectMode();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                        refreshFolders();
                        MessageHelper.showSnackbar(getView(), R.string.delete_success);
                    }
                }, selectedFolderIds.toArray(new Integer[selectedFolderIds.size()]));
            }

            @Override
            public void onStart() {
                if (isAttachedAndAlive()) {
                    showProgress(R.string.delete, true);
                }
            }
        });
        deleteTask.check(true);
    }

    /**
     * The title resource depends on the count. Example: 5 files picks unlock_files_title,
     * formatted with 5, and 1 file picks unlock_file_title.
     */
    public void showUnlockDialog(final FolderInfo folder) {
        if (!isAttachedAndAlive()) {
            return;
        }
        int fileCount = folder.getFileCount();
        int titleId = fileCount > 1 ? R.string.unlock_files_title : R.string.unlock_file_title;
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(titleId, fileCount))
                .setMessage(getString(R.string.unlock_file_desc))
                .setPositiveButton(R.string.export,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                TreeMap<String, String> params = new TreeMap<>();
                                params.put("fileCount",
                                        String.valueOf(fileCount));
                                LogEvents.logEventWithParams("Folder", "Unlock/Yes", params);
                                dialogInterface.dismiss();
                                unlockFolder(folder);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Unhides every file in the folder through a MediaTaskController built with the folder's
     * bucket id. Permission, error and result are handled the same way as in lockFiles, and
     * success reloads and reports the number of files returned.
     */
    public void unlockFolder(FolderInfo folder) {
        lockTask = new MediaTaskController(folder.getBucketId());
        lockTask.unhide(folder.files, new MediaTaskController.ListTaskListener() {
            // Progress is hidden before the permission screen opens. The directory argument is not
            // used, and the answer comes back through onActivityResult.
            @Override
            public void onWriteAccessNeeded(String dirPath) {
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                if (lockTask != null) {
                    lockTask.startActivityTask(FolderFragment.this, REQUEST_WRITE);
                }
            }

            @Override
            public void onListError(String errorMessage) {
                lockTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                MessageHelper.showToast(R.string.unlock_failed);
                dismissProgress();
            }

            @Override
            public void onListResult(List<MediaFileInfo> files) {
                lockTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                refreshFolders();
                MessageHelper.showSnackbar(getView(), getString(R.string.unlock_file_success, files.size()));
            }

            @Override
            public void showListProgress() {
                if (isAttachedAndAlive()) {
                    showProgress(R.string.export, true);
                }
            }
        });
    }

    public void onFolderLongPressed(Integer folderId) {
    }

    public void refreshSelectionUi() {
    }

    public void exitSelectMode() {
    }

    /**
     * The dialog is created once and then reused. It cannot be cancelled and shows an
     * indeterminate spinner. With ellipsize the title gets "...", as in "Delete...".
     */
    public void showProgress(int title, boolean ellipsize) {
        if (!isAttachedAndAlive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String titleStr = getString(title);
        if (ellipsize) {
            titleStr = titleStr + "...";
        }
        progressDialog.setMessage(titleStr);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a bottom sheet for a single folder. Unlock is hidden for a folder with no files, and
     * the sheet closes after any action runs.
     */
    public void showFolderMenu(View parent, final FolderInfo folder) {
        final BottomSheetDialog dialog = new BottomSheetDialog(parent.getContext());
        final View view = View.inflate(parent.getContext(), R.layout.bottom_sheet_folder, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FolderFragment.this.isAttachedAndAlive()) {
                    final TreeMap<String, String> params = new TreeMap<>();
                    params.put("dirCount", String.valueOf(1));
                    switch (view.getId()) {
                        case R.id.delete:
                            LogEvents.logEventWithParams("Folder", "Delete", params);
                            // The selection is replaced rather than added to, so this delete
                            // affects only this folder whatever else was selected.
                            selectedFolderIds.clear();
                            selectedFolderIds.add(folder.getBucketId());
                            showDeleteConfirmDialog();
                            break;
                        case R.id.rename:
                            LogEvents.logTypedEvent("Folder", "Rename");
                            renameFolder(folder);
                            break;
                        case R.id.unlock:
                            LogEvents.logTypedEvent("Folder", "Unlock");
                            showUnlockDialog(folder);
                            break;
                    }
                    dialog.dismiss();
                }
            }
        };
        if (folder.getFileCount() > 0) {
            view.findViewById(R.id.unlock).setOnClickListener(listener);
        } else {
            view.findViewById(R.id.unlock).setVisibility(View.GONE);
        }
        view.findViewById(R.id.delete).setOnClickListener(listener);
        // folders of type 4 cannot be renamed
        if (folder.type == 4) {
            view.findViewById(R.id.rename).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.rename).setOnClickListener(listener);
        }
        ((TextView) view.findViewById(R.id.sheet_title)).setText(folder.name);
        dialog.setContentView(view);
        // After setContentView the content's parent is the sheet container, which carries the
        // BottomSheetBehavior.
        View parentView = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parentView);
        // Measuring with unspecified specs gives the content's full natural height. Using it as
        // the peek height opens the sheet showing all of its actions.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();
        params.gravity = 49;
        parentView.setLayoutParams(params);
        dialog.show();
    }

    /**
     * Rebuilds the menu only when a reload is asked for, the fragment is attached and select mode
     * is off.
     */
    public void refreshOptionsMenu(boolean reload) {
        if (!isAttachedAndAlive() || !reload || selectMode) {
            return;
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onMenuExpanded() {
        // Fades the backdrop in over 500 ms when the menu expands. The visibility check keeps
        // repeated callbacks from restarting the animation.
        if (fabBackground != null && fabBackground.getVisibility() != View.VISIBLE) {
            fabBackground.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500L);
            fabBackground.setAnimation(animation);
            fabBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuCollapsed() {
        // Mirror of the expand case: fades the backdrop out over 500 ms and leaves it INVISIBLE.
        if (fabBackground != null && fabBackground.getVisibility() != View.INVISIBLE) {
            fabBackground.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            fabBackground.setAnimation(animation);
            fabBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A press on the backdrop collapses the open menu. The method returns true, so the
        // backdrop consumes every touch it receives.
        if (fabMenu != null && fabMenu.isExpanded() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            fabMenu.collapse();
        }
        return true;
    }

    /**
     * Inflated lazily from its ViewStub on first use, and cleared in onDestroyView because it
     * belongs to the old view.
     */
    private View emptyView;

    public void showEmptyView() {
        // A ViewStub can be inflated only once, so the cached view is reused while the same view
        // tree exists. Without a root view the call does nothing.
        if (emptyView == null) {
            if (rootView == null) {
                return;
            }
            ViewStub viewStub = rootView.findViewById(R.id.layout_empty_folder_stub);
            View inflated = viewStub.inflate();
            emptyView = inflated.findViewById(R.id.folder_empty_view);
            if (emptyView == null) {
                return;
            }
            ImageView imageView = emptyView.findViewById(R.id.empty_icon);
            AppUtils.setImageResourceSafe(imageView, R.mipmap.img_newfolder);
            imageView.setOnClickListener(fabClickListener);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The pending fields are copied and cleared first, so calls from both onCreateView and the
     * handler cannot import the same file twice.
     */
    public void importPendingFile() {
        final String path = pendingFilePath;
        final String name = pendingFileName;
        pendingFileName = null;
        pendingFilePath = null;
        // The media file is loaded on a background thread and the result is posted to the main
        // thread. Attachment is checked on both threads, since the fragment can go away during the
        // load.
        new Thread() {
            @Override
            public void run() {
                final MediaFileInfo info = MediaStoreHelper.loadMediaFile(path, name, true);
                if (!isAttachedAndAlive()) {
                    return;
                }
                MyApplication.myApplication().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedAndAlive()) {
                            return;
                        }
                        // A null result means the file could not be loaded, and only a lock_failed
                        // toast is shown.
                        if (info == null) {
                            MessageHelper.showToast(R.string.lock_failed);
                        } else {
                            pickFolderForFile(info);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Remembers the file and opens a picker over the current folders. The choice arrives in
     * onFolderSelected.
     */
    public void pickFolderForFile(MediaFileInfo file) {
        if (file == null) {
            return;
        }
        pendingFile = file;
        DialogUtils.showFolderPicker(getActivity(), folders, false, this);
    }

    @Override
    public void onFolderSelected(int folderId) {
        // The pending file is cleared once the lock starts, so a later selection without a new
        // file does nothing.
        if (isAttachedAndAlive() && pendingFile != null) {
            lockFiles(Collections.singletonList(pendingFile), folderId);
            this.pendingFile = null;
        }
    }

    /**
     * Hides the given files into folderId through a MediaTaskController, with the same
     * REQUEST_WRITE permission hand-off as unlock. A result always ends with a reload.
     */
    private void lockFiles(final List<MediaFileInfo> files, int folderId) {
        lockTask = new MediaTaskController(folderId);
        lockTask.hide(files, new MediaTaskController.TaskListener() {
            @Override
            public void onWriteAccessNeeded(String dirPath) {
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                if (lockTask != null) {
                    lockTask.startActivityTask(FolderFragment.this, REQUEST_WRITE);
                }
            }

            // A message from the task is shown in a dialog. Without one, a generic import_failed
            // toast is shown.
            @Override
            public void onError(String message) {
                lockTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                if (message != null) {
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle)
                            .setTitle(getString(R.string.import_failed)).setMessage(message)
                            .setPositiveButton(R.string.ok, null).show();
                } else {
                    MessageHelper.showToast(R.string.import_failed);
                }
                dismissProgress();
            }

            @Override
            public void onResult(Set<String> successPaths, int successCount, int failCount, String reason, boolean alertStyle) {
                lockTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                String message;
                // Example: successCount 3 and failCount 1 uses lock_file_success_failed with 3 and
                // 1. With no failures, lock_file_success uses the success count alone.
                if (failCount > 0) {
                    message = getString(R.string.lock_file_success_failed, successCount, failCount);
                } else {
                    message = getString(R.string.lock_file_success, successCount);
                }
                // The reason follows a space in the snackbar form, or a blank line in the alert
                // form.
                if (!alertStyle) {
                    if (reason != null) {
                        message = message + " " + reason;
                    }
                    MessageHelper.showSnackbar(getView(), message);
                } else {
                    if (reason != null) {
                        message = message + "\n\n" + reason;
                    }
                    new AlertDialog.Builder(getActivity(), R.style.MyAlertStyle)
                            .setMessage(message).setPositiveButton(R.string.ok, null).show();
                }
                refreshFolders();
            }

            @Override
            public void showProgress() {
                if (isAttachedAndAlive()) {
                    FolderFragment.this.showProgress(R.string.import_, true);
                }
            }
        });
    }

    /**
     * Opens the shared folder-name dialog for an existing folder. A positive saved id replaces the
     * folder's bucket id and the grid redraws without reloading. An id of zero or below leaves the
     * id unchanged.
     */
    public void renameFolder(final FolderInfo selectedFolder) {
        MediaFileManager.showFolderNameDialog(getActivity(), selectedFolder, R.string.rename, new MediaTaskController.IndexCallback() {
            @Override
            public void onFolderSaved(int id) {
                if (id > 0 && selectedFolder != null) {
                    selectedFolder.setBucketId(id);
                }
                if (adapter != null && viewReady) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The same dialog with no folder creates a new one. Any save reloads the list, whatever id
     * comes back.
     */
    public void showCreateFolderDialog() {
        MediaFileManager.showFolderNameDialog(getActivity(), null, R.string.save, new MediaTaskController.IndexCallback() {
            @Override
            public void onFolderSaved(int id) {
                refreshFolders();
            }
        });
    }

    /**
     * Holds a tile's views. The icon is sized to thumbnailSize in both directions, so every tile
     * is square.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final CheckBox checkbox;
        final View moreButton;
        final View itemContainer;
        final ImageView icon;
        final View rightLayout;
        final TextView newCount;

        FolderViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
            checkbox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.more);
            itemContainer = itemView;
            icon = itemView.findViewById(R.id.icon);
            rightLayout = itemView.findViewById(R.id.layout_right);
            newCount = itemView.findViewById(R.id.new_count);
            android.view.ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = thumbnailSize;
            params.height = thumbnailSize;
        }
    }

    /**
     * Reads the fragment's folders, selectMode and selectedFolderIds directly. One instance acts
     * as the click and check listener for all rows and finds the folder through view tags.
     */
    private class FolderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Extra right padding for the name while the new-count badge is showing, so the name does
         * not run under the badge.
         */
        private int thumbnailPadding = DisplayUtils.dpToPx(MyApplication.getApplicationContext_(), 40.0f);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_folder_grid, parent, false);
            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder viewHolder = (FolderViewHolder) holder;
            // The thumbnail comes from the folder's first file, loaded through a FileModel when
            // its state is 3 and by plain path otherwise. A folder with no files shows its icon
            // resource and no name background.
            FolderInfo folder = folders.get(position);
            MediaFileInfo firstFile = folder.getFirstFile();
            if (firstFile != null) {
                BitmapRequestBuilder requestBuilder = Glide.with(getActivity())
                        .load(firstFile.getState() == 3
                                ? new FileModel(firstFile.getPath()) : firstFile.getPath())
                        .asBitmap().centerCrop().skipMemoryCache(false)
                        .override(thumbnailSize, thumbnailSize);
                // Media type 1 is decoded with VideoThumbnailDecoder, which is given the file's
                // duration and the folder icon. Other types use the folder icon as a placeholder
                // while loading.
                if (firstFile.getMediaType() != 1) {
                    requestBuilder.placeholder(folder.getIconRes());
                } else {
                    requestBuilder.decoder(new VideoThumbnailDecoder(firstFile.getPath(),
                            FolderFragment.this.getContext(), firstFile.getDuration(), folder.getIconRes()));
                }
                requestBuilder.into(viewHolder.icon);
                viewHolder.rightLayout.setBackgroundResource(R.drawable.bg_folder_name);
            } else {
                Glide.with(getActivity()).load(Integer.valueOf(folder.getIconRes())).asBitmap()
                        .centerCrop().skipMemoryCache(false)
                        .override(thumbnailSize, thumbnailSize)
                        .placeholder(folder.getIconRes())
                        .into(viewHolder.icon);
                viewHolder.rightLayout.setBackground(null);
            }
            // In select mode the checkbox carries the bucket id and the tile carries the checkbox,
            // so tapping a tile toggles it. The more button is hidden and detached.
            if (selectMode) {
                viewHolder.moreButton.setVisibility(View.INVISIBLE);
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                // The listener is set before setChecked, so a recycled box that flips calls
                // onCheckedChanged with this folder's id. That adds or removes the same id the set
                // already matches, leaving it unchanged.
                viewHolder.checkbox.setOnCheckedChangeListener(this);
                viewHolder.checkbox.setTag(folder.getBucketId());
                viewHolder.checkbox.setTag(R.id.tagID_int, folder.getBucketId());
                viewHolder.checkbox.setChecked(selectedFolderIds.contains(folder.getBucketId()));
                viewHolder.itemContainer.setTag(viewHolder.checkbox);
                viewHolder.moreButton.setTag(null);
                viewHolder.moreButton.setOnClickListener(null);
            } else {
                viewHolder.moreButton.setVisibility(View.VISIBLE);
                viewHolder.checkbox.setVisibility(View.GONE);
                // The listener is removed before the checkbox is hidden, so a recycled box cannot
                // change the selection in normal mode.
                viewHolder.checkbox.setOnCheckedChangeListener(null);
                viewHolder.checkbox.setTag(null);
                viewHolder.itemContainer.setTag(folder);
                viewHolder.moreButton.setTag(folder);
                viewHolder.moreButton.setOnClickListener(this);
            }
            viewHolder.count.setVisibility(View.VISIBLE);
            viewHolder.name.setText(folder.name);
            // Padding changes only when the badge's visibility changes, so a recycled holder
            // already in the right state skips it. Example: 7 new files shows "+7", formatted in
            // the English locale.
            if (folder.getNewCount() > 0) {
                if (viewHolder.newCount.getVisibility() != View.VISIBLE) {
                    viewHolder.name.setPadding(0, 0, thumbnailPadding, 0);
                    viewHolder.newCount.setVisibility(View.VISIBLE);
                }
                viewHolder.newCount.setText(String.format(Locale.ENGLISH, "+%d", folder.getNewCount()));
            } else if (viewHolder.newCount.getVisibility() != View.GONE) {
                viewHolder.name.setPadding(0, 0, 0, 0);
                viewHolder.newCount.setVisibility(View.GONE);
            }
            viewHolder.count.setText(String.valueOf(folder.getFileCount()));
            viewHolder.itemContainer.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return folders != null ? folders.size() : 0;
        }

        @Override
        public void onClick(View view) {
            if (!isAttachedAndAlive()) {
                return;
            }
            // A FolderInfo tag on the more button opens the bottom sheet. On the tile it opens
            // FileListFragment after stamping the current time as the folder's since-time and
            // saving it. A CheckBox tag toggles that box, which updates the selection through
            // onCheckedChanged.
            if (view.getTag() instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) view.getTag();
                if (view.getId() == R.id.more) {
                    LogEvents.logTypedEvent("Folder", "FolderMore");
                    showFolderMenu(view, folder);
                } else {
                    FileListFragment fragment = FileListFragment.newInstance(folder);
                    folder.setSinceTime(System.currentTimeMillis());
                    MediaFileManager.updateFolderDate(folder);
                    AppActivity.replaceFragment(FolderFragment.this, fragment, true);
                }
            } else if (view.getTag() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view.getTag();
                checkBox.setChecked(!checkBox.isChecked());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // In select mode the long press is not consumed. Otherwise the bucket id from a
            // FolderInfo tag, or null, is passed to onFolderLongPressed.
            if (selectMode) {
                return false;
            }
            LogEvents.logTypedEvent("Folder", "LongClick");
            Integer folderId = view.getTag() instanceof FolderInfo
                    ? Integer.valueOf(((FolderInfo) view.getTag()).getBucketId()) : null;
            onFolderLongPressed(folderId);
            return true;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only Integer tags count: checkboxes in normal mode have a null tag and are ignored.
            // In select mode the title shows the new selection size.
            if (compoundButton.getTag() instanceof Integer) {
                Integer folderId = (Integer) compoundButton.getTag();
                if (isChecked) {
                    selectedFolderIds.add(folderId);
                } else {
                    selectedFolderIds.remove(folderId);
                }
                if (selectMode && actionBar != null) {
                    actionBar.setTitle(getString(R.string.n_selected, selectedFolderIds.size()));
                }
            }
        }
    }
}
