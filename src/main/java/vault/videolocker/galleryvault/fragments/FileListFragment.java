/*
 * Shows one vault folder's files in a three-column grid and acts on them. loadFiles hands the
 * folder's bucket id and a main-looper handler to MediaFileManager, and the handler replaces the
 * list, drops selections that vanished, and redraws. Select mode is a flag plus an ordered set of
 * chosen files, and the title, menu groups and checkboxes all follow it; Back and Up leave select
 * mode first. Delete and unhide run through task objects that may ask for write access under
 * REQUEST_WRITE, and onActivityResult routes that result to whichever task is pending. Every
 * finished action ends in afterChange, which reloads the grid.
 */
package vault.videolocker.galleryvault.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.inplayer.bean.VideoPlayListBean;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import defaults.filehider.DialogUtils;
import defaults.filehider.DisplayUtils;
import defaults.filehider.FileListChecker;
import defaults.filehider.FileModel;
import defaults.filehider.GridSpacingItemDecoration;
import defaults.filehider.MessageHelper;
import defaults.filehider.VideoThumbnailDecoder;
import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.activities.GalleryActivity;
import vault.videolocker.galleryvault.activities.PlayerActivity;
import vault.videolocker.galleryvault.application.AppActivity;
import vault.videolocker.galleryvault.content.FolderInfo;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.content.MediaTaskController;
import vault.videolocker.galleryvault.content.SessionDataHolder;
import vault.videolocker.galleryvault.eventbus.SelectionHolder;
import vault.videolocker.galleryvault.picker.PickerActivity;

/**
 * The files of one vault folder in a grid. A photo opens GalleryActivity over the folder's photos,
 * a video opens the player. A long press starts select mode, whose menu deletes, unhides or moves
 * the selected files.
 */
public class FileListFragment extends LifecycleAwareFragment implements AppActivity.BackPressInterceptor {

    /**
     * newInstance and DownloadFolderFragment write the folder under this key, and onCreate reads
     * it back.
     */
    public static final String ARG_FOLDER = "folder";
    /**
     * Request codes that onActivityResult uses to tell the picker's result from a write-access
     * result.
     */
    private static final int REQUEST_IMPORT = 1331;
    private static final int REQUEST_WRITE = 51875;

    private FolderInfo folder;
    private final List<MediaFileInfo> files = new ArrayList<>();
    /**
     * Insertion order is kept, so the delete paths and the move ids follow the order of selection.
     */
    private final Set<MediaFileInfo> selected = new LinkedHashSet<>();
    private boolean selectMode;
    /**
     * Square thumbnail edge in pixels, computed in onCreateView; the view holders and Glide's
     * override both use it.
     */
    private int thumbnailSize;
    private FileGridAdapter adapter;
    private View emptyView;
    private Handler handler;
    /**
     * Set to true before each load and passed to MediaFileManager along with the handler.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Non-null only while an unhide is pending, so a REQUEST_WRITE result can be routed to it.
     */
    private MediaTaskController unlockTask;
    /**
     * Non-null only while a delete check is pending; cleared on success or failure.
     */
    private FileListChecker deleteTask;
    private ProgressDialog progressDialog;

