/*
 * Tries each storage operation on the plain File first and, when that fails, repeats it through
 * the Storage Access Framework on a document tree the user has persisted with write access.
 * getDocumentId turns an absolute path into the external-storage provider's "<volume>:<relative
 * path>" id. getDocumentUri then finds a granted tree whose id covers that id and builds a
 * document uri under it, and delete, rename and copy pass that uri to DocumentsContract.
 * getVolumeRootUri builds the same kind of id for the volume root alone, so a picker can open
 * where a grant is needed. Every fallback reports failure as false rather than throwing.
 */
package defaults.filehider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File operations that fall back to the Storage Access Framework. Where the file system refuses a
 * write (e.g. on an SD card), the operation is retried through a document tree the user granted
 * with ActivityResultHelper.
 */
public class FileUtils {

    /**
     * Only persisted trees from this provider are searched, and volume root uris are built under
     * it.
     */
    private static final String STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    public static boolean isValidFile(String path, boolean isDirectory) {
        return IoUtils.existsWithType(path, isDirectory);
    }

    /**
     * Deletes the file, through a granted document tree when a plain delete is refused. True when
     * the file no longer exists, including when it was already gone.
     */
    public static boolean deleteFileSafely(Context context, File file) {
        // A failed delete of a file that is already gone still counts as success, so the SAF
        // fallback runs only for a file that exists and could not be removed.
        if (file.delete() || !file.exists()) {
            return true;
        }
        Uri document = getDocumentUri(context, file);
        if (document != null) {
            try {
                DocumentsContract.deleteDocument(context.getContentResolver(), document);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Provider exceptions are swallowed and the result comes from checking the file again, so
        // a provider that reports success without removing the file still yields false.
        return !file.exists();
    }

    /**
     * The per-file step of FileListChecker, which runs before a delete's database rows are
     * removed: the file is deleted here (see deleteFileSafely), and a false result asks the
     * checker for write access.
     */
    public static boolean isAccessible(Context context, File file) {
        return deleteFileSafely(context, file);
    }

    /**
     * Renames the file within its folder, through a granted document tree when a plain rename is
     * refused.
     */
    public static boolean renameFile(Context context, File file, String newName) {
        // The target is newName inside the file's current parent folder.
        if (file.renameTo(new File(file.getParentFile(), newName))) {
            return true;
        }
        Uri document = getDocumentUri(context, file);
        if (document == null) {
            return false;
        }
        try {
            // renameDocument gives the renamed document's uri, or null when the provider did not
            // rename it, so null maps to false.
            return DocumentsContract.renameDocument(context.getContentResolver(), document, newName) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean renameWithContext(Context context, File file, String newName) {
        return renameFile(context, file, newName);
    }

    /**
     * Copies src to dst, leaving out the first skip bytes of src. When dst's folder refuses a
     * direct write, dst is created through a granted document tree with the given MIME type.
     */
    public static boolean copyFile(Context context, File src, File dst, int skip, String mimeType) {
        // The direct copy is tried first; the SAF route below runs only when it fails.
        if (IoUtils.copyFileWithStream(src, dst, skip, null)) {
            return true;
        }
        // The grant is looked up for dst's folder, not for dst, because the document is created
        // fresh inside that folder.
        Uri parent = getDocumentUri(context, dst.getParentFile());
        // With src missing the direct copy also fails, and there is nothing to copy through the
        // tree either.
        if (parent == null || !src.exists()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        try {
            // createDocument makes a new document with dst's name and mimeType in the granted
            // folder; a null uri means the provider refused.
            Uri document = DocumentsContract.createDocument(resolver, parent, mimeType, dst.getName());
            if (document == null) {
                return false;
            }
            in = new FileInputStream(src);
            out = resolver.openOutputStream(document);
            if (out == null) {
                return false;
            }
            // With skip 16, byte 16 of src becomes byte 0 of dst; a skip of 0 or less copies from
            // the start.
            if (skip > 0) {
                in.skip(skip);
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed on every exit, including the early returns inside the try.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The storage document id of a file, "<volume>:<path in volume>", e.g.
     * "primary:DCIM/a.jpg" or "1234-ABCD:Movies". Null when the file is on no mounted volume.
     */
    static String getDocumentId(Context context, File file) {
        String path = file.getAbsolutePath();
        List<String> roots = StorageUtils.getVolumeRoots(context);
        for (int i = 0; i < roots.size(); i++) {
            String root = roots.get(i);
            // Matching root + "/" rather than root alone keeps /storage/emulated/01 from being
            // taken as inside /storage/emulated/0.
            if (path.equals(root) || path.startsWith(root + "/")) {
                // The primary volume comes first. Other volumes are named by their root folder,
                // e.g. /storage/1234-ABCD.
                String volume = i == 0 ? "primary" : new File(root).getName();
                // The volume root itself has an empty relative part: /storage/1234-ABCD gives
                // "1234-ABCD:", while /storage/1234-ABCD/Movies/a.mp4 gives
                // "1234-ABCD:Movies/a.mp4".
                String relative = path.length() > root.length() ? path.substring(root.length() + 1) : "";
                return volume + ":" + relative;
            }
        }
        return null;
    }

    /**
     * The document uri of the file under a granted writable document tree that contains it, or
     * null when no such tree was granted.
     */
    static Uri getDocumentUri(Context context, File file) {
        // Persisted tree grants and tree document ids exist only from Android 5.0 on, so older
        // versions never get a document uri.
        if (file == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String documentId = getDocumentId(context, file);
        if (documentId == null) {
            return null;
        }
        // Only persisted grants are listed here; the first writable external-storage tree that
        // covers the file wins.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            if (!permission.isWritePermission() || !STORAGE_AUTHORITY.equals(tree.getAuthority())) {
                continue;
            }
            String treeId;
            try {
                treeId = DocumentsContract.getTreeDocumentId(tree);
            } catch (IllegalArgumentException e) {
                // a single document, not a tree
                continue;
            }
            // A volume root's id ends with the colon ("1234-ABCD:"); a folder's does not.
            String prefix = treeId.endsWith(":") ? treeId : treeId + "/";
            // Tree "primary:DCIM" covers "primary:DCIM" and "primary:DCIM/a.jpg" but not
            // "primary:DCIMX/a.jpg"; tree "1234-ABCD:" covers every id on that volume.
            if (documentId.equals(treeId) || documentId.startsWith(prefix)) {
                // The uri names the file's own document inside the tree, so DocumentsContract
                // calls act on it under the tree's grant.
                return DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
            }
        }
        return null;
    }

    /**
     * The uri of the root of the volume that holds the file, for opening the tree picker there.
     */
    static Uri getVolumeRootUri(Context context, File file) {
        String documentId = getDocumentId(context, file);
        if (documentId == null) {
            return null;
        }
        // The id always holds a colon, since getDocumentId builds it as volume + ":";
        // "primary:DCIM/a.jpg" gives "primary:", the id of the volume's root.
        String volumeRoot = documentId.substring(0, documentId.indexOf(':') + 1);
        return DocumentsContract.buildDocumentUri(STORAGE_AUTHORITY, volumeRoot);
    }
}
