/*
 * Stores vault records in a local SQLite database with two tables, Files and Folders, and maps
 * their rows to and from FileEntry and FolderEntry objects. Each database method builds its own
 * OpenHelper, does its work, and closes the helper and any cursor in a finally block, so no
 * connection outlives a call. The save, update and delete methods wrap their statements in one
 * transaction that is committed only after every statement has succeeded; on an exception the
 * error is printed, the transaction rolls back and a failure value is returned. Files rows point
 * at their folder through a3, which deleteFolders uses to remove a folder together with its files.
 * The first open seeds three folders, and the download-folder lookups recreate the kind-4 one when
 * it is missing.
 */
package vault.videolocker.galleryvault.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.application.MyApplication;

@SuppressWarnings({
        "UnusedParameters",
        "WeakerAccess"
})
public class VaultDao {
    // Single worker thread: tasks submitted here run one at a time, in the order they were handed
    // over. Being static, it is shared by every VaultDao.
    static final Executor executor = Executors.newSingleThreadExecutor();
    // Set as soon as a writable database has been requested.
    public static AtomicBoolean databaseOpened = new AtomicBoolean(false);
    // Holds the application context taken in the constructor rather than the one passed in; every
    // OpenHelper is built from it.
    private Context context;
    // Formats to "id=?"; the fixed locale keeps the result independent of the device's default
    // locale. getFile binds the key to its placeholder.
    private static final String idWhereClause = String.format(Locale.ENGLISH, "%s=?", "id");
    // Projection for Files. Positions matter because readFile reads by index: 0 is the key,
    // renamed _id by the alias, and 1 to 9 are a1 to a9 in that order. Reordering here needs a
    // matching change in readFile.
    private static final String[] filesColumns = {
            "id as _id",
            "a1",
            "a2",
            "a3",
            "a4",
            "a5",
            "a6",
            "a7",
            "a8",
            "a9",
    };
    // Projection for Folders. readFolder reads by index, so this order, with a7 at position 4 and
    // a4 at 5, and readFolder must change together.
    private static final String[] foldersColumns = {
            "id as _id",
            "a1",
            "a2",
            "a3",
            "a7",
            "a4",
            "a5",
            "a6",
    };

    // Package-private, so instances are made only from this package.
    VaultDao(Context context) {
        this.context = context.getApplicationContext();
    }

