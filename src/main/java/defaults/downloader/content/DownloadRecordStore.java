/*
 * Persists DownloadInfo records in a private SQLite table and rebuilds them from rows. Every
 * public method opens the database through getDb, which builds the helper lazily from the first
 * Context passed in, so callers need no setup step. Writes go through toValues and reads through
 * read, and the two must agree on column order because read takes values by position in COLUMNS.
 * Listing splits rows by status: getRecords returns the unfinished ones, and query returns the
 * finished ones a page at a time.
 */
package defaults.downloader.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import defaults.downloader.download.DownloadInfo;

import java.util.ArrayList;

/**
 * Database of download records, one row per download started with DownloadHelper.addToQueue.
 * Status 2 marks a finished download; any other status is still in progress. The url column holds
 * DownloadInfo.getTitle(), which is the download URL.
 */
public class DownloadRecordStore {

    private static final String TABLE = "records";
    /**
     * This order is the index order read uses (0 is _id, 8 is info), so adding or moving a column
     * means changing read to match.
     */
    private static final String[] COLUMNS = {"_id", "url", "file_name", "resolution", "source_url",
            "status", "timestamp", "retry_count", "info"};

    private static DownloadRecordStore instance;
    /**
     * Created on the first getDb call and kept for the life of the singleton; it holds the
     * application context, so no caller's Activity is kept alive.
     */
    private DbHelper dbHelper;

    private DownloadRecordStore() {
    }

    public static synchronized DownloadRecordStore getInstance() {
        if (instance == null) {
            instance = new DownloadRecordStore();
        }
        return instance;
    }

    /**
     * Synchronized so that two threads calling at once build only one helper.
     */
    private synchronized SQLiteDatabase getDb(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public long insertRecord(Context context, DownloadInfo info) {
        return getDb(context).insert(TABLE, null, toValues(info));
    }

    /**
     * Rewrites a stored record with the info's current values. An info that has no record yet (id
     * 0, a link not downloaded) is not stored.
     */
    public void save(Context context, DownloadInfo info) {
        // Inserted rows get ids from 1 up, so an id of 0 or less means the info was never
        // inserted, and the update is skipped.
        if (info.getDownloadId() > 0) {
            getDb(context).update(TABLE, toValues(info), "_id = ?", new String[]{String.valueOf(info.getDownloadId())});
        }
    }

    public void deleteRecord(Context context, long id) {
        getDb(context).delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<DownloadInfo> getAllRecords(Context context) {
        return read(getDb(context).query(TABLE, COLUMNS, null, null, null, null, "timestamp DESC"));
    }

    /**
     * The downloads not finished yet, newest first.
     */
    public ArrayList<DownloadInfo> getRecords(Context context) {
        // The status is bound as the string "2"; the INTEGER column's affinity converts it, so
        // every row whose status is not 2 is returned.
        return read(getDb(context).query(TABLE, COLUMNS, "status != ?", new String[]{"2"}, null, null, "timestamp DESC"));
    }

    /**
     * One page of finished downloads, newest first; page 0 is the first page.
     */
    public ArrayList<DownloadInfo> query(Context context, int pageSize, int page) {
        // The offset is page*pageSize: with pageSize 20, page 0 gives rows 1 to 20, and page 2
        // skips 40 rows and gives rows 41 to 60.
        return read(getDb(context).rawQuery("SELECT " + TextUtils.join(", ", COLUMNS) + " FROM " + TABLE
                        + " WHERE status = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?",
                new String[]{"2", String.valueOf(pageSize), String.valueOf(page * pageSize)}));
    }

    /**
     * The record downloaded from this URL, or null.
     */
    public DownloadInfo findByUrl(Context context, String url) {
        // Limit 1 with timestamp DESC picks the newest record when the same URL was stored more
        // than once.
        ArrayList<DownloadInfo> list = read(getDb(context).query(TABLE, COLUMNS, "url = ?", new String[]{url}, null, null, "timestamp DESC", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * True when a record already uses this file name.
     */
    public boolean hasRecord(Context context, String fileName) {
        // Only _id and at most one row are fetched, since only the presence of a match matters;
        // the finally block closes the cursor even if getCount throws.
        Cursor cursor = getDb(context).query(TABLE, new String[]{"_id"}, "file_name = ?", new String[]{fileName}, null, null, null, "1");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void updateStatus(Context context, String fileName, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Every row with this file name is updated, not just one.
        getDb(context).update(TABLE, values, "file_name = ?", new String[]{fileName});
    }

    public void updateFileName(Context context, DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_name", info.getFileName());
        getDb(context).update(TABLE, values, "_id = ?", new String[]{String.valueOf(info.getDownloadId())});
    }

    /**
     * The directory is kept in the info column, with the other DownloadInfo.toJson values.
     */
    public void updateFileDir(Context context, DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("info", info.toJson());
        getDb(context).update(TABLE, values, "_id = ?", new String[]{String.valueOf(info.getDownloadId())});
    }

    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        // The column names don't match what they hold: url stores getTitle, resolution stores
        // getFileType and retry_count stores getQuality. read maps the same positions back to the
        // same setters.
        values.put("url", info.getTitle());
        values.put("file_name", info.getFileName());
        values.put("resolution", info.getFileType());
        values.put("source_url", info.getSourceUrl());
        values.put("status", info.getStatus());
        values.put("timestamp", info.getTimestamp());
        values.put("retry_count", info.getQuality());
        values.put("info", info.toJson());
        return values;
    }

    private static ArrayList<DownloadInfo> read(Cursor cursor) {
        ArrayList<DownloadInfo> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                // The getters use the positions of COLUMNS, so the cursor passed in must select
                // exactly those columns in that order.
                info.setDownloadId(cursor.getLong(0));
                info.setTitle(cursor.getString(1));
                info.setFileName(cursor.getString(2));
                info.setFileType(cursor.getInt(3));
                info.setSourceUrl(cursor.getString(4));
                info.setStatus(cursor.getInt(5));
                info.setTimestamp(cursor.getLong(6));
                info.setQuality(cursor.getInt(7));
                info.fromJson(cursor.getString(8));
                list.add(info);
            }
        } finally {
            // The cursor is closed here for every caller, including when reading throws.
            cursor.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "download_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns are declared in the order of COLUMNS, so a freshly created table lines up
            // with read.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, file_name TEXT, "
                    + "resolution INTEGER, source_url TEXT, status INTEGER, timestamp INTEGER, retry_count INTEGER, info TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
