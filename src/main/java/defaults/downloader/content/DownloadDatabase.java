/*
 * Keeps the browser's download list in one SQLite table and exposes it as a DownloadRepository.
 * SQLiteOpenHelper creates the table on first open and rebuilds it on a version change. deleteAll
 * returns an InitTask whose listener empties the table on whichever thread runs it and then
 * reports completion.
 */
package defaults.downloader.content;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import defaults.downloader.DownloadRepository;
import defaults.downloader.tabs.InitEmitter;
import defaults.downloader.tabs.InitListener;
import defaults.downloader.tabs.InitTask;

/**
 * SQLite store of the browser's download list: one row per download with its URL, title and size.
 */
public class DownloadDatabase extends SQLiteOpenHelper implements DownloadRepository {
    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "downloads";

    public DownloadDatabase(Application application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT NOT NULL, title TEXT, size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored download instead of migrating the rows, then
        // recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public InitTask deleteAll() {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                getWritableDatabase().delete(TABLE, null, null);
                // Completion is signalled only after the delete returns, so a caller waiting on
                // the task sees an empty table.
                emitter.onComplete();
            }
        });
    }
}
