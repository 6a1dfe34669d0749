/*
 * Hides and restores the vault's media. Each file is moved into a private directory under a name
 * made from the MD5 hash of its original path, and each move is recorded as a VaultDao row grouped
 * into folders. Most database and file work runs on VaultDao.executor, and results come back
 * through MediaTaskController callbacks posted to the main thread or as Handler messages.
 * hideMediaFiles saves the file rows before moving any file and deletes the rows whose move
 * failed, which keeps rows and private files in step. Files renamed in place on an SD card also
 * get a small JSON mapping file in the ".sd" folder, which saveSdMapping, removeSdMapping and
 * updateSdMappings keep current.
 */
package vault.videolocker.galleryvault.content;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import defaults.downloader.download.DownloadHelper;
import defaults.downloader.download.DownloadInfo;
import defaults.filehider.DefaultSharedPreferences;
import defaults.filehider.FileUtils;
import defaults.filehider.MediaFileUtils;
import defaults.filehider.IoUtils;
import defaults.filehider.MediaStoreHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;
import vault.videolocker.galleryvault.eventbus.SelectionHolder;

public class MediaFileManager {

  /**
   * mediaType 2 maps to "/Photo" and every other value, unknown ones included, to "/Video". The
   * directory is created when missing, but the mkdirs result is not checked before the path is
   * returned.
   */
  public static String getMediaDirectory(int mediaType) {
    File file = new File(
        MediaFileUtils.getVaultDirectory() + (mediaType == 2 ? "/Photo"
            : "/Video"));

    if (!file.exists()) {
      file.mkdirs();
    }

    return file.getAbsolutePath();
  }

  /**
   * The private name is the MD5 hash of the whole original path, so hiding the same path twice
   * targets the same private file. A null path gives a null private path; loadFolders and
   * loadFilesInFolder skip rows whose privatePath is null.
   */
  private static String getPrivateFilePath(String filePath) {
    if (filePath == null) {
      return null;
    }

    return new File(getPrivateDirectory(), IoUtils.md5Hash(filePath)).getAbsolutePath();
  }

  /**
   * Returns the ".private" folder under the hidden directory and creates it on first use.
   */
  private static File getPrivateDirectory() {
    // On Android 11+ the app needs all-files access to manage the private directory
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // The settings screen is only launched, not awaited, so this method returns the directory
      // right away whether or not access has been granted yet.
      if (!Environment.isExternalStorageManager()) {
        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        intent.setData(Uri.fromParts("package", MyApplication.getApplicationContext_().getPackageName(), null));
        // Starting an activity from the application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getApplicationContext_().startActivity(intent);
      }
    }
    File file = new File(MediaFileUtils.getHiddenDirectory(), ".private");

