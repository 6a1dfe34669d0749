/*
 * Shows a swipeable full-screen pager over the media list held in SessionDataHolder and lets the
 * user delete, unlock, move, share or inspect the file on the current page. Photo taps toggle the
 * top and bottom bars together with the system UI through FullscreenController. Delete and unlock
 * run through FileListChecker and MediaTaskController. When either needs write access, it starts
 * an activity with request code 1363, and onActivityResult hands the result back to whichever task
 * field is still set. Delete, unlock and move end in removeItem, which rebinds the pager, keeps
 * the title in step and closes the screen once the list is empty.
 */
package vault.videolocker.galleryvault.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import defaults.LogEvents;
import defaults.filehider.AppUtils;
import defaults.filehider.DialogUtils;
import defaults.filehider.FileListChecker;
import defaults.filehider.IoUtils;
import defaults.filehider.FullscreenController;
import defaults.filehider.MessageHelper;
import defaults.filehider.ScreenUtils;
import defaults.filehider.CloseUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.BaseActivity;
import vault.videolocker.galleryvault.content.MediaTaskController;
import vault.videolocker.galleryvault.content.MediaFileManager;
import vault.videolocker.galleryvault.content.SessionDataHolder;
import vault.videolocker.galleryvault.content.MediaFileInfo;
import vault.videolocker.galleryvault.eventbus.SelectionHolder;
import vault.videolocker.galleryvault.gallery.MediaPagerAdapter;
import vault.videolocker.galleryvault.gallery.ShowImagesViewPager;

