/*
 * Keeps a SQLite table of played files keyed by path, with the last play time, stop position,
 * duration, mode, a hidden flag and the per-file ExInfo stored as JSON. Every instance shares one
 * process-wide OpenHelper, and each constructor fetches the writable connection once. touchRecent
 * and the first saveRecord try an update first and insert only when no row matched, so a path
 * never gets a second row. The other saveRecord moves a row to a new path inside a transaction,
 * and getRecord reads back only the position and the ExInfo. ExInfo and DBBean also travel between
 * components as Parcels.
 */
package vault.videolocker.galleryvault.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's record of each played file, kept by path: when it was last played, where playback
 * stopped, and the per-file player settings (ExInfo). When the vault hides or restores a file,
 * its record moves to the new path.
 */
public class RecentMediaStorage {

    /**
     * Every query uses this name, and it must match the table name that OpenHelper.onCreate spells
     * out in its CREATE TABLE statement.
     */
    private static final String TABLE = "Recent";
    /**
     * Created lazily by getHelper under the class lock and never released.
     */
    private static OpenHelper openHelper;

    /**
     * Fetched once in the constructor, so building an instance may create or open the database
     * file on the calling thread.
     */
    private final SQLiteDatabase db;

    public RecentMediaStorage(Context context) {
        db = getHelper(context).getWritableDatabase();
    }

    /**
     * One helper for the whole process. Its connection is shared by every instance and stays
     * open, so the player's main thread and the vault's worker thread can use it together.
     */
    private static synchronized OpenHelper getHelper(Context context) {
        // The application context is kept because this helper lives in a static field and would
        // otherwise hold an activity alive.
        if (openHelper == null) {
            openHelper = new OpenHelper(context.getApplicationContext());
        }
        return openHelper;
    }