    // The ".nomedia" marker keeps the media scanner out of this folder. It is written only when
    // the folder is first created, so a marker removed later is not recreated here.
    if (!file.exists()) {
      file.mkdirs();

      try {
        new File(file, ".nomedia").createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return file;
  }

  /**
   * The fallback type is used when MediaStoreHelper cannot resolve one from the paths and the
   * name: "image/jpeg" for mediaType 2, "video/mp4" otherwise.
   */
  public static String getMimeType(MediaFileInfo fileInfo) {
    return MediaStoreHelper.resolveMimeType(fileInfo.getPath(), fileInfo.originalPath, fileInfo.getName(),
        fileInfo.getMediaType() == 2 ? "image/jpeg" : "video/mp4");
  }

  public static List<FolderInfo> loadFolders() {
    // DatabaseBackup's restore step runs before the DAO is opened, so every folder load goes
    // through it first.
    DatabaseBackup.INSTANCE.restoreDatabase();
    VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
    List<VaultDao.FolderEntry> folderList = dao.queryFolders(null, null);

    // Null means no folders. loadFoldersAsync turns null into an empty list before sending it.
    if (folderList == null || folderList.isEmpty()) {
      return null;
    }

    // Folders are keyed by record id so that each file row can find its folder in one pass below.
    SparseArray<FolderInfo> map = new SparseArray<>();
    List<FolderInfo> folders = new ArrayList<>(folderList.size());

    for (VaultDao.FolderEntry entry : folderList) {
      FolderInfo folder = new FolderInfo(entry.recordId, entry.name);
      folder.setLastModified(entry.dateAdded);
      folder.setSinceTime(entry.sinceTime);
      map.put(entry.recordId, folder);
      folder.type = entry.kind;
      folders.add(folder);

      // For type 4 the stored name is replaced by the localized download label, so renaming that
      // folder in the database has no visible effect.
      if (folder.type == 4) {
        folder.name = MyApplication.myApplication().getString(R.string.action_download);
      }
    }

    List<VaultDao.FileEntry> fileList = dao.queryFiles(null, null);

    // A null file query drops the folders already built and returns null.
    if (fileList == null) {
      return null;
    }

    for (VaultDao.FileEntry file : fileList) {
      if (file.privatePath == null) {
        continue;
      }

      MediaFileInfo media = new MediaFileInfo();
      media.setSortIndex(file.recordId);
      media.setState(file.state);
      media.setName(file.name);
      // In a file record, privatePath is the private file and originalPath the original one. The
      // media object's path is the private file and its originalPath is the original.
      media.setPath(file.privatePath);
      media.setMediaType(file.mediaType);
      // File.length gives 0 for a missing file. Such files are then removed by the existence check
      // below.
      media.size = new File(media.getPath()).length();
      media.setChecked(true);
      media.originalPath = file.originalPath;
      // dateModified is the hide time set by hideMediaFiles, updated again by assignFolder when a
      // file changes folder.
      media.setDateTaken(file.dateModified);
      media.setMetadata(MetadataInfo.fromJson(file.extra));

      FolderInfo folder = map.get(file.folderId);

      // A row whose folder id matches no folder, or whose private file is gone, is skipped here.
      // The row itself stays in the database.
      if (folder == null || !IoUtils.existsWithType(media.getPath(), false)) {
        continue;
      }

      // A folder that has no surviving files keeps files as null rather than an empty list, so
      // callers must handle null.
      if (folder.files == null) {
        folder.files = new ArrayList<>();
      }

      folder.files.add(media);
    }

    return folders;
  }

  /**
   * Deletes file rows by private path off the main thread and then posts runnable to the main
   * thread. With a null or empty list nothing runs, including runnable.
   */
  public static void deleteRecords(final List<String> list, final Runnable runnable) {
    if (list != null && !list.isEmpty()) {
      VaultDao.executor.execute(new Runnable() {
        public void run() {
          VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
          dao.deleteFilesByPath(list);

          if (runnable != null) {
            MyApplication.myApplication().runOnMainThread(runnable);
          }
        }
      });
    }
  }

  /**
   * The callback gets 0 when deleteFolders succeeds and 1 when it fails. Null ids report 0 at once
   * on the calling thread, the same code as a successful delete.
   */
  public static void deleteByIds(final MediaTaskController.ProgressCallback callback, final Integer... ids) {
    if (ids == null) {
      if (callback != null) {
        callback.onProgress(0);
      }

      return;
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        final int result = dao.deleteFolders(ids) ? 0 : 1;

        if (callback != null) {
          MyApplication.myApplication().runOnMainThread(new Runnable() {
            public void run() {
              callback.onProgress(result);
            }
          });
        }
      }
    });
  }

  /**
   * Writes the folder row on the executor. The callback gets entry.recordId as it stands after
   * saveFolder, or -1 if the save fails. A null folder reports 0 at once.
   */
  public static void saveFolder(final MediaTaskController.IndexCallback callback, final FolderInfo folderInfo) {
    if (folderInfo == null) {
      if (callback != null) {
        callback.onFolderSaved(0);
      }

      return;
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        VaultDao.FolderEntry entry = dao.newFolder();
        entry.dateAdded = folderInfo.getLastModified();
        entry.dateModified = System.currentTimeMillis();
        entry.name = folderInfo.name;
        // New folders from saveFolderName carry bucket id -1, and that value is passed through
        // here as the record id.
        entry.recordId = folderInfo.getBucketId();
        entry.kind = folderInfo.type;
        final int folderId = dao.saveFolder(entry) ? entry.recordId : -1;

        if (callback != null) {
          MyApplication.myApplication().runOnMainThread(new Runnable() {
            public void run() {
              callback.onFolderSaved(folderId);
            }
          });
        }
      }
    });
  }

  /**
   * Runs hideMediaFiles on the executor. An empty or null list reports an empty result with zero
   * counts at once, on the calling thread.
   */
  static void moveFiles(final int folderId, final List<MediaFileInfo> files, final Set<String> skipPaths,
      final boolean notify, final MediaTaskController.ConfirmTaskListener listener) {
    if (files == null || files.isEmpty()) {
      if (listener != null) {
        listener.onResult(Collections.<String>emptySet(), 0, 0, null, false);
      }

      return;
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        hideMediaFiles(dao, files, skipPaths, folderId, notify, listener);
      }
    });
  }

  /**
   * Works synchronously on the calling thread; moveFiles and importFile call it from the executor.
   * The steps are: build rows, save them all, move each file, delete the rows of failed moves,
   * then report.
   */
  public static void hideMediaFiles(VaultDao dao, final List<MediaFileInfo> files, Set<String> skipPaths,
      final int folderId, boolean notify, MediaTaskController.ConfirmTaskListener listener) {
    final long now = System.currentTimeMillis();
    final List<VaultDao.FileEntry> entries = new ArrayList<>(files.size());
    // When skipPaths is given, paths is that same set, so the caller's set receives the newly
    // hidden paths too.
    final Set<String> paths = skipPaths != null ? skipPaths : new HashSet<String>();

    for (MediaFileInfo file : files) {
      if (skipPaths != null && skipPaths.contains(file.getPath())) {
        continue;
      }

      VaultDao.FileEntry entry = dao.newFile();
      entry.dateAdded = now;
      entry.originalPath = file.getPath();
      entry.privatePath = getPrivateFilePath(entry.originalPath);
      entry.name = file.getName();
      entry.mediaType = file.getMediaType();
      entry.dateModified = now;
      entry.folderId = folderId;
      entry.extra = MetadataInfo.toJson(file.getMetadata());

      // Only originals that exist at this point get a row, and this is checked before anything is
      // saved or moved.
      if (IoUtils.existsWithType(entry.originalPath, false)) {
        entries.add(entry);
      }
    }

    // Rows are saved before any file is touched, so each private file created below already has a
    // row. If the save fails, no file has moved and the listener gets the storage-full message.
    if (!dao.saveFiles(entries)) {
      if (listener != null) {
        MyApplication.myApplication().runOnMainThread(new Runnable() {
          public void run() {
            listener.onError(MyApplication.getApplicationContext_().getString(R.string.lock_storage_full));
          }
        });
      }

      return;
    }

    // Example: 2 skipped paths and 3 new entries, one of which fails, give success 4 and a failed
    // count of 1 in onResult.
    int numSuccess = skipPaths == null ? 0 : skipPaths.size();
    RecentMediaStorage recent = new RecentMediaStorage(MyApplication.getApplicationContext_());
    List<VaultDao.FileEntry> failedEntries = new ArrayList<>(0);
    List<String> pendingPaths = new ArrayList<>(0);
    boolean cantWrite = false;
    boolean cantDelete = false;
    String path = null;

    for (VaultDao.FileEntry entry : entries) {
      File oldFile = new File(entry.originalPath);
      File newFile = new File(entry.privatePath);

      // The mediaType field holds the media type, and 2 is the value getMediaDirectory files under
      // Photo. Photos are copied with the raw header stream written first, not renamed, and are
      // marked type 3 so restoring knows to copy them back instead of renaming.
      if (entry.mediaType == 2) {
        if (IoUtils.copyFileAndStreamIfSpace(oldFile, newFile,
            MyApplication.getApplicationContext_().getResources().openRawResource(R.raw.lock_header_icon))) {
          // If the original survives its delete: below Lollipop or under /data it only sets
          // cantDelete; otherwise deleteFileSafely is tried, and if that also fails the path goes
          // to pendingPaths for the listener.
          if (!oldFile.delete() && oldFile.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || isInDataDirectory(entry.originalPath)) {
              cantDelete = true;
            } else if (!defaults.filehider.FileUtils.deleteFileSafely(MyApplication.getApplicationContext_(), oldFile)) {
              pendingPaths.add(entry.originalPath);
            }
          }

          entry.state = 3;
          paths.add(oldFile.getAbsolutePath());
          // The row is saved again so that the state set above reaches the database.
          dao.saveFile(entry);
          ++numSuccess;
          recent.saveRecord(entry.originalPath, entry.privatePath, true);
        } else {
          failedEntries.add(entry);
        }
      } else if (oldFile.renameTo(newFile)) {
        ++numSuccess;
        paths.add(oldFile.getAbsolutePath());
        recent.saveRecord(entry.originalPath, entry.privatePath, true);
      } else if (!oldFile.exists()) {
        failedEntries.add(entry);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
          && !isInDataDirectory(entry.originalPath)) {
        // Renamed in place on the SD card, next to the original
        entry.privatePath = new File(oldFile.getParent(), newFile.getName()).getAbsolutePath();

        // If either the in-place rename or the row update fails, the entry fails, and its path is
        // kept for onWriteAccessNeeded; the last such path wins.
        if (!defaults.filehider.FileUtils.renameFile(MyApplication.getApplicationContext_(), oldFile,
            newFile.getName())
            || !dao.saveFile(entry)) {
          failedEntries.add(entry);
          path = entry.originalPath;
          cantWrite = true;
        } else {
          ++numSuccess;
          paths.add(oldFile.getAbsolutePath());
          recent.saveRecord(entry.originalPath, entry.privatePath, true);
          // The mapping lets updateSdMappings follow the file if its SD folder is renamed later.
          saveSdMapping(entry.privatePath, entry.originalPath);
        }
      } else if (!IoUtils.copyFileIfSpace(oldFile, newFile)) {
        failedEntries.add(entry);
      } else {
        if (!oldFile.delete() && oldFile.exists()) {
          // Unlike the photo branch, the cutoff for only flagging cantDelete here is Android O
          // rather than Lollipop.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
              || isInDataDirectory(entry.originalPath)) {
            cantDelete = true;
          } else if (!defaults.filehider.FileUtils.deleteFileSafely(MyApplication.getApplicationContext_(), oldFile)) {
            pendingPaths.add(entry.originalPath);
          }
        }

        paths.add(oldFile.getAbsolutePath());
        // State 1 marks a file hidden by copy and delete. moveFile treats only state 3 specially,
        // so these files are restored by rename.
        entry.state = 1;
        dao.saveFile(entry);
        ++numSuccess;
        recent.saveRecord(entry.originalPath, entry.privatePath, true);
      }
    }

    final boolean delete = cantDelete;

    if (!failedEntries.isEmpty()) {
      // Rows of failed entries are removed so that no row points at a private file that was never
      // written.
      dao.deleteFiles(failedEntries);
    }

    // Runs on this worker thread, not posted to the main thread like onResult.
    if (cantWrite && notify) {
      listener.onWriteAccessNeeded(path);
    }

    // Any single success leads to onResult. If entries is empty, for example because no original
    // existed, 0 < 0 fails and the error branch reports storage full.
    if (failedEntries.size() < entries.size()) {
      if (listener != null) {
        if (!pendingPaths.isEmpty()) {
          // Also called on the worker thread, before onResult is posted.
          listener.onPendingPaths(pendingPaths);
        }

        // The reason joins the SD write message and the delete message with a blank line between
        // them; it is null when neither applies.
        StringBuilder results = new StringBuilder();

        if (cantWrite) {
          results.append(MyApplication.getApplicationContext_().getString(R.string.lock_sd_cant_write_file));
        }

        if (cantDelete) {
          if (results.length() > 0) {
            results.append("\n\n");
          }

          results.append(MyApplication.getApplicationContext_().getString(R.string.delete_failed_cant_write));
        }

        final int size = failedEntries.size();
        final String reason = results.length() > 0 ? results.toString() : null;
        final int success = numSuccess;
        MyApplication.myApplication().runOnMainThread(new Runnable() {
          public void run() {
            listener.onResult(paths, success, size, reason, delete);
          }
        });
      }

      // The counter under this preference key rises once per call that hid at least one file, not
      // once per file.
      int count = DefaultSharedPreferences.getInt("XxFoHBe2", 0);
      DefaultSharedPreferences.setInt("XxFoHBe2", count + 1);
    } else {
      if (listener != null) {
        // When every entry failed, the write-access message wins over storage full if any SD
        // rename failed.
        final String error = MyApplication.getApplicationContext_().getString(cantWrite ? R.string.lock_sd_cant_write_file : R.string.lock_storage_full);
        MyApplication.myApplication().runOnMainThread(new Runnable() {
          public void run() {
            listener.onError(error);
          }
        });
      }
    }
  }

  /**
   * Tries deleteFileSafely on every path on the executor; onConfirm gets true only if all of them
   * succeeded. list and listener must be non-null.
   */
  static void checkFilesRemovable(final List<String> list, final MediaTaskController.ConfirmTaskListener listener) {
    VaultDao.executor.execute(new Runnable() {
      public void run() {
        boolean result = true;

        for (String path : list) {
          // The call comes before && result, so a failure does not short-circuit the deletes of
          // the remaining paths.
          result = defaults.filehider.FileUtils.deleteFileSafely(MyApplication.getApplicationContext_(), new File(path))
              && result;
        }

        final boolean allDeleted = result;
        MyApplication.myApplication().runOnMainThread(new Runnable() {
          public void run() {
            listener.onConfirm(allDeleted);
          }
        });
      }
    });
  }

  /**
   * Runs the query synchronously on the calling thread, unlike most methods here.
   */
  public static FolderInfo loadDownloadFolder() {
    VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
    VaultDao.FolderEntry entry = dao.getDownloadFolder();

    if (entry == null) {
      return null;
    }

    FolderInfo folder = new FolderInfo(entry.recordId, entry.name);
    folder.setLastModified(entry.dateAdded);
    folder.setSinceTime(entry.sinceTime);
    folder.type = entry.kind;

    if (folder.type == 4) {
      folder.name = MyApplication.myApplication().getString(R.string.action_download);
    }

    return folder;
  }

  /**
   * downloadInfo must be non-null even though only path is checked. Its file type is read before
   * the work is handed to the executor.
   */
  public static void importFile(final String path, final DownloadInfo downloadInfo) {
    if (path == null) {
      return;
    }

    final int resolution = downloadInfo.getFileType();

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        boolean video = false;

        // File type 2 is imported as video and 3 as image; any other type returns without
        // importing.
        if (resolution == 2) {
          video = true;
        } else if (resolution != 3) {
          return;
        }

        // A null result means MediaStoreHelper could not describe the file, and the download is
        // left where it is.
        MediaFileInfo media = MediaStoreHelper.buildMediaFileInfo(path, video ? "video/*" : "image/*", false);

        if (media == null) {
          return;
        }

        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        int folderId = dao.getDownloadFolderId();

        // A negative id means there is no download folder, so the file is not hidden.
        if (folderId < 0) {
          return;
        }

        // Only onResult acts: it posts a SelectionHolder for the download folder and finishes the
        // download. On error the download is not finished.
        MediaTaskController.ConfirmTaskListener listener = new MediaTaskController.ConfirmTaskListener() {
          public void onConfirm(boolean deletable) {
          }

          public void onWriteAccessNeeded(String path) {
          }

          @Override
          public void onPendingPaths(List<String> paths) {
          }

          public void onResult(Set<String> paths, int success, int total, String reason, boolean failed) {
            EventBus.getDefault().post(new SelectionHolder(folderId));
            DownloadHelper.finishDownload(MyApplication.getApplicationContext_(), downloadInfo);
          }

          @Override
          public void showProgress() {
          }

          public void onError(String error) {
          }
        };

        // With null skipPaths and notify false, hideMediaFiles never asks this listener for write
        // access.
        hideMediaFiles(dao, Collections.singletonList(media), null, folderId, false, listener);
      }
    });
  }

  private static boolean isInDataDirectory(String path) {
    // The English locale keeps lowercasing free of locale-specific rules, such as the Turkish
    // dotless i, so the "/data/" prefix check is case-insensitive and stable.
    return path.toLowerCase(Locale.ENGLISH).startsWith("/data/");
  }

  /**
   * Restores on the executor. An empty or null list reports an empty restored list at once on the
   * calling thread.
   */
  static void restoreFiles(final List<MediaFileInfo> files, final List<MediaFileInfo> restoredFiles,
      final boolean notify, final MediaTaskController.ListTaskCallback callback) {
    if (files == null || files.isEmpty()) {
      if (callback != null) {
        callback.onRestored(Collections.<MediaFileInfo>emptyList());
      }

      return;
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        // Working on a copy keeps the later removeAll from changing the caller's list.
        List<MediaFileInfo> files2 = new ArrayList<>(files);
        RecentMediaStorage recent = new RecentMediaStorage(MyApplication.getApplicationContext_());
        List<MediaFileInfo> unrestoredFiles = new ArrayList<>(0);

        String path = null;
        boolean cantWrite = false;

        for (MediaFileInfo fileInfo : files2) {
          // Skipped entries are not added to unrestoredFiles, so they stay in files2. Their rows
          // are deleted and they are passed to onRestored as restored.
          if (restoredFiles != null && restoredFiles.contains(fileInfo)) {
            continue;
          }

          boolean restored = false;

          // Attempts, in order: move back to the original path; on Lollipop and later, a rename in
          // the same folder or a copy; finally a move into the Photo or Video directory under the
          // stored name.
          if (fileInfo.originalPath != null && fileInfo.getPath() != null) {
            File oldFile = new File(fileInfo.getPath());
            File newFile = new File(fileInfo.originalPath);
            File dir1 = newFile.getParentFile();

            if (dir1 != null && (dir1.exists() || dir1.mkdirs())) {
              File originalFile = new File(fileInfo.originalPath);

              if (moveFile(oldFile, originalFile, fileInfo)) {
                // Both paths are scanned so that the media store drops the old entry and indexes
                // the restored file.
                MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), oldFile.getAbsolutePath());
                MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), originalFile.getAbsolutePath());
                recent.saveRecord(fileInfo.getPath(), fileInfo.originalPath, false);
                restored = true;
              }
            }

            if (!restored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              // The same parent folder means the file was renamed in place on the SD card by
              // hideMediaFiles, so its mapping is removed after the rename back.
              if (TextUtils.equals(oldFile.getParent(), newFile.getParent())) {
                if (defaults.filehider.FileUtils.renameFile(MyApplication.getApplicationContext_(), oldFile,
                    newFile.getName())) {
                  MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), oldFile.getAbsolutePath());
                  MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), newFile.getAbsolutePath());
                  recent.saveRecord(fileInfo.getPath(), fileInfo.originalPath, false);
                  removeSdMapping(fileInfo.getPath());
                  restored = true;
                } else {
                  path = fileInfo.originalPath;
                  cantWrite = true;
                }
              } else {
                if (fileInfo.getState() == 3) {
                  // State 3 photos are copied back through FileUtils with the same 587 argument
                  // that moveFile passes to IoUtils, and then the private copy is deleted.
                  if (defaults.filehider.FileUtils.copyFile(MyApplication.getApplicationContext_(), oldFile, newFile,
                      587, getMimeType(fileInfo))) {
                    // The delete result is not checked, so the private copy may remain while the
                    // file counts as restored.
                    oldFile.delete();
                    MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), oldFile.getAbsolutePath());
                    MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), newFile.getAbsolutePath());
                    recent.saveRecord(fileInfo.getPath(), fileInfo.originalPath, false);
                    restored = true;
                  }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  if (defaults.filehider.FileUtils.copyFile(MyApplication.getApplicationContext_(), oldFile, newFile, 0,
                      getMimeType(fileInfo))) {
                    oldFile.delete();
                    MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), oldFile.getAbsolutePath());
                    MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), newFile.getAbsolutePath());
                    recent.saveRecord(fileInfo.getPath(), fileInfo.originalPath, false);
                    restored = true;
                  }
                }
              }
            }

            if (!restored && fileInfo.getName() != null) {
              File newFile2 = new File(getMediaDirectory(fileInfo.getMediaType()), fileInfo.getName());

              if (moveFile(oldFile, newFile2, fileInfo)) {
                MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), oldFile.getAbsolutePath());
                MediaStoreHelper.scanMediaFile(MyApplication.getApplicationContext_(), newFile2.getAbsolutePath());
                // The recent record still stores originalPath even though the file went to the
                // media directory.
                recent.saveRecord(fileInfo.getPath(), fileInfo.originalPath, false);
                restored = true;
              }
            }
          }

          // Entries with a null path or null originalPath always end up here.
          if (!restored) {
            unrestoredFiles.add(fileInfo);
          }
        }

        // Only asked when something failed and at least one SD rename failed. This runs on the
        // worker thread without posting.
        if (unrestoredFiles.size() > 0 && cantWrite) {
          callback.onWriteAccessNeeded(path);
        }

        // Example: with 5 files and 2 unrestored, the rows of the 3 restored private paths are
        // deleted and onRestored receives those 3.
        if (unrestoredFiles.size() < files2.size()) {
          files2.removeAll(unrestoredFiles);
          List<String> restoredPaths = new ArrayList<>(files2.size());

          for (MediaFileInfo fileInfo : files2) {
            restoredPaths.add(fileInfo.getPath());
          }

          VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
          dao.deleteFilesByPath(restoredPaths);

          if (callback != null) {
            MyApplication.myApplication().runOnMainThread(new Runnable() {
              public void run() {
                callback.onRestored(files2);
              }
            });
          }
        } else {
          if (callback != null) {
            MyApplication.myApplication().runOnMainThread(new Runnable() {
              public void run() {
                // The failure callback gets null when no file at all was restored.
                callback.onFailure(null);
              }
            });
          }
        }
      }
    });
  }

  /**
   * Files in any state other than 3 are renamed. State 3 files are copied with the stream helper,
   * then the source is deleted with its result ignored, and true is returned once the copy
   * succeeds.
   */
  public static boolean moveFile(File oldFile, File newFile, MediaFileInfo fileInfo) {
    if (fileInfo.getState() != 3) {
      return oldFile.renameTo(newFile);
    }

    if (!IoUtils.copyFileWithStream(oldFile, newFile, 587, null)) {
      return false;
    }

    oldFile.delete();
    return true;
  }

  // Remembers the original location of a file that was renamed in place on the SD card
  private static void saveSdMapping(String newPath, String oldPath) {
    // The mapping file takes the private file's name, which is unique per original path. Key "A"
    // holds the private path and "B" the original one.
    File dir = new File(getPrivateDirectory(), ".sd");

    if (!dir.isDirectory()) {
      dir.mkdirs();
    }

    try {
      JSONObject json = new JSONObject();
      json.put("A", newPath);
      json.put("B", oldPath);
      IoUtils.writeStringToFile(json.toString(), new File(dir, new File(newPath).getName()), "utf-8");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Finds the mapping only by the file name of path, which matches how saveSdMapping names it.
   */
  public static void removeSdMapping(String path) {
    File dir = new File(getPrivateDirectory(), ".sd");
    File oldFile = new File(dir, new File(path).getName());

    if (oldFile.exists()) {
      oldFile.delete();
    }
  }

  /**
   * When a folder is renamed from oldPath to newPath, this rewrites each mapping whose original
   * lies under oldPath. Example: oldPath "/sd/DCIM", newPath "/sd/Pics", B "/sd/DCIM/a.mp4"
   * becomes "/sd/Pics/a.mp4".
   */
  public static void updateSdMappings(String oldPath, String newPath) {
    if (oldPath == null || newPath == null) {
      return;
    }

    File dir = new File(getPrivateDirectory(), ".sd");

    if (!dir.isDirectory()) {
      return;
    }

    File[] files = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Names starting with "." are skipped.
        return !name.startsWith(".");
      }
    });

    if (files == null) {
      return;
    }

    // The trailing slash stops "/sd/DCIM2" from matching "/sd/DCIM". The match ignores case, and
    // the slicing by oldPath's length relies on A sitting in the same folder as B, which in-place
    // renames ensure.
    String prefix = (oldPath.endsWith("/") ? oldPath : (oldPath + "/")).toLowerCase(Locale.ENGLISH);

    for (File file : files) {
      // Mapping files larger than 10240 bytes are ignored without being read.
      if (file.length() > 10240) {
        continue;
      }

      try {
        JSONObject json = new JSONObject(IoUtils.readFileToString(file, "utf-8"));
        String oldRestorePath = json.getString("B");
        String oldMediaPath = json.getString("A");

        if (oldRestorePath == null) {
          continue;
        }

        if (!oldRestorePath.toLowerCase(Locale.ENGLISH).startsWith(prefix)) {
          continue;
        }

        String newMediaPath = newPath + oldMediaPath.substring(oldPath.length());
        String newRestorePath = newPath + oldRestorePath.substring(oldPath.length());
        json.put("B", newRestorePath);
        json.put("A", newMediaPath);
        // The old mapping is deleted before the new one is written. The new name comes from the
        // new private path, which keeps the same hashed file name.
        defaults.filehider.FileUtils.deleteFileSafely(MyApplication.getApplicationContext_(), file);
        IoUtils.writeStringToFile(json.toString(), new File(dir, new File(newMediaPath).getName()), "utf-8");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Loads the folders on the executor and moves the type 4 folder to the front. working is cleared
   * before message 291, carrying the list, and then message 293 are sent.
   */
  public static void loadFoldersAsync(boolean refresh, boolean startup, boolean noCachedFolders,
      final Handler handler, final AtomicBoolean working) {
    VaultDao.executor.execute(new Runnable() {
      public void run() {
        List<FolderInfo> list = MediaFileManager.loadFolders();

        if (list != null) {
          int position = -1;

          for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).type == 4) {
              position = i;
              break;
            }
          }

          // Position 0 is already at the front, and -1 means there is no such folder.
          if (position > 0) {
            FolderInfo download = list.remove(position);
            list.add(0, download);
          }
        } else {
          list = new ArrayList<>(0);
        }

        working.set(false);
        handler.obtainMessage(291, list).sendToTarget();
        handler.obtainMessage(293).sendToTarget();
      }
    });
  }

  public static void loadFilesInFolder(final int folderId, final Handler handler,
      final AtomicBoolean working) {
    VaultDao.executor.execute(new Runnable() {
      public void run() {
        final VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        // Rows are selected by column a3 equal to the folder id.
        List<VaultDao.FileEntry> list = dao.queryFiles("a3=?", new String[] { String.valueOf(folderId) });
        List<MediaFileInfo> files = new ArrayList<>();

        // If the query returns null, no message is sent and working stays true.
        if (list != null) {
          for (VaultDao.FileEntry file : list) {
            if (file.privatePath == null) {
              continue;
            }

            MediaFileInfo media = new MediaFileInfo();
            media.setSortIndex(file.recordId);
            media.setState(file.state);
            media.setName(file.name);
            media.setPath(file.privatePath);
            media.setMediaType(file.mediaType);
            media.size = new File(media.getPath()).length();
            media.setChecked(true);
            media.originalPath = file.originalPath;
            media.setDateTaken(file.dateModified);
            media.setMetadata(MetadataInfo.fromJson(file.extra));

            if (!IoUtils.existsWithType(media.getPath(), false)) {
              continue;
            }

            files.add(media);
          }

          RecentMediaStorage recent = new RecentMediaStorage(MyApplication.getApplicationContext_());

          for (MediaFileInfo file : files) {
            // Each file is given its recent record looked up by private path before message 295
            // carries the list.
            file.setRecord(recent.getRecord(file.getPath()));
          }

          working.set(false);
          handler.obtainMessage(295, files).sendToTarget();
        }
      }
    });
  }

  public static void loadStorageEntries(ArrayList<MediaFileInfo> list, final Handler handler) {
    // TreeMap collapses duplicate paths and keeps them sorted. A null path throws
    // NullPointerException from put with natural ordering.
    final TreeMap<String, Object> map = new TreeMap<>();

    for (MediaFileInfo file : list) {
      map.put(file.getPath(), null);
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        RecentMediaStorage recent = new RecentMediaStorage(MyApplication.getApplicationContext_());

        // Overwriting values of existing keys is allowed while iterating the key set, since it
        // makes no structural change to the map.
        for (String path : map.keySet()) {
          map.put(path, recent.getRecord(path));
        }

        handler.obtainMessage(296, map).sendToTarget();
      }
    });
  }

  public static void showFolderNameDialog(Context context, final FolderInfo folderInfo, int buttonTextId,
      final MediaTaskController.IndexCallback callback) {
    // The dialog is shown before findViewById because the layout passed to setView is only
    // inflated on show. The positive listener is null here and set on the button afterwards, so a
    // click does not dismiss the dialog on its own.
    AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.create_folder)
        .setView(R.layout.layout_rename)
        .setPositiveButton(buttonTextId, null)
        .setNegativeButton(R.string.cancel, null).show();
    final EditText editText = dialog.findViewById(R.id.file_name);

    if (folderInfo != null) {
      // The text is set before the watcher is added, so a prefilled name leaves the button
      // disabled until the user edits it.
      editText.setText(folderInfo.name);
    }

    final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    button.setEnabled(false);
    editText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        // A name made only of spaces keeps the button disabled.
        button.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          // Forces the soft keyboard open whenever the field gains focus; onShow below gives it
          // that focus.
          dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }
    });
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      public void onShow(DialogInterface dialog) {
        editText.requestFocus();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard on dismissal so it does not stay up after the dialog is gone.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    });
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        saveFolderName(dialog, folderInfo, editText.getText().toString(), callback);
      }
    });
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action saves. It returns false for an empty name, so the event is not
        // consumed.
        return actionId == EditorInfo.IME_ACTION_GO && saveFolderName(dialog, folderInfo, editText.getText().toString(),
            callback);
      }
    });
  }

  public static boolean saveFolderName(AlertDialog dialog, FolderInfo folderInfo, String folderName,
      MediaTaskController.IndexCallback callback) {
    // Only an empty string is rejected here; a name of spaces can still arrive through the GO
    // action.
    if (TextUtils.isEmpty(folderName)) {
      return false;
    }

    if (folderInfo != null) {
      folderInfo.name = folderName;
    } else {
      // A new folder gets id -1, type 1 and the current time as its last-modified value.
      folderInfo = new FolderInfo(-1, folderName);
      folderInfo.type = 1;
      folderInfo.setLastModified(System.currentTimeMillis());
    }

    // The dialog is dismissed before the asynchronous save starts, so a failed save is only seen
    // through the callback.
    dialog.dismiss();
    MediaFileManager.saveFolder(callback, folderInfo);
    return true;
  }

  /**
   * Moves file rows to folderId on the executor and stamps them with the same time. Unknown ids
   * are skipped and no callback is made.
   */
  public static void assignFolder(final int folderId, final List<Integer> files) {
    VaultDao.executor.execute(new Runnable() {
      public void run() {
        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        long now = System.currentTimeMillis();

        for (Integer fileId : files) {
          VaultDao.FileEntry entry = dao.getFile(fileId);

          if (entry == null) {
            continue;
          }

          entry.folderId = folderId;
          entry.dateModified = now;
          dao.saveFile(entry);
        }
      }
    });
  }

  public static void updateFolderDate(final FolderInfo folderInfo) {
    if (folderInfo == null) {
      return;
    }

    VaultDao.executor.execute(new Runnable() {
      public void run() {
        VaultDao dao = new VaultDao(MyApplication.getApplicationContext_());
        ContentValues values = new ContentValues();
        // The folder's sinceTime is written to column a7 of the "Folders" row whose id matches the
        // bucket id.
        values.put("a7", Long.valueOf(folderInfo.getSinceTime()));
        dao.updateFiles("Folders", values, "id=?",
            new String[] { String.valueOf(folderInfo.getBucketId()) });
      }
    });
  }
}
