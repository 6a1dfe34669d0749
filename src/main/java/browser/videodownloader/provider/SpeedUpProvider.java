/*
 * Content provider over a single SQLite table, speed_up, with an auto-increment _id and a url
 * column, kept in speed_up.db. Every operation ignores the passed Uri and works on the whole
 * table, so callers pick rows only through selection and selectionArgs. The helper is made in
 * onCreate and opens the database lazily on the first query or write.
 */
package browser.videodownloader.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The download URLs chosen for "fast download" (column url). ConnectionCountResolver opens twice
 * the connections for a URL found here.
 */
public class SpeedUpProvider extends ContentProvider {

    public static final String AUTHORITY = "vault.videolocker.galleryvault.speedup";
    private static final String TABLE = "speed_up";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No groupBy or having; a null projection returns every column.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null Uri here.
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1; the schema is made by onCreate the first time the file is opened.
            super(context, "speed_up.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