    // Inserts or replaces each entry in one transaction. An entry with recordId -1 is written with
    // a null id, so SQLite assigns the next AUTOINCREMENT key, which is then stored back into
    // recordId; any other recordId replaces the row with that key. Returns true only after the
    // commit is marked; null or empty input returns false without opening the database.
    public boolean saveFiles(List<FileEntry> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            // One ContentValues is reused across the loop; clear() at the top of each pass keeps
            // values from the previous entry out of the next.
            ContentValues cv = new ContentValues();
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (FileEntry entry : files) {
                cv.clear();
                if (entry.recordId == -1) {
                    cv.putNull("id");
                } else {
                    cv.put("id", entry.recordId);
                }
                cv.put("a1", entry.privatePath);
                cv.put("a2", entry.originalPath);
                cv.put("a3", entry.folderId);
                cv.put("a4", entry.name);
                cv.put("a5", entry.state);
                cv.put("a6", entry.dateAdded);
                cv.put("a7", entry.mediaType);
                cv.put("a8", entry.dateModified);
                cv.put("a9", entry.extra);
                // replace deletes any row that conflicts on the primary key and inserts the new
                // one, so every column is overwritten, not merged. It returns the row id of the
                // written row.
                long id = db.replace("Files", null, cv);
                // Only new entries take the returned key; existing entries keep the key they were
                // written with.
                if (entry.recordId == -1) {
                    entry.recordId = (int) id;
                }
            }
            // Without this mark, endTransaction in the finally block rolls back every row written
            // in the loop.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    // The inTransaction guard covers the case where getWritableDatabase or
                    // beginTransaction threw, leaving no transaction to end.
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    // Rewrites an existing row in full. Only entries that already have a key are handled: with
    // recordId -1 nothing is written and false comes back, so new rows must go through saveFiles,
    // which assigns keys.
    public boolean saveFile(FileEntry file) {
        if (file == null) {
            return false;
        }
        boolean success = false;
        if (file.recordId != -1) {
            OpenHelper helper = null;
            SQLiteDatabase db = null;
            try {
                ContentValues cv = new ContentValues();
                helper = new OpenHelper(context);
                db = helper.getWritableDatabase();
                db.beginTransaction();
                cv.clear();
                cv.put("id", file.recordId);
                cv.put("a1", file.privatePath);
                cv.put("a2", file.originalPath);
                cv.put("a3", file.folderId);
                cv.put("a4", file.name);
                cv.put("a5", file.state);
                cv.put("a6", file.dateAdded);
                cv.put("a7", file.mediaType);
                cv.put("a8", file.dateModified);
                cv.put("a9", file.extra);
                // replace with an explicit id: if no row with that id exists, a new one is
                // inserted under that key.
                db.replace("Files", null, cv);
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (db != null) {
                        if (db.inTransaction()) {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (helper != null) {
                        try {
                            helper.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        return success;
    }

    // Runs one UPDATE against whatever table is passed, so it serves Folders as well as Files.
    // Returns true once the statement is committed, even when the where clause matched no rows; a
    // null whereClause updates every row of the table.
    public boolean updateFiles(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        if (cv == null) {
            return false;
        }
        boolean success = false;
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            db.update(table, cv, whereClause, whereArgs);
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return success;
    }

    // Deletes by key in one transaction. Entries still at -1 were never stored and are skipped, so
    // a list holding only such entries still returns true without deleting anything.
    public boolean deleteFiles(List<FileEntry> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (FileEntry entry : files) {
                if (entry.recordId == -1) {
                    continue;
                }
                db.delete("Files", "id=?", new String[]{String.valueOf(entry.recordId)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    // For each id, first deletes the Files rows whose a3 equals it, then the Folders row itself;
    // all run in one transaction, so a failure part-way leaves every folder and file in place.
    // Example: deleteFolders(3, 7) issues four deletes and commits once. An empty argument list
    // commits nothing and returns true, while a null element throws when unboxed into int, which
    // rolls back and returns false. If the kind-4 folder is deleted here, the download lookups
    // below insert a fresh one.
    public boolean deleteFolders(Integer... folderId) {
        if (folderId == null) {
            return false;
        }
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (int id : folderId) {
                db.delete("Files", "a3" + "=?", new String[]{String.valueOf(id)});
                db.delete("Folders", "id=?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    // Matches on a1, the column saveFiles fills from privatePath, so each path removes every row
    // stored under that exact path. null paths are skipped, and the method returns true once
    // committed even if nothing matched.
    public boolean deleteFilesByPath(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            for (String path : paths) {
                if (path == null) {
                    continue;
                }
                db.delete("Files", "a1" + "=?", new String[]{path});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    // Looks up one row by key with LIMIT 1 through idWhereClause. Returns null both when no row
    // has that id and when the query throws.
    public FileEntry getFile(int id) {
        OpenHelper helper = null;
        Cursor cursor = null;
        try {
            helper = new OpenHelper(context);
            cursor = helper.getReadableDatabase().query(
                    "Files",
                    filesColumns,
                    idWhereClause,
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null,
                    "1"
            );
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return readFile(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    // selection goes straight into the WHERE clause, with its ? placeholders filled from
    // selectionArgs in order; a null selection returns every file. Returns an empty list when
    // nothing matches and null only when the query throws.
    public List<FileEntry> queryFiles(String selection, String[] selectionArgs) {
        OpenHelper helper = null;
        Cursor cursor = null;
        try {
            helper = new OpenHelper(context);
            cursor = helper.getReadableDatabase().query(
                    "Files",
                    filesColumns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                // getCount sizes the list to the row count up front.
                List<FileEntry> entries = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    entries.add(readFile(cursor));
                }
                return entries;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    // With -1 a new row is created and its key is written back into folder.recordId. Any other
    // id updates that row's name, dates and kind; its last-opened time, cover and extra stay.
    public boolean saveFolder(FolderEntry folder) {
        if (folder == null) {
            return false;
        }
        boolean success = false;
        ContentValues cv = new ContentValues();
        cv.put("a1", folder.name);
        cv.put("a2", folder.dateAdded);
        cv.put("a3", folder.dateModified);
        cv.put("a4", folder.kind);
        if (folder.recordId == -1) {
            cv.put("a7", folder.sinceTime);
            cv.put("a5", folder.cover);
            cv.put("a6", folder.extra);
        }
        OpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new OpenHelper(context);
            db = helper.getWritableDatabase();
            db.beginTransaction();
            if (folder.recordId == -1) {
                // insert returns the new AUTOINCREMENT key as a long; narrowed to int it becomes
                // the folder's recordId, so a later saveFolder call on the same object takes the
                // update branch.
                folder.recordId = (int) db.insert("Folders", null, cv);
            } else {
                db.update("Folders", cv, "id=?", new String[]{String.valueOf(folder.recordId)});
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return success;
    }

    // Same contract as queryFiles, on Folders: a null selection lists every folder, no match gives
    // an empty list, and an exception gives null.
    public List<FolderEntry> queryFolders(String selection, String[] selectionArgs) {
        OpenHelper helper = null;
        Cursor cursor = null;
        try {
            helper = new OpenHelper(context);
            cursor = helper.getReadableDatabase().query(
                    "Folders",
                    foldersColumns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                List<FolderEntry> entries = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    entries.add(readFolder(cursor));
                }
                return entries;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    // Returns the id of the download folder (kind 4), creating it when missing.
    public int getDownloadFolderId() {
        OpenHelper helper = null;
        Cursor existsCursor = null;
        // Stays -1 when the query or the insert throws.
        int result = -1;
        try {
            helper = new OpenHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            // Only the id column of the first folder whose a4 is 4 is needed.
            existsCursor = db.query(
                    "Folders",
                    new String[]{
                            "id"
                    },
                    "a4=?",
                    new String[]{String.valueOf(4)},
                    null,
                    null,
                    null,
                    "1"
            );
            if (existsCursor != null) {
                if (existsCursor.moveToNext()) {
                    result = existsCursor.getInt(0);
                    return result;
                }
            }
            // Reached only when no kind-4 row exists, for example after deleteFolders removed it,
            // since onCreate seeds one. Asking the same helper for the writable database also sets
            // databaseOpened; the insert runs outside any transaction.
            SQLiteDatabase wdb = helper.getWritableDatabase();
            long id = wdb.insert("Folders", null, buildFolderValues("Download", 4));
            result = (int) id;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (existsCursor != null) {
                    try {
                        existsCursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return result;
    }

    // Returns the download folder (kind 4), creating it when missing.
    public FolderEntry getDownloadFolder() {
        OpenHelper helper = null;
        Cursor downloadFolder = null, existsCursor = null;
        try {
            helper = new OpenHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            downloadFolder = db.query(
                    "Folders",
                    foldersColumns,
                    "a4=?",
                    new String[]{String.valueOf(4)},
                    null,
                    null,
                    null,
                    "1"
            );
            if (downloadFolder != null) {
                if (downloadFolder.moveToNext()) {
                    return readFolder(downloadFolder);
                }
            }
            // Same creation path as getDownloadFolderId. The new row is then read back by its key
            // so the returned FolderEntry carries the defaults from buildFolderValues: both dates
            // at the insert time, a7 at 0, cover and extra null. Returns null if that read finds
            // nothing or anything throws.
            SQLiteDatabase wdb = helper.getWritableDatabase();
            long id = wdb.insert("Folders", null, buildFolderValues("Download", 4));
            existsCursor = helper.getReadableDatabase().query(
                    "Folders",
                    foldersColumns,
                    "id=?",
                    new String[]{String.valueOf((int) id)},
                    null,
                    null,
                    null,
                    "1"
            );
            if (existsCursor != null) {
                if (existsCursor.moveToNext()) {
                    return readFolder(existsCursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Either cursor may be open; each is closed in its own try so a failure closing
                // one does not skip the other or the helper.
                if (downloadFolder != null) {
                    try {
                        downloadFolder.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (existsCursor != null) {
                    try {
                        existsCursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (helper != null) {
                    try {
                        helper.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return null;
    }

    // Copies one cursor row into a new FileEntry by position, following filesColumns, so it works
    // for any query that uses that projection.
    private FileEntry readFile(Cursor cursor) {
        FileEntry entry = new FileEntry();
        entry.recordId = cursor.getInt(0);
        entry.privatePath = cursor.getString(1);
        entry.originalPath = cursor.getString(2);
        entry.folderId = cursor.getInt(3);
        entry.name = cursor.getString(4);
        entry.state = cursor.getInt(5);
        entry.dateAdded = cursor.getLong(6);
        entry.mediaType = cursor.getInt(7);
        entry.dateModified = cursor.getLong(8);
        entry.extra = cursor.getString(9);
        return entry;
    }

    // Column order follows foldersColumns, where a7 comes before a4.
    private FolderEntry readFolder(Cursor cursor) {
        FolderEntry entry = new FolderEntry();
        entry.recordId = cursor.getInt(0);
        entry.name = cursor.getString(1);
        entry.dateAdded = cursor.getLong(2);
        entry.dateModified = cursor.getLong(3);
        // Index 4 is a7, read into sinceTime, and index 5 is a4, the folder kind that the download
        // lookups filter on with 4.
        entry.sinceTime = cursor.getLong(4);
        entry.kind = cursor.getInt(5);
        entry.cover = cursor.getString(6);
        entry.extra = cursor.getString(7);
        return entry;
    }

    // FileEntry is an inner class with a package-private constructor, so code elsewhere gets a
    // fresh entry, bound to this VaultDao, through here. Its recordId starts at -1, meaning not
    // yet stored.
    public FileEntry newFile() {
        return new FileEntry();
    }

    // Same for FolderEntry: a new folder starts with recordId -1, which makes saveFolder insert
    // it.
    public FolderEntry newFolder() {
        return new FolderEntry();
    }

    // Builds the values for a new folder row. id is put as null so SQLite assigns the next key;
    // both dates take the same current time, a7 starts at 0, and a5 and a6 are null. Example:
    // buildFolderValues("Download", 4) gives a1 "Download", a4 4 and a2 = a3 = now. Being static,
    // it can be called from the static OpenHelper without a VaultDao instance.
    public static ContentValues buildFolderValues(String folderName, int kind) {
        ContentValues cv = new ContentValues();
        cv.putNull("id");
        final long now = System.currentTimeMillis();
        cv.put("a1", folderName);
        cv.put("a2", now);
        cv.put("a3", now);
        cv.put("a7", 0);
        cv.put("a4", kind);
        cv.putNull("a5");
        cv.putNull("a6");
        return cv;
    }

    // One row of Files. recordId -1 marks an entry not yet stored; saveFiles assigns its key and
    // saveFile refuses it. The fields map to a1 to a9 in declaration order, as saveFiles writes
    // them. Being a non-static inner class, each instance holds a reference to the VaultDao that
    // made it.
    public class FileEntry {
        public int recordId = -1;
        public String privatePath;
        public String originalPath;
        public int folderId;
        public String name;
        public int state = 0;
        public long dateAdded;
        public int mediaType;
        public long dateModified;
        public String extra;

        FileEntry() {
        }

    }

    // One row of Folders. Here declaration order does not follow the column names: sinceTime is a7
    // and kind is a4, with cover in a5 and extra in a6. recordId -1 makes saveFolder insert the
    // folder.
    public class FolderEntry {
        public int recordId = -1;
        public String name;
        public long dateAdded;
        public long dateModified;
        public long sinceTime;
        public int kind;
        public String cover;
        public String extra;

        FolderEntry() {
        }
    }

    // Opens the database file named in the constructor at schema version 1; SQLiteOpenHelper calls
    // onCreate when that file does not exist yet. Private and static, so only VaultDao creates it,
    // a new one for each call.
    private static class OpenHelper extends SQLiteOpenHelper {

        private OpenHelper(Context context) {
            super(context, "gukCB", null, 1);
        }

        /**
         * The flag is set before the database is opened, so it is already true if that open
         * throws.
         */
        @Override
        public SQLiteDatabase getWritableDatabase() {
            VaultDao.databaseOpened.set(true);
            return super.getWritableDatabase();
        }

        /**
         * Runs once, inside the open that first creates the file. Creates both tables with
         * AUTOINCREMENT keys, then seeds three folders: Download with kind 4, and the video and
         * photo folders with kinds 1 and 2, named from string resources through MyApplication's
         * context. On a fresh file these seed rows get keys 1, 2 and 3, in that order.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(" CREATE TABLE IF NOT EXISTS Files (id INTEGER PRIMARY KEY AUTOINCREMENT, a1 VARCHAR, a2 VARCHAR, a3 INTEGER, a4 VARCHAR, a5 INTEGER, a6 INTEGER, a7 INTEGER, a8 INTEGER, a9 VARCHAR)");
            db.execSQL(" CREATE TABLE IF NOT EXISTS Folders (id INTEGER PRIMARY KEY AUTOINCREMENT, a1 VARCHAR, a2 INTEGER, a3 INTEGER, a7 INTEGER, a4 INTEGER, a5 VARCHAR, a6 VARCHAR)");
            db.insert("Folders", null, buildFolderValues("Download", 4));
            db.insert("Folders", null, buildFolderValues(MyApplication.getApplicationContext_().getString(R.string.video), 1));
            db.insert("Folders", null, buildFolderValues(MyApplication.getApplicationContext_().getString(R.string.photo), 2));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
