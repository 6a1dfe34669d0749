/*
 * Shows finished download records in a paged list and lets the user select and delete them in
 * bulk. onCreateView loads page 0 from DownloadRecordStore into items, which FinishedListAdapter
 * shares. When scrolling stops at the bottom, loadItems appends the next page. EventBus
 * subscribers on the main thread keep items in step: a LengthHolder removes a row by download id,
 * and a DownloadSnapshot with status -3 adds a row at the top. The options menu switches between
 * normal and edit mode. Deleting runs DownloadHelper.finishDownload on a worker thread, and the
 * handler then reloads on the main thread.
 */
package defaults.downloader;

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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import browser.videodownloader.five.activity.DownloadingActivity;

import com.bumptech.glide.Glide;

import defaults.downloader.content.DownloadRecordStore;
import defaults.downloader.download.FinishedListAdapter;
import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.LengthHolder;
import vault.videolocker.galleryvault.eventbus.DownloadSnapshot;
import vault.videolocker.galleryvault.eventbus.ValueHolder;

public class FinishedFragment extends Fragment {

    private TextView spaceText;
    private LinearLayout spaceLayout;
    /**
     * Zero-based page index passed to query(); each load fetches pageSize (8) rows for that page.
     * onCreateView and onDestroy reset it to 0.
     */
    public int page;
    public final int modeNormal = 0;
    public final int modeEdit = 1;
    /**
     * Holds modeNormal (0) or modeEdit (1). onCreateOptionsMenu builds a different menu for each
     * value, and the adapter is notified after every change so rows can redraw for the mode.
     */
    public int editMode = modeNormal;
    /**
     * Shared by reference with the adapter, so every add or remove here is followed by
     * notifyDataSetChanged. onCreateView replaces it with a fresh query result before it builds
     * the adapter.
     */
    private ArrayList<DownloadInfo> items = new ArrayList<>();
    /**
     * Shares id 1 with menuDeleteIcon; the switch matches it as menuEdit, which enters edit mode.
     */
    private final int menuEdit = 1;
    private final int pageSize = 8;
    public FinishedListAdapter adapter;
    /**
     * Set by onScroll whenever the last row is on screen (first + visible == total). With an empty
     * list, 0 + 0 == 0 makes it true as well.
     */
    public boolean atListEnd = false;

    /**
     * Puts index in the arguments bundle under the key "index", so the value is kept when the
     * fragment is recreated.
     */
    public static FinishedFragment newInstance(int index) {
        FinishedFragment fragment = new FinishedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finished, null);
        // Paging restarts at page 0 and normal mode each time the view is built, because the
        // fragment instance can outlive its view.
        page = 0;
        items = DownloadRecordStore.getInstance().query(getActivity(), pageSize, page);
        editMode = 0;

