/*
 * One-shot migration reader. load() reads all of bookmarks.dat from the app's files folder as
 * UTF-8, parses it as a JSON array and turns each object into a Bookmark. It then deletes the file
 * whether or not parsing worked. Callers get either every entry or none.
 */
package defaults.downloader;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes over bookmarks saved by an earlier version in the file bookmarks.dat: a JSON array of
 * {"mUrl", "mTitle"} objects (the DownloadHelper.toJsonString form). The file is deleted once read,
 * so the entries are handed out only once.
 */
public final class LegacyBookmarkLoader {
    private static final String TAG = "LegacyBookmarkLoader";
    private static final String FILE_NAME = "bookmarks.dat";

    private LegacyBookmarkLoader() {
    }

    /**
     * Gives the saved bookmarks, or an empty list when there is no file or it cannot be read.
     */
    public static List<Bookmark> load(Context context) {
        List<Bookmark> bookmarks = new ArrayList<>();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return bookmarks;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; JSON needs no line breaks between tokens,
                // so this does not change the parsed value.
                text.append(line);
            }
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bookmark bookmark = new Bookmark();
                // getString throws when "mUrl" is missing, which sends the whole read to the catch
                // block; a missing "mTitle" becomes "" through optString.
                bookmark.setUrl(object.getString("mUrl"));
                bookmark.setTitle(object.optString("mTitle"));
                // Array order becomes the position, e.g. the third entry gets 2.
                bookmark.setPosition(i);
                bookmarks.add(bookmark);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read " + file, e);
            // Clearing drops entries parsed before the error, so a bad file gives an empty list,
            // not a partial one.
            bookmarks.clear();
        }
        // Runs after a failed read too, so an unreadable file is discarded rather than tried again
        // on the next call.
        file.delete();
        return bookmarks;
    }
}