    /**
     * Marks the file as played now, from the given source, creating its record if needed.
     */
    public void touchRecent(int sourceId, String path, long time) {
        // Path is the row key, so a null path returns without writing anything.
        if (path == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("source", sourceId);
        values.put("time", time);
        // The update touches only source and time. A new row is inserted only when the update
        // changed 0 rows, so repeat calls keep one row and leave its position, duration, mode and
        // extra as they were.
        if (db.update(TABLE, values, "path=?", new String[]{path}) == 0) {
            values.put("path", path);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Stores where playback of the file stopped, its duration, the play mode and the player
     * settings for it.
     */
    public void saveRecord(int sourceId, String path, long position, long duration, int mode, ExInfo info) {
        if (path == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("source", sourceId);
        values.put("position", position);
        values.put("duration", duration);
        values.put("mode", mode);
        // The time is taken from the clock here rather than from the caller, unlike touchRecent.
        values.put("time", System.currentTimeMillis());
        // A null info stores SQL NULL, and so does a toJson failure; getRecord turns either into a
        // null extraInfo.
        values.put("extra", info == null ? null : info.toJson());
        // For example, the first save of one path updates 0 rows and inserts a full row, and every
        // later save overwrites that same row.
        if (db.update(TABLE, values, "path=?", new String[]{path}) == 0) {
            values.put("path", path);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Moves the record of a file that the vault moved from fromPath to toPath. hidden tells
     * whether the file is now inside the vault (true) or back at its own place (false). A record
     * already at toPath is replaced; nothing happens when fromPath has none.
     */
    public void saveRecord(String fromPath, String toPath, boolean hidden) {
        // Equal paths must return early, or the delete of toPath below would remove the very row
        // being moved.
        if (fromPath == null || toPath == null || fromPath.equals(toPath)) {
            return;
        }
        // The lookup, the delete and the rename commit together or not at all.
        db.beginTransaction();
        try {
            String[] from = new String[]{fromPath};
            Cursor cursor = db.query(TABLE, new String[]{"path"}, "path=?", from, null, null, null);
            boolean exists;
            try {
                // moveToFirst is true only when fromPath has a row; the cursor is closed before
                // any write.
                exists = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            if (exists) {
                // Path is the PRIMARY KEY, so any row already at toPath is removed first; renaming
                // onto an existing path would break the key.
                db.delete(TABLE, "path=?", new String[]{toPath});
                ContentValues values = new ContentValues();
                values.put("path", toPath);
                values.put("hidden", hidden ? 1 : 0);
                // Only path and hidden change, so the playback position and settings stay with the
                // moved file.
                db.update(TABLE, values, "path=?", from);
            }
            // endTransaction commits only after this call; an exception thrown earlier skips it,
            // and the transaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The record of the file, or null when it was never played.
     */
    public DBBean getRecord(String path) {
        if (path == null) {
            return null;
        }
        // Only position and extra are read; source, time, duration, mode and hidden are not
        // carried by DBBean.
        Cursor cursor = db.query(TABLE, new String[]{"position", "extra"}, "path=?", new String[]{path},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DBBean record = new DBBean();
            record.position = cursor.getLong(0);
            // Unreadable JSON gives a null extraInfo instead of failing the whole read.
            record.extraInfo = ExInfo.fromJson(cursor.getString(1));
            return record;
        } finally {
            // Closed on both the null and the record return paths.
            cursor.close();
        }
    }

    /**
     * A file's record as read back: position is the playback position in milliseconds where the
     * file was left, and extraInfo the player settings saved with it (null when none were).
     */
    public static class DBBean implements Parcelable {
        public long position;
        public ExInfo extraInfo;

        public DBBean() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing only one of the
         * two orders corrupts the parcel.
         */
        private DBBean(Parcel in) {
            position = in.readLong();
            // writeParcelable also records a null extraInfo, and reading with ExInfo's class
            // loader lets the nested object be rebuilt.
            extraInfo = in.readParcelable(ExInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(position);
            dest.writeParcelable(extraInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android rebuilds a Parcelable through this static CREATOR field.
         */
        public static final Creator<DBBean> CREATOR = new Creator<DBBean>() {
            @Override
            public DBBean createFromParcel(Parcel in) {
                return new DBBean(in);
            }

            @Override
            public DBBean[] newArray(int size) {
                return new DBBean[size];
            }
        };
    }

    /**
     * The player's settings for one file. -1 means "not set" for the track, text size,
     * position, audio row and decoder.
     */
    public static class ExInfo implements Parcelable {
        public boolean subtitleEnabled = true;
        /** External subtitle file, or null. */
        public String subtitlePath;
        /** Subtitle delay in milliseconds. */
        public int subtitleDelay;
        /** Embedded subtitle track, -1 when an external file (or none) is used. */
        public int subtitleTrack = -1;
        public int subtitleTextSize = -1;
        public float subtitlePosition = -1;
        /** The chosen audio track's row in the audio track dialog. */
        public int audioTrack = -1;
        /** 0 hardware, 1 software decoder. */
        public int decoderMode = -1;

        public ExInfo() {
        }

        /**
         * Must mirror the field order in writeToParcel exactly.
         */
        private ExInfo(Parcel in) {
            subtitleEnabled = in.readByte() != 0;
            subtitlePath = in.readString();
            subtitleDelay = in.readInt();
            subtitleTrack = in.readInt();
            subtitleTextSize = in.readInt();
            subtitlePosition = in.readFloat();
            audioTrack = in.readInt();
            decoderMode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A Parcel has no boolean writer here, so the flag goes as byte 1 or 0.
            dest.writeByte((byte) (subtitleEnabled ? 1 : 0));
            dest.writeString(subtitlePath);
            dest.writeInt(subtitleDelay);
            dest.writeInt(subtitleTrack);
            dest.writeInt(subtitleTextSize);
            dest.writeFloat(subtitlePosition);
            dest.writeInt(audioTrack);
            dest.writeInt(decoderMode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExInfo> CREATOR = new Creator<ExInfo>() {
            @Override
            public ExInfo createFromParcel(Parcel in) {
                return new ExInfo(in);
            }

            @Override
            public ExInfo[] newArray(int size) {
                return new ExInfo[size];
            }
        };

        /**
         * The keys here must match those in fromJson. Putting a null subtitlePath removes the
         * "path" key, and fromJson's isNull check turns that back into null.
         */
        String toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("enabled", subtitleEnabled);
                json.put("path", subtitlePath);
                json.put("delay", subtitleDelay);
                json.put("track", subtitleTrack);
                json.put("size", subtitleTextSize);
                // Widened to double for JSON; fromJson narrows it back to float.
                json.put("position", (double) subtitlePosition);
                json.put("audio", audioTrack);
                json.put("decoder", decoderMode);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Null for null or unreadable JSON.
         */
        static ExInfo fromJson(String text) {
            if (text == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(text);
                ExInfo info = new ExInfo();
                // Each missing key falls back to the same default a new ExInfo has: true, 0 for
                // the delay, and -1 for the rest.
                info.subtitleEnabled = json.optBoolean("enabled", true);
                // isNull is true for an absent key or a JSON null; optString alone would return a
                // string in place of null.
                info.subtitlePath = json.isNull("path") ? null : json.optString("path");
                info.subtitleDelay = json.optInt("delay");
                info.subtitleTrack = json.optInt("track", -1);
                info.subtitleTextSize = json.optInt("size", -1);
                info.subtitlePosition = (float) json.optDouble("position", -1);
                info.audioTrack = json.optInt("audio", -1);
                info.decoderMode = json.optInt("decoder", -1);
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Opens the "recent_media" database at version 1 and creates the table on first open.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private OpenHelper(Context context) {
            super(context, "recent_media", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // time: last played (ms); position and duration in ms; hidden: 1 while the file is
            // inside the vault; extra: ExInfo as JSON
            db.execSQL("CREATE TABLE IF NOT EXISTS Recent (path TEXT PRIMARY KEY, source INTEGER, "
                    + "time INTEGER, position INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, "
                    + "mode INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, extra TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