        spaceText = (TextView) view.findViewById(R.id.space);
        spaceLayout = (LinearLayout) view.findViewById(R.id.space_layout);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.tv_empty);
        // Glide fills the empty-state image with no_history. setEmptyView then shows empty_layout
        // in place of the list while the adapter has no rows.
        Glide.with(getActivity()).load(R.mipmap.no_history).into(imageView);

        listView.setEmptyView(view.findViewById(R.id.empty_layout));

        adapter = new FinishedListAdapter(this, items);
        listView.setAdapter(adapter);
        onDataChanged();
        // onCreateView can run again on the same instance, but unregister happens only in
        // onDestroy. The check keeps EventBus from rejecting a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A page is fetched only once scrolling comes to rest at the bottom, so one fling
                // loads one page. Example: with 8 rows from page 0, stopping at the end sets page
                // to 1 and queries the next 8.
                if (atListEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    page ++;
                    loadItems();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                atListEnd = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Queries the current page and appends only rows whose download id is not already in items.
     * Both the scroll listener and the handler call it, and synchronized makes the two calls take
     * turns on the fragment.
     */
    public synchronized  void loadItems() {
        ArrayList<DownloadInfo> newItems = DownloadRecordStore.getInstance().query(getActivity(), pageSize, page);
        for (DownloadInfo oldItem : items){
            for (DownloadInfo newItem : newItems){
                if (oldItem.getDownloadId() == newItem.getDownloadId()){
                    // Breaking right after the remove leaves the inner loop before its iterator is
                    // used again, which avoids a ConcurrentModificationException. Each old item
                    // drops at most one matching new row.
                    newItems.remove(newItem);
                    break;
                }
            }
        }

        // A page past the last record comes back empty. The list and adapter are then left
        // untouched, but page keeps the value it was given.
        if (newItems.size() != 0){
            items.addAll(newItems);
            adapter.notifyDataSetChanged();
            this.onDataChanged();
        }
    }

    /**
     * When show is false the storage bar is hidden. When it is true, the bar is shown only if
     * StorageInfo.getFreeSpaceText returns text; otherwise its visibility is left as it was.
     */
    private void showSpaceInfo(boolean show) {
        if (!show) {
            spaceLayout.setVisibility(View.GONE);
            return;
        }
        String spaceSummary = StorageInfo.getFreeSpaceText(getContext());
        if (!TextUtils.isEmpty(spaceSummary) && show) {
            spaceLayout.setVisibility(View.VISIBLE);
            spaceText.setText(spaceSummary);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        page = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ValueHolder holder) {
        if (holder.value == 1){
            onDataChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LengthHolder event) {
        // event.length is compared with download ids. A value of 0 is ignored, as is any event
        // that arrives before the adapter exists or while the fragment is detached.
        if (getActivity() == null || event.length == 0 || items == null || adapter == null) {
            return;
        }

        // Remove the first item whose download id matches the event
        for (DownloadInfo downloadInfo : items){
            if (downloadInfo.getDownloadId() == event.length) {
                // Returning right after the remove keeps the for-each loop from stepping over the
                // modified list.
                items.remove(downloadInfo);
                adapter.notifyDataSetChanged();
                onDataChanged();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadSnapshot event) {
        if (getActivity() == null || items == null || adapter == null) {
            return;
        }

        // Add the task carried in the tag to the top of the list when the status is -3
        if ((event.status == -3) && event.task.getTag() != null) {
            DownloadInfo task = (DownloadInfo) event.task.getTag();
            // contains relies on DownloadInfo.equals, so a task already in the list is not added a
            // second time.
            if (task == null || items.contains(task)) {
                return;
            }
            items.add(0, task);
            adapter.notifyDataSetChanged();
            this.onDataChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // This is the toolbar up arrow, which updateToolbar shows only in edit mode; pressing
            // it leaves edit mode.
            case android.R.id.home: {
                exitEditMode();
                BrowserLogEvent.downloaderLogEvent(getActivity(), "Finished Fragment", "Multi delete back");
                break;
            }
            // supportInvalidateOptionsMenu makes onCreateOptionsMenu run again, and in edit mode
            // it adds the select-all and delete-selected items.
            case menuEdit: {
                editMode = modeEdit;
                showSpaceInfo(true);
                updateToolbar(true);
                BrowserLogEvent.downloaderLogEvent(getActivity(), "Finished Fragment", "Multi delete icon");
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                break;
            }
            // The UI leaves edit mode first. In edit mode isSelected() serves as the selection
            // flag, and file type 1000 rows are never deleted.
            case menuDeleteSelected: {
                BrowserLogEvent.downloaderLogEvent(getActivity(), "Finished Fragment", "Multi Select Delete");
                editMode = modeNormal;
                showSpaceInfo(false);
                updateToolbar(false);
                adapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();

                final ArrayList<DownloadInfo> arrayList = new ArrayList<>();
                for (DownloadInfo item : items) {
                    if (!item.isSelected() || item.getFileType() == 1000) {
                        continue;
                    }
                    arrayList.add(item);
                }

                // If nothing is selected, edit mode has already been left and no dialog or thread
                // is started.
                if (arrayList.size() == 0) {
                    break;
                }

                ProgressDialogHelper.showProgress(getContext(), getString(R.string.delete).toLowerCase() + "...", false);

                // Deletion runs off the main thread. The finally block posts message 1 even when
                // finishDownload throws, so the progress dialog is hidden and the list is
                // reloaded.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (DownloadInfo item : arrayList) {
                                if (item.getFileType() != 1000) {
                                    DownloadHelper.finishDownload(getContext(), item);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }.start();

                break;
            }

            // Works as a toggle over rows whose file type is not 1000. If all of them are
            // selected, it clears them; otherwise it selects them all. Example: 5 such rows with 3
            // selected become 5 selected, and the next press clears all 5. With no such rows, all
            // == selected == 0, so the clear branch runs and changes nothing.
            case menuSelectAll: {
                BrowserLogEvent.downloaderLogEvent(getActivity(), "Finished Fragment", "Select All");

                int all = 0;
                int selected = 0;
                for (DownloadInfo item : items) {
                    if (item.getFileType() != 1000) {
                        all++;
                        if (item.isSelected()) {
                            selected++;
                        }
                    }
                }

                if (all == selected) {
                    //Do Cancel
                    for (DownloadInfo item : items) {
                        if (item.getFileType() != 1000) {
                            item.setSelected(false);
                        }
                    }
                } else {
                    //Do Select All
                    for (DownloadInfo item : items) {
                        if (item.getFileType() != 1000) {
                            item.setSelected(true);
                        }
                    }
                }
                // Refreshes the title so it shows the new selected count.
                updateToolbar(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        // Returns true for every item id, including ids that none of the cases handle.
        return true;
    }

    /**
     * Used by the up arrow to return to normal mode: it clears the selection, hides the storage
     * bar, restores the title and rebuilds the menu. getActivity() must be non-null here.
     */
    public void exitEditMode() {
        editMode = modeNormal;

        // Clears the flag on every row, including file type 1000 rows, which select all never
        // touches.
        for (DownloadInfo item : items) {
            item.setSelected(false);
        }
        showSpaceInfo(false);
        updateToolbar(false);
        adapter.notifyDataSetChanged();

        getActivity().supportInvalidateOptionsMenu();
    }

    private final int menuDeleteIcon = 1;
    /**
     * These are the item ids passed to menu.add and matched in onOptionsItemSelected.
     */
    private final int menuDeleteSelected = 2;
    private final int menuSelectAll = 3;
    private final int menuFour = 4;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // getString needs the fragment to be attached to a context, so the menu is built only
        // while it is added.
        if (isAdded()) {
            // Normal mode adds one delete-sweep item with id menuEdit. Edit mode adds select-all
            // and delete-selected instead, all shown as always-visible actions.
            if (editMode == modeNormal) {
                MenuItem menuItem = menu.add(0, menuEdit, 0, getString(R.string.delete).toLowerCase());
                menuItem.setIcon(R.drawable.ic_delete_sweep_black_24dp);
                MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItem menuItem = menu.add(0, menuSelectAll, 0, getString(R.string.select).toLowerCase());
                menuItem.setIcon(R.drawable.ic_select_all_black_24dp);
                MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

                MenuItem menuDeleteSelectedItem = menu.add(0, menuDeleteSelected, 0, getString(R.string.delete).toLowerCase());
                menuDeleteSelectedItem.setIcon(R.drawable.ic_delete_black_24dp);
                MenuItemCompat.setShowAsAction(menuDeleteSelectedItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }


    /**
     * Acts only when the host is DownloadingActivity and its toolbar is non-null. The editMode
     * parameter hides the field of the same name, so the title follows whatever mode the caller
     * passes.
     */
    public void updateToolbar(boolean editMode) {

        DownloadingActivity activity = null;
        Toolbar toolbar = null;

        if (getActivity() != null && getActivity() instanceof DownloadingActivity) {
            activity = (DownloadingActivity) getActivity();
            toolbar = activity.toolbar;
        }

        if (toolbar == null) {
            return;
        }

        if (editMode) {
            int num = 0;
            for (DownloadInfo item : items) {
                if (item.isSelected() && item.getFileType() != 1000) {
                    num++;
                }
            }
            // The count skips file type 1000 rows, matching the rows select all can change.
            toolbar.setTitle(getString(R.string.n_selected, num + ""));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
        } else {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.setTitle(getString(R.string.finished));
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs there. Message 1 comes from the delete thread in onOptionsItemSelected.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    ProgressDialogHelper.hideProgress(FinishedFragment.this.getContext());

                    if (adapter != null) {
                        // Queries the current page again after deleting and appends any rows not
                        // yet in items.
                        loadItems();
                        onDataChanged();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Called after each change to items and when a ValueHolder with value 1 arrives.
     */
    public void onDataChanged() {

    }
}
