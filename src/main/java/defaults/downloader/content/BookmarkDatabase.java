/*
 * Stores bookmarks in one SQLite table and serves them through the BookmarkRepository calls. Every
 * call except count() returns a ResultTask or InitTask whose body does the database work, so the
 * thread is chosen by whoever runs the task. count() queries on the calling thread. Folders have
 * no table of their own: a folder exists while at least one row names it, which is why renaming
 * and deleting a folder are updates and deletes over that column.
 */
package defaults.downloader.content;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import defaults.downloader.Bookmark;
import defaults.downloader.BookmarkRepository;
import defaults.downloader.tabs.InitEmitter;
import defaults.downloader.tabs.InitListener;
import defaults.downloader.tabs.InitTask;
import defaults.downloader.tabs.ResultTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import vault.videolocker.galleryvault.R;

/**
 * SQLite bookmark store: one row per URL with its title, folder name ("" = top level) and position.
 */
public class BookmarkDatabase extends SQLiteOpenHelper implements BookmarkRepository {
    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * Raising this runs onUpgrade, which drops the table and creates it again empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "bookmarks";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_POSITION = "position";

    public BookmarkDatabase(Application application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is UNIQUE, so each address is stored once, and the inserts below rely on that to
        // skip duplicates; folder defaults to "" (top level) and position to 0.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_URL + " TEXT NOT NULL UNIQUE, " + KEY_TITLE + " TEXT, "
                + KEY_FOLDER + " TEXT NOT NULL DEFAULT '', " + KEY_POSITION + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public ResultTask<Bookmark> findBookmarkForUrl(final String url) {
        return ResultTask.fromCallable(new Callable<Bookmark>() {
            @Override
            public Bookmark call() {
                // Matches the URL exactly through a bound argument and reads at most one row; with
                // no match the callable returns null.
                Cursor cursor = getReadableDatabase().query(TABLE,
                        new String[]{KEY_URL, KEY_TITLE, KEY_FOLDER, KEY_POSITION},
                        KEY_URL + " = ?", new String[]{url}, null, null, null, "1");
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    Bookmark bookmark = new Bookmark();
                    bookmark.setUrl(cursor.getString(0));
                    bookmark.setTitle(cursor.getString(1));
                    bookmark.setFolderName(cursor.getString(2));
                    bookmark.setPosition(cursor.getInt(3));
                    return bookmark;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public ResultTask<Boolean> deleteBookmark(final Bookmark bookmark) {
        return ResultTask.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True when at least one row was removed; only the URL is used to find it.
                return getWritableDatabase().delete(TABLE, KEY_URL + " = ?", new String[]{bookmark.getUrl()}) > 0;
            }
        });
    }

    @Override
    public InitTask editBookmark(final Bookmark oldBookmark, final Bookmark newBookmark) {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                ContentValues values = new ContentValues();
                // Only title and URL change; folder and position keep their old values.
                values.put(KEY_TITLE, newBookmark.getTitle());
                values.put(KEY_URL, newBookmark.getUrl());
                getWritableDatabase().update(TABLE, values, KEY_URL + " = ?", new String[]{oldBookmark.getUrl()});
                emitter.onComplete();
            }
        });
    }

    @Override
    public InitTask deleteFolder(final String folderName) {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                // Deletes every bookmark filed under that name, and with them the folder, since
                // nothing else records it.
                getWritableDatabase().delete(TABLE, KEY_FOLDER + " = ?", new String[]{folderName});
                emitter.onComplete();
            }
        });
    }

    @Override
    public InitTask renameFolder(final String oldName, final String newName) {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                ContentValues values = new ContentValues();
                values.put(KEY_FOLDER, newName);
                // Moves every row of the old folder at once; if newName is already in use, the two
                // folders merge.
                getWritableDatabase().update(TABLE, values, KEY_FOLDER + " = ?", new String[]{oldName});
                emitter.onComplete();
            }
        });
    }

    @Override
    public InitTask addAll(final List<Bookmark> bookmarks) {
        return InitTask.create(new InitListener() {
            @Override
            public void run(InitEmitter emitter) {
                SQLiteDatabase db = getWritableDatabase();
                // One transaction covers the batch: either all inserts commit, or an exception
                // skips setTransactionSuccessful, endTransaction rolls the batch back and
                // onComplete is never reached.
                db.beginTransaction();
                try {
                    for (Bookmark bookmark : bookmarks) {
                        ContentValues values = new ContentValues();
                        values.put(KEY_URL, bookmark.getUrl());
                        values.put(KEY_TITLE, bookmark.getTitle());
                        values.put(KEY_FOLDER, bookmark.getFolderName());
                        values.put(KEY_POSITION, bookmark.getPosition());
                        // An already-stored URL is skipped silently, and its existing row stays
                        // unchanged.
                        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public long count() {
        // Unlike the other calls, this one runs synchronously on the caller's thread.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    @Override
    public ResultTask<List<Bookmark>> getBookmarksFromFolder(final String folder) {
        return ResultTask.fromCallable(new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() {
                List<Bookmark> bookmarks = new ArrayList<>();
                SQLiteDatabase db = getReadableDatabase();
                if (folder.isEmpty()) {
                    Cursor folders = db.query(true, TABLE, new String[]{KEY_FOLDER}, KEY_FOLDER + " != ?",
                            new String[]{""}, null, null, KEY_FOLDER, null);
                    try {
                        while (folders.moveToNext()) {
                            Bookmark item = new Bookmark();
                            item.setFolder(true);
                            item.setTitle(folders.getString(0));
                            item.setUrl("folder://" + folders.getString(0));
                            item.setImageId(R.drawable.ic_downloader_folder);
                            bookmarks.add(item);
                        }
                    } finally {
                        folders.close();
                    }
                }
                // Bookmarks come ordered by position, and rows with equal position come in
                // insertion order through _id.
                Cursor cursor = db.query(TABLE, new String[]{KEY_URL, KEY_TITLE, KEY_FOLDER, KEY_POSITION},
                        KEY_FOLDER + " = ?", new String[]{folder}, null, null, KEY_POSITION + ", _id");
                try {
                    while (cursor.moveToNext()) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.setUrl(cursor.getString(0));
                        bookmark.setTitle(cursor.getString(1));
                        bookmark.setFolderName(cursor.getString(2));
                        bookmark.setPosition(cursor.getInt(3));
                        bookmarks.add(bookmark);
                    }
                } finally {
                    cursor.close();
                }
                return bookmarks;
            }
        });
    }

    @Override
    public ResultTask<Boolean> addBookmark(final Bookmark bookmark) {
        return ResultTask.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ContentValues values = new ContentValues();
                values.put(KEY_URL, bookmark.getUrl());
                values.put(KEY_TITLE, bookmark.getTitle());
                values.put(KEY_FOLDER, bookmark.getFolderName());
                values.put(KEY_POSITION, bookmark.getPosition());
                // With CONFLICT_IGNORE, insertWithOnConflict returns -1 when the URL is already
                // stored, so a duplicate gives false and leaves the old row as it is.
                return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
            }
        });
    }
}
