/*
 * Builds a request URL from a stored server address and the video name, runs it asynchronously
 * with OkHttp, and streams a successful body into a .srt file. Only one call is live at a time:
 * download cancels the previous one, and deliver drops any answer whose call no longer matches the
 * field. Results reach the listener on the activity's UI thread; release clears the listener so
 * nothing is delivered after it.
 */
package vault.videolocker.galleryvault.subtitle;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.bridania.inplayer.widget.PlaybackControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import vault.videolocker.galleryvault.R;

/**
 * Fetches a subtitle for a video from the subtitle server: GET {server}/subtitles?name=NAME
 * answers the .srt file for that video name, or 404. The server's address is the default
 * preference "subtitleServer" (R.string.subtitle_server_url when unset). The file is saved beside
 * the video (or in the shared Subtitle folder) under the video's name.
 */
public class SubtitleDownloader {

    public interface DownloadListener {
        void onStart();

        void onDownloaded(String subPath, String videoPath);

        void onFailed();
    }

    private final Activity activity;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The live request, compared by identity in deliver to discard stale answers; it is nulled
     * once an answer is delivered or the call is cancelled.
     */
    private Call call;
    private DownloadListener listener;

    public SubtitleDownloader(Activity activity) {
        this.activity = activity;
    }

    public void download(String name, final String videoPath, String displayName, DownloadListener l, PlaybackControl player) {
        cancel();
        listener = l;
        String server = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("subtitleServer", activity.getString(R.string.subtitle_server_url));
        HttpUrl base = HttpUrl.parse(server);
        final String subtitlePath = SubtitleCursor.buildSubtitlePath(videoPath, displayName);
        // Any missing piece fails at once, on the calling thread and before onStart, so the
        // listener can see onFailed without onStart.
        if (base == null || name == null || subtitlePath == null) {
            l.onFailed();
            return;
        }
        l.onStart();
        // For a base ending in /api and the name clip, the URL ends in /api/subtitles?name=clip,
        // with the name percent-encoded.
        HttpUrl url = base.newBuilder().addPathSegment("subtitles").addQueryParameter("name", name).build();
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A network failure is delivered as a null path, which the listener sees as
                // onFailed.
                deliver(c, null, videoPath);
            }

            @Override
            public void onResponse(Call c, Response response) {
                String saved = null;
                try {
                    // Any non-2xx answer, such as the 404 for an unknown name, leaves saved null.
                    if (response.isSuccessful() && response.body() != null) {
                        // An existing file with this name is overwritten.
                        File file = new File(subtitlePath + ".srt");
                        File dir = file.getParentFile();
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        saved = file.getAbsolutePath();
                    }
                } catch (IOException e) {
                    // A read or write error turns into onFailed.
                    saved = null;
                } finally {
                    // Closed in every case, which frees the connection even when the body was
                    // never read.
                    response.close();
                }
                deliver(c, saved, videoPath);
            }
        });
    }

    /**
     * Hands the result to the listener on the main thread, unless the call was cancelled or
     * replaced meanwhile.
     */
    private void deliver(final Call c, final String path, final String videoPath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (c != call || c.isCanceled() || listener == null) {
                    return;
                }
                // Clearing the field marks the download finished, so a later cancel has nothing to
                // cancel.
                call = null;
                if (path == null) {
                    listener.onFailed();
                } else {
                    listener.onDownloaded(path, videoPath);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            // A late answer from this call is dropped in deliver, since the field no longer points
            // to it.
            call.cancel();
            call = null;
        }
    }

    public void release() {
        cancel();
        listener = null;
    }
}