    public static FileListFragment newInstance(FolderInfo folder) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FOLDER, folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments came from a factory method; without them this line throws.
        folder = getArguments().getParcelable(ARG_FOLDER);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 295 are treated as a file list. The alive check keeps a
                // late delivery from touching a fragment that is gone.
                if (msg.what == 295 && isAttachedAndAlive()) {
                    files.clear();
                    files.addAll((List<MediaFileInfo>) msg.obj);
                    // Drops selected files that are no longer in the folder, so the selected count
                    // in the title stays correct.
                    selected.retainAll(files);
                    showFiles();
                }
            }
        };
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        int spacing = DisplayUtils.dpToPx(getActivity(), 4.0f);
        // For example, with 11 px spacing on a 1080 px wide screen: (1080 - 4 × 11) / 3 = 345 px
        // per cell.
        thumbnailSize = (DisplayUtils.getScreenWidth(getActivity()) - spacing * 4) / 3;
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 3));
        adapter = new FileGridAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses are taken only while resumed; onPause unregisters, so a paused fragment
        // never takes the key.
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).setBackPressListener(this);
        }
        refreshTitle();
        // Reloads on every resume, so changes made in the gallery, player or picker show up on
        // return.
        loadFiles();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).setBackPressListener(null);
        }
    }

    private void loadFiles() {
        loading.set(true);
        MediaFileManager.loadFilesInFolder(folder.getBucketId(), handler, loading);
    }

    private void showFiles() {
        // The adapter is null before onCreateView, but the title is still refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        }
        refreshTitle();
    }

    private void refreshTitle() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(selectMode ? getString(R.string.n_selected, selected.size()) : folder.name);
        }
        // Makes onPrepareOptionsMenu run again so the normal and select-mode groups swap.
        getActivity().invalidateOptionsMenu();
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            // Leaving select mode clears the selection; entering it keeps the file that the long
            // press added.
            selected.clear();
        }
        showFiles();
    }

    @Override
    public boolean interceptBackPress() {
        // Returning true tells the activity the back press was used up.
        if (selectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating this fragment's own.
        menu.clear();
        inflater.inflate(R.menu.menu_file_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.setGroupVisible(R.id.group_normal, !selectMode);
        menu.setGroupVisible(R.id.group_select_mode, selectMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (selectMode) {
                    setSelectMode(false);
                } else {
                    // Outside select mode, Up pops this fragment off the back stack.
                    getParentFragmentManager().popBackStack();
                }
                return true;
            case R.id.import_file:
                startActivityForResult(new Intent(getActivity(), PickerActivity.class)
                        .putExtra(PickerActivity.EXTRA_FOLDER_ID, folder.getBucketId()), REQUEST_IMPORT);
                return true;
            case R.id.delete:
                if (!selected.isEmpty()) {
                    confirmDelete();
                }
                return true;
            case R.id.unlock:
                if (!selected.isEmpty()) {
                    unlockSelected();
                }
                return true;
            case R.id.move:
                if (!selected.isEmpty()) {
                    DialogUtils.showFolderPicker(getActivity(), SessionDataHolder.getFolders(), true,
                            new DialogUtils.FolderSelectListener() {
                                @Override
                                public void onFolderSelected(int folderId) {
                                    moveSelected(folderId);
                                }
                            });
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE) {
            // A pending unhide takes the write-access result before a pending delete does.
            if (unlockTask != null) {
                unlockTask.onActivityResult(resultCode, data);
            } else if (deleteTask != null) {
                deleteTask.handleResult(resultCode, data);
            }
        } else if (requestCode == REQUEST_IMPORT && resultCode == Activity.RESULT_OK && data != null) {
            String message = data.getStringExtra(PickerActivity.EXTRA_RESULT_TEXT);
            if (message != null) {
                MessageHelper.showSnackbar(getView(), message);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openFile(MediaFileInfo file) {
        // Media type 1 is handled as video; anything else opens in the photo gallery.
        if (file.getMediaType() == 1) {
            // The folder's videos are the play list; each shows its original name.
            ArrayList<VideoPlayListBean> videos = new ArrayList<>();
            int index = 0;
            for (MediaFileInfo f : files) {
                if (f.getMediaType() == 1) {
                    // The index is read before the add, so it is the tapped video's place in the
                    // playlist: with files [photo, v1, photo, v2], tapping v2 gives 1.
                    index = f == file ? videos.size() : index;
                    VideoPlayListBean bean = new VideoPlayListBean();
                    bean.path = f.getPath();
                    bean.title = f.getName();
                    bean.duration = f.getDuration();
                    videos.add(bean);
                }
            }
            startActivity(new Intent(getActivity(), PlayerActivity.class).setData(Uri.fromFile(new File(file.getPath())))
                    .putParcelableArrayListExtra(PlayerActivity.EXTRA_PLAY_LIST, videos)
                    .putExtra(PlayerActivity.EXTRA_PLAY_INDEX, index).putExtra(PlayerActivity.EXTRA_PLAY_LIST_NAME, folder.name));
            return;
        }
        // The photo list goes through SessionDataHolder instead of the intent, and indexOf gives
        // the tapped photo's place among photos only.
        ArrayList<MediaFileInfo> photos = new ArrayList<>();
        for (MediaFileInfo f : files) {
            if (f.getMediaType() != 1) {
                photos.add(f);
            }
        }
        SessionDataHolder.setMediaFileList(photos);
        startActivity(new Intent(getActivity(), GalleryActivity.class)
                .putExtra("xcjm32v8", photos.indexOf(file))
                .putExtra("LQWW5Fle", folder.getBucketId()));
    }

    private void confirmDelete() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_file_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc_2)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void deleteSelected() {
        // The paths are collected in selection order before the selection is cleared by
        // afterChange.
        final List<String> paths = new ArrayList<>();
        for (MediaFileInfo file : selected) {
            paths.add(file.getPath());
        }
        deleteTask = new FileListChecker(paths, new FileListChecker.CheckCallback() {
            @Override
            public void onStart() {
                showProgress(R.string.delete);
            }

            @Override
            public void onPermissionNeeded() {
                dismissProgress();
                // Rechecked because onFailure and onSuccess set deleteTask to null.
                if (deleteTask != null) {
                    deleteTask.startRequest(FileListFragment.this, REQUEST_WRITE);
                }
            }

            @Override
            public void onFailure() {
                deleteTask = null;
                if (!isAttachedAndAlive()) {
                    return;
                }
                dismissProgress();
                new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_failed)
                        .setMessage(R.string.delete_failed_cant_write)
                        .setPositiveButton(R.string.ok, null).show();
            }

            @Override
            public void onSuccess() {
                deleteTask = null;
                // The records for the deleted paths are removed, and afterChange runs only once
                // that callback fires.
                MediaFileManager.deleteRecords(paths, new Runnable() {
                    @Override
                    public void run() {
                        afterChange(getString(R.string.delete_success));
                    }
                });
            }
        });
        deleteTask.check(true);
    }

    private void unlockSelected() {
        // The task gets a copy of the selection, so clearing the selection later leaves the task's
        // list untouched.
        unlockTask = new MediaTaskController(folder.getBucketId());
        unlockTask.unhide(new ArrayList<>(selected), new MediaTaskController.ListTaskListener() {
            @Override
            public void onWriteAccessNeeded(String path) {
                dismissProgress();
                if (unlockTask != null) {
                    unlockTask.startActivityTask(FileListFragment.this, REQUEST_WRITE);
                }
            }

            @Override
            public void showListProgress() {
                showProgress(R.string.export);
            }

            @Override
            public void onListError(String message) {
                // Clearing the field lets a later REQUEST_WRITE result reach a pending delete
                // instead.
                unlockTask = null;
                afterChange(getString(R.string.unlock_failed));
            }

            @Override
            public void onListResult(List<MediaFileInfo> restored) {
                unlockTask = null;
                afterChange(getString(R.string.unlock_file_success, restored.size()));
            }
        });
    }

    private void moveSelected(int folderId) {
        List<Integer> ids = new ArrayList<>();
        for (MediaFileInfo file : selected) {
            // Each file's getSortIndex value is what assignFolder receives as its id.
            ids.add(file.getSortIndex());
        }
        MediaFileManager.assignFolder(folderId, ids);
        // The move is called directly, and afterChange runs right away, unlike delete and unhide.
        afterChange(getString(R.string.move_success));
    }

    /**
     * After a delete, unhide or move: leaves select mode, reloads the grid and tells the folder
     * list to reload.
     */
    private void afterChange(String message) {
        // Task callbacks can arrive after the fragment has left; then no UI is touched at all.
        if (!isAttachedAndAlive()) {
            return;
        }
        dismissProgress();
        setSelectMode(false);
        loadFiles();
        // Posts a SelectionHolder with this folder's bucket id on the default bus.
        EventBus.getDefault().post(new SelectionHolder(folder.getBucketId()));
        MessageHelper.showSnackbar(getView(), message);
    }

    private void showProgress(int title) {
        if (!isAttachedAndAlive()) {
            return;
        }
        // The dialog is created once and reused; it cannot be cancelled, so it stays up until
        // dismissProgress.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(getString(title) + "...");
        progressDialog.show();
    }

    private void dismissProgress() {
        // Does nothing when no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView duration;
        final CheckBox checkbox;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            duration = itemView.findViewById(R.id.duration);
            checkbox = itemView.findViewById(R.id.checkbox);
            // The icon is sized to the square cell here, matching the size Glide is asked to
            // render.
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = thumbnailSize;
            params.height = thumbnailSize;
        }
    }

    private class FileGridAdapter extends RecyclerView.Adapter<FileViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            MediaFileInfo file = files.get(position);
            holder.name.setText(file.getName());
            BitmapRequestBuilder builder = Glide.with(FileListFragment.this)
                    .load(file.getState() == 3 ? new FileModel(file.getPath()) : file.getPath())
                    .asBitmap().centerCrop().override(thumbnailSize, thumbnailSize);
            if (file.getMediaType() == 1) {
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(file.getDurationText());
                // Video thumbnails come from VideoThumbnailDecoder using the file's duration;
                // photos show a placeholder icon if loading fails.
                builder.decoder(new VideoThumbnailDecoder(file.getPath(), getContext(), file.getDuration()));
            } else {
                holder.duration.setVisibility(View.GONE);
                builder.error(R.mipmap.ic_photo_thumb);
            }
            builder.into(holder.icon);
            holder.checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            holder.checkbox.setChecked(selected.contains(file));
            // The tag carries the file, so the one shared click listener knows which item was
            // tapped.
            holder.itemView.setTag(file);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onClick(View v) {
            MediaFileInfo file = (MediaFileInfo) v.getTag();
            if (!selectMode) {
                openFile(file);
                return;
            }
            // remove returns false when the file was not selected, so the tap toggles it on or
            // off.
            if (!selected.remove(file)) {
                selected.add(file);
            }
            showFiles();
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selectMode) {
                // Adds the pressed file and enters select mode; in select mode a long press does
                // nothing. Returning true stops a click from also firing.
                selected.add((MediaFileInfo) v.getTag());
                setSelectMode(true);
            }
            return true;
        }
    }
}
