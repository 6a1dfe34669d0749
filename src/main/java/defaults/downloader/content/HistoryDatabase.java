/*
 * Stores visited pages in a SQLite table keyed by a unique URL. addHistoryItem upserts a row
 * stamped with the current time, and getHistory reads the rows newest first into Bookmark objects.
 * deleteHistoryItem removes one URL and clearHistory removes everything. Every call runs against
 * the database on the calling thread.
 */
package defaults.downloader.content;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import defaults.downloader.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the browsing history: one row per visited URL with its title and last visit
 * time. The app component hands out the single instance (AppComponent.provideService).
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "history";

    public HistoryDatabase(Application application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on url is what lets addHistoryItem's replace-on-conflict keep a
        // single row per URL.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT NOT NULL UNIQUE, title TEXT, time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all history instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Removes the history entry for url; runs on the calling thread.
     */
    public void deleteHistoryItem(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    /**
     * Records a visit: the URL's row gets the title and the current time.
     */
    public void addHistoryItem(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        // For a URL already stored, the old row is deleted and a new one inserted with a new _id,
        // so visiting a page twice leaves one row carrying the later time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Visited pages, the latest first, as entries holding URL and title.
     */
    public List<Bookmark> getHistory() {
        List<Bookmark> items = new ArrayList<>();
        // _id DESC breaks ties between rows written in the same millisecond, putting the later
        // insert first.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url", "title"}, null, null, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                Bookmark item = new Bookmark();
                item.setUrl(cursor.getString(0));
                // A null title becomes an empty string, so no returned entry carries a null title.
                item.setTitle(cursor.getString(1) == null ? "" : cursor.getString(1));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void clearHistory() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
