package vault.videolocker.galleryvault.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vault.videolocker.galleryvault.VaultTestSupport.*;

import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import defaults.filehider.FileModel;
import defaults.filehider.IoUtils;
import vault.videolocker.galleryvault.R;

/**
 * The rules the vault jobs rest on: the photo header and its skip, the private names, the folder
 * counts and the restore paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {

    private final String photos = RuntimeEnvironment.getApplication().getString(R.string.photo);
    private final String videos = RuntimeEnvironment.getApplication().getString(R.string.video);

    @Before
    public void setUp() {
        grantStorage();
        MediaFileManager.loadFolders();
    }

    private static String hiddenPath(File original) {
        return rows("SELECT a1 FROM Files WHERE a2=?", original.getPath()).get(0).get(0);
    }

    private static FolderInfo folder(List<FolderInfo> folders, String name) {
        for (FolderInfo folder : folders) {
            if (folder.name.equals(name)) {
                return folder;
            }
        }
        return null;
    }

    /** Unhides the files through MediaTaskController; returns what it reported restored, or null on error. */
    private static List<MediaFileInfo> unhide(List<MediaFileInfo> files) throws Exception {
        final List<List<MediaFileInfo>> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new MediaTaskController(-1).unhide(files, new MediaTaskController.ListTaskListener() {
            @Override
            public void onWriteAccessNeeded(String path) {
            }

            @Override
            public void showListProgress() {
            }

            @Override
            public void onListError(String message) {
                done[0] = true;
            }

            @Override
            public void onListResult(List<MediaFileInfo> restored) {
                result.add(restored);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return result.isEmpty() ? null : result.get(0);
    }

    @Test
    public void photoHeaderIsSkippedByTheReadersAndPrivateNamesAreHashed() throws Exception {
        assertEquals(587, IoUtils.readStreamToString(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.lock_header_icon), "ISO-8859-1").length());
        File photo = makeFile("DCIM/p.jpg", "pixels".getBytes());
        hide(folderId(photos), photo);
        String hidden = hiddenPath(photo);
        assertEquals(587 + 6, new File(hidden).length());

        // the loader Glide has registered for covers and gallery pages reads the photo without its header
        InputStream in = Glide.buildStreamModelLoader(FileModel.class, RuntimeEnvironment.getApplication())
                .getResourceFetcher(new FileModel(hidden), 0, 0).loadData(Priority.NORMAL);
        assertEquals("pixels", IoUtils.readStreamToString(in, "utf-8"));
        assertEquals("\u0000", IoUtils.readFileToString(makeFile("x.txt", new byte[1]), "utf-8"));

        // the private name: hex digits 8 to 23 of the MD5 of the original path
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(photo.getPath().getBytes())));
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".xvideovault/.private/" + md5.substring(8, 24)),
                new File(hidden));
        assertTrue(new File(new File(hidden).getParentFile(), ".nomedia").exists());
        assertNull(IoUtils.md5Hash(""));
    }

    @Test
    public void folderCountsNewCountsAndOpeningTimes() throws Exception {
        File a = makeFile("Movies/a.mp4", "a".getBytes());
        File b = makeFile("Movies/b.mp4", "b".getBytes());
        File c = makeFile("DCIM/c.jpg", "c".getBytes());
        hide(folderId(videos), a, b);
        hide(folderId(photos), c);
        // a file whose private copy is gone is not counted
        new File(hiddenPath(b)).delete();

        List<FolderInfo> folders = MediaFileManager.loadFolders();
        FolderInfo video = folder(folders, videos);
        assertEquals(1, video.getFileCount());
        assertEquals(1, video.getNewCount());
        assertEquals("a.mp4", video.getFirstFile().getName());

        // opening a folder stamps only that folder
        video.setSinceTime(System.currentTimeMillis() + 1000);
        MediaFileManager.updateFolderDate(video);
        waitFor(() -> !rows("SELECT a7 FROM Folders WHERE id=?", String.valueOf(video.getBucketId())).get(0).get(0).equals("0"));
        folders = MediaFileManager.loadFolders();
        assertEquals(0, folder(folders, videos).getNewCount());
        assertEquals(1, folder(folders, photos).getNewCount());
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(
                rows("SELECT a7 FROM Folders WHERE id<>?", String.valueOf(video.getBucketId())).get(0).get(0),
                rows("SELECT a7 FROM Folders WHERE id<>?", String.valueOf(video.getBucketId())).get(1).get(0)));
    }

    @Test
    public void restorePathsAndTheirRows() throws Exception {
        File kept = makeFile("Old/Album/k.jpg", "k".getBytes());
        File lost = makeFile("Old/Album/l.jpg", "l".getBytes());
        File blocked = makeFile("Blocked/b.jpg", "b".getBytes());
        hide(folderId(photos), kept, lost, blocked);
        // the original folder is gone, one private copy is lost, and one original folder is now a file
        new File(Environment.getExternalStorageDirectory(), "Old/Album").delete();
        new File(Environment.getExternalStorageDirectory(), "Old").delete();
        new File(hiddenPath(lost)).delete();
        new File(Environment.getExternalStorageDirectory(), "Blocked").delete();
        makeFile("Blocked", "a file".getBytes());

        List<MediaFileInfo> files = new ArrayList<>();
        for (File original : new File[]{kept, lost, blocked}) {
            MediaFileInfo info = new MediaFileInfo();
            info.setPath(hiddenPath(original));
            info.originalPath = original.getPath();
            info.setName(original.getName());
            info.setMediaType(2);
            info.setState(3);
            files.add(info);
        }
        List<MediaFileInfo> restored = unhide(files);
        Set<String> names = new HashSet<>();
        for (MediaFileInfo info : restored) {
            names.add(info.getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("k.jpg", "b.jpg")), names);
        assertArrayEquals("k".getBytes(), Files.readAllBytes(kept.toPath()));
        // a place that cannot take the file back sends it to X Video Vault/Photo
        assertArrayEquals("b".getBytes(), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "X Video Vault/Photo/b.jpg").toPath()));
        assertEquals(Arrays.asList(Arrays.asList(lost.getPath())), rows("SELECT a2 FROM Files"));

        // nothing restored is an error, and the row stays
        assertNull(unhide(files.subList(1, 2)));
        assertEquals(1, rows("SELECT a2 FROM Files").size());
    }

    @Test
    public void hidingSkipsThePathsAlreadyHidden() throws Exception {
        File done = makeFile("Movies/done.mp4", "d".getBytes());
        File todo = makeFile("Movies/todo.mp4", "t".getBytes());
        List<MediaFileInfo> files = new ArrayList<>();
        for (File file : new File[]{done, todo}) {
            MediaFileInfo info = new MediaFileInfo();
            info.setPath(file.getPath());
            info.setName(file.getName());
            info.setMediaType(1);
            files.add(info);
        }
        Set<String> skip = new HashSet<>(Arrays.asList(done.getPath()));
        final int[] counts = new int[2];
        MediaFileManager.hideMediaFiles(new VaultDao(RuntimeEnvironment.getApplication()), files, skip,
                folderId(videos), false, new MediaTaskController.ConfirmTaskListener() {
                    public void onConfirm(boolean deletable) {
                    }

                    public void onPendingPaths(List<String> paths) {
                    }

                    public void onWriteAccessNeeded(String path) {
                    }

                    public void onError(String message) {
                    }

                    public void onResult(Set<String> paths, int success, int failed, String reason, boolean cantDelete) {
                        counts[0] = success;
                        counts[1] = failed;
                    }

                    public void showProgress() {
                    }
                });
        waitFor(() -> counts[0] > 0);
        assertEquals(2, counts[0]);
        assertTrue(done.exists());
        assertFalse(todo.exists());
        assertEquals(Arrays.asList(Arrays.asList(todo.getPath())), rows("SELECT a2 FROM Files"));
    }
}