/**
 * The activity is itself the click listener for every bar button and the photo tap listener, and
 * it is handed to MediaPagerAdapter as `this`.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener, OnPhotoTapListener {

    private ShowImagesViewPager mViewPager;
    private MediaPagerAdapter mAdapter;
    private FullscreenController systemUiHelper;
    private View topLayout;
    private View bottomBar;

    public TextView titleText;
    /**
     * Set while an unlock runs and cleared in its result and error callbacks but not when write
     * access is requested, so onActivityResult can still reach it; it is checked there before
     * deleteTask.
     */
    public MediaTaskController unlockTask;
    /**
     * Set while a delete check runs and cleared on failure or success; it stays set during a
     * permission request so the result can be routed back through handleResult.
     */
    public FileListChecker deleteTask;

    private ProgressDialog progressDialog;
    /**
     * Read from the launch intent, with -1 when the extra is absent, and passed unchanged to every
     * MediaTaskController the unlock flow creates.
     */
    private int exportMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ArrayList<MediaFileInfo> filesList = SessionDataHolder.getMediaFileList();
        // The list comes from shared session state, not from the intent; without it there is
        // nothing to page through, so the screen closes before any layout is set.
        if (filesList == null) {
            finish();
            return;
        }

        // Page to open on, 0 when the extra is missing.
        int startPage = getIntent().getIntExtra("xcjm32v8", 0);
        exportMode = getIntent().getIntExtra("LQWW5Fle", -1);

        setContentView(R.layout.activity_gallery);

        systemUiHelper = new FullscreenController(this);
        // Resets the controller and starts with the system UI shown, the state that toggleControls
        // pairs with visible bars.
        systemUiHelper.release();
        systemUiHelper.show();

        topLayout = findViewById(R.id.layout_top);

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.findViewById(R.id.delete).setOnClickListener(this);
        bottomBar.findViewById(R.id.share).setOnClickListener(this);
        bottomBar.findViewById(R.id.info).setOnClickListener(this);
        bottomBar.findViewById(R.id.unlock).setOnClickListener(this);
        bottomBar.findViewById(R.id.move).setOnClickListener(this);

        topLayout.findViewById(R.id.app_video_finish).setOnClickListener(this);

        titleText = topLayout.findViewById(R.id.app_video_title);

        mViewPager = findViewById(R.id.vp_images);
        mAdapter = new MediaPagerAdapter(filesList, this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, including the one caused by the startup
                // setCurrentItem, so the title always names the shown file.
                titleText.setText(filesList.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Moving from page 0 to startPage fires onPageSelected, which sets the title. Page 0 is already
        // current after setAdapter, so no callback fires and the title is set here. An empty list
        // would make get(0) throw.
        if (startPage > 0) {
            mViewPager.setCurrentItem(startPage);
        } else {
            titleText.setText(filesList.get(0).getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogEvents.logNormalEvent("Gallery");
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.applyWindowFlags(this, Integer.MIN_VALUE);
        ScreenUtils.clearWindowFlags(this, Integer.MIN_VALUE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees Glide's memory cache each time the activity is no longer visible.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1363 is the request code the unlock and delete tasks start their activity with
        if (requestCode == 1363) {
            // Only one task receives the result, and unlockTask takes precedence when both are
            // set.
            if (unlockTask != null) {
                unlockTask.onActivityResult(resultCode, data);
            } else if (deleteTask != null) {
                deleteTask.handleResult(resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        toggleControls();
    }

    /**
     * Bars and system UI switch together. Only the top layout's visibility decides the direction,
     * and the bottom bar is set to match it.
     */
    private void toggleControls() {
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            systemUiHelper.hide();
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            systemUiHelper.show();
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks that arrive while the activity is finishing are ignored, so no dialog or task
        // starts on a closing screen.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
        case R.id.app_video_finish:
            finish();
            break;
        case R.id.delete:
            showDeleteConfirm();
            break;
        case R.id.unlock:
            showUnlockConfirm();
            break;
        case R.id.info:
            showProperties(currentFileInfo());
            break;
        case R.id.move:
            showMoveDialog();
            break;
        case R.id.share:
            final MediaFileInfo info = currentFileInfo();
            if (info != null) {
                CloseUtils.shareFile(this, info.getPath(), info.getName(), "image/*", info.getState() == 3);
            }
            break;
        }
    }

    /**
     * Drops the item from the adapter, then either closes the screen when nothing is left or
     * rebinds the pager so every page is rebuilt. The old index is kept unless it now points past
     * the end. Example: three files, viewing index 2, and that file is removed; the count becomes
     * 2, so 2 >= 2 and the index moves to 1.
     */
    public void removeItem(final MediaFileInfo item) {
        if (mAdapter != null) {
            mAdapter.removeItem(item);
            if (mAdapter.getCount() == 0) {
                finish();
            } else if (mViewPager != null) {
                int position = mViewPager.getCurrentItem();
                // setAdapter resets the pager to page 0, so the saved index is restored just
                // after.
                mViewPager.setAdapter(mAdapter);
                if (position >= mAdapter.getCount()) {
                    position -= 1;
                }
                mViewPager.setCurrentItem(position);
                // setCurrentItem on the page already current fires no onPageSelected.
                titleText.setText(mAdapter.getItem(position).getName());
            }
        }
    }

    /**
     * Null only before the adapter and pager exist; otherwise the item at the pager's current
     * index.
     */
    private MediaFileInfo currentFileInfo() {
        if (mAdapter != null && mViewPager != null) {
            return mAdapter.getItem(mViewPager.getCurrentItem());
        }
        return null;
    }

    private void showDeleteConfirm() {
        new AlertDialog.Builder(this, R.style.MyAlertStyle)
                .setTitle(R.string.delete_file_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc_2)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The gallery always acts on one file, so the logged count is fixed at 1.
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("fileCount", String.valueOf(1));
                        LogEvents.logEventWithParams("Gallery", "Delete/Yes", map);
                        dialog.dismiss();
                        deleteCurrentFile();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Deletion has two phases. FileListChecker first checks write access to the single path,
     * possibly through a permission activity whose result returns via onActivityResult. Only on
     * success are the records removed by MediaFileManager.deleteRecords, which then runs onDeleted
     * to drop the page.
     */
    public void deleteCurrentFile() {
        if (isFinishing()) {
            return;
        }
        final MediaFileInfo info = currentFileInfo();
        if (info != null) {
            // info is captured here, so the callbacks later remove the file that was current when
            // the user confirmed, even if the pager has moved since.
            final List<String> paths = Collections.singletonList(info.getPath());
            final Runnable onDeleted = new Runnable() {
                @Override
                public void run() {
                    // The deletion can finish after the user has left, so the activity is checked
                    // again before touching any views.
                    if (isFinishing()) {
                        return;
                    }
                    hideProgress();
                    removeItem(info);
                    MessageHelper.showSnackbar(getWindow().getDecorView(), R.string.delete_success);
                }
            };
            deleteTask = new FileListChecker(paths, new FileListChecker.CheckCallback() {

                @Override
                public void onStart() {
                    if (!isFinishing()) {
                        showProgress(R.string.delete, true);
                    }
                }

                @Override
                public void onFailure() {
                    // Cleared before the finishing check, so onActivityResult never forwards a
                    // later result to this ended task.
                    deleteTask = null;
                    if (isFinishing()) {
                        return;
                    }
                    hideProgress();
                    new AlertDialog.Builder(GalleryActivity.this)
                            .setTitle(R.string.delete_failed)
                            .setMessage(R.string.delete_failed_cant_write)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }

                @Override
                public void onPermissionNeeded() {
                    // A null deleteTask means the check has already ended, so there is nothing to
                    // request permission for.
                    if (isFinishing() || deleteTask == null) {
                        return;
                    }
                    // Progress is hidden before the request activity is shown over this screen.
                    hideProgress();
                    deleteTask.startRequest(GalleryActivity.this, 1363);
                }

                @Override
                public void onSuccess() {
                    deleteTask = null;
                    MediaFileManager.deleteRecords(paths, onDeleted);
                }
            });
            deleteTask.check(true);
        }
    }

    private void showUnlockConfirm() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.unlock_file_title, 1))
                .setMessage(getString(R.string.unlock_file_desc))
                .setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TreeMap<String, String> map = new TreeMap<>();
                        map.put("fileCount", String.valueOf(1));
                        LogEvents.logEventWithParams("Gallery", "Unlock/Yes", map);
                        dialog.dismiss();
                        unlockCurrentFile();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void unlockCurrentFile() {
        if (isFinishing()) {
            return;
        }
        final MediaFileInfo info = currentFileInfo();
        if (info != null) {
            List<MediaFileInfo> selectedList = Collections.singletonList(info);
            // A fresh controller is built for each unlock, using the exportMode from launch.
            unlockTask = new MediaTaskController(exportMode);
            unlockTask.unhide(selectedList, new MediaTaskController.ListTaskListener() {
                @Override
                public void onWriteAccessNeeded(String path) {
                    if (isFinishing()) {
                        return;
                    }
                    hideProgress();
                    // The request is started with code 1363, so its result comes back through
                    // onActivityResult to this same controller.
                    if (unlockTask != null) {
                        unlockTask.startActivityTask(GalleryActivity.this, 1363);
                    }
                }

                @Override
                public void showListProgress() {
                    if (!isFinishing()) {
                        showProgress(R.string.export, true);
                    }
                }

                @Override
                public void onListError(String msg) {
                    unlockTask = null;
                    if (isFinishing()) {
                        return;
                    }
                    MessageHelper.showToast(R.string.unlock_failed);
                    hideProgress();
                }

                @Override
                public void onListResult(List<MediaFileInfo> fileList) {
                    // Cleared before the finishing check for the same reason as in onListError: no
                    // later result may reach a finished task.
                    unlockTask = null;
                    if (isFinishing()) {
                        return;
                    }
                    hideProgress();
                    removeItem(info);
                    // The count in the message comes from the returned list, not from the one-item
                    // request.
                    MessageHelper.showSnackbar(getWindow().getDecorView(),
                            getString(R.string.unlock_file_success, fileList.size()));
                }
            });
        }
    }

    private void showMoveDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils.showFolderPicker(getContext(), SessionDataHolder.getFolders(), true,
                new DialogUtils.FolderSelectListener() {
                    @Override
                    public void onFolderSelected(int folderId) {
                        // A negative folderId means no folder was picked, so nothing is moved.
                        if (folderId >= 0) {
                            moveCurrentFile(folderId);
                        }
                    }
                });
    }

    /**
     * Moves the file by its sort index rather than its path, drops its page, then posts a
     * SelectionHolder on the default EventBus for other subscribers. Does nothing if there is no
     * current file.
     */
    public void moveCurrentFile(final int folderId) {
        final MediaFileInfo info = currentFileInfo();
        if (info != null) {
            List<Integer> sortIndices = Collections.singletonList(info.getSortIndex());
            MessageHelper.showSnackbar(getWindow().getDecorView(), R.string.move_success);
            MediaFileManager.assignFolder(folderId, sortIndices);
            removeItem(info);
            EventBus.getDefault().post(new SelectionHolder());
        }
    }

    /**
     * Fills the property layout and hides rows that do not apply: length for any media type other
     * than 1, format when no extension is found, and resolution when none is known. Size shows
     * both the formatted size and the exact byte count with US grouping; for example, 1048576
     * bytes shows the formatted size followed by "(1,048,576 bytes)".
     */
    private void showProperties(final MediaFileInfo info) {
        if (isFinishing() || info == null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.layout_property, null, false);

        ((TextView) layout.findViewById(R.id.value_name)).setText(info.getName());
        ((TextView) layout.findViewById(R.id.value_size)).setText(String.format(Locale.ENGLISH,
                "%s (%s bytes)",
                AppUtils.formatFileSize(info.size),
                NumberFormat.getNumberInstance(Locale.US).format(info.size)));
        ((TextView) layout.findViewById(R.id.value_date)).setText(
                DateFormat.getDateInstance(DateFormat.FULL).format(new Date(info.getDateTaken())));

        if (info.getMediaType() == 1) {
            ((TextView) layout.findViewById(R.id.value_length)).setText(CloseUtils.formatDuration(info.getDuration()));
        } else {
            layout.findViewById(R.id.length_layout).setVisibility(View.GONE);
        }

        final String extension = IoUtils.getFileExtension(info.getName());
        if (extension == null) {
            layout.findViewById(R.id.format_layout).setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(R.id.value_format)).setText(extension);
        }

        final String dimens = info.getResolution();
        if (dimens == null) {
            layout.findViewById(R.id.resolution_layout).setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(R.id.value_resolution)).setText(dimens);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.properties)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * One non-cancelable, indeterminate dialog is created once and reused for every operation,
     * with only its message changing; with withEllipsis true, "..." is appended to the string.
     */
    public void showProgress(int resId, boolean withEllipsis) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String message = getString(resId);
        progressDialog.setMessage(withEllipsis ? message + "..." : message);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created; the dialog object is kept for reuse by
     * showProgress.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
