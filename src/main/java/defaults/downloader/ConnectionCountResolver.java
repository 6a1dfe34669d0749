/*
 * Chooses how many connections the FileDownloader library opens for one download. Small files get
 * one; larger files get a network-based maximum, doubled when the URL is registered in the
 * speed-up content provider. If the query fails, the error is reported and the count is returned
 * without doubling.
 */
package defaults.downloader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import browser.videodownloader.provider.SpeedUpProvider;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class ConnectionCountResolver implements FileDownloadHelper.ConnectionCountAdapter {

    private Context context;

    public ConnectionCountResolver(Context context) {
        this.context = context;
    }

    @Override
    public int determineConnectionCount(int downloadId, String url, String path, long fileSize) {

        // Anything under 1 MiB (1,048,576 bytes) gets one connection, e.g. 500,000 bytes gives 1;
        // a negative size also lands here.
        if(fileSize < 1024*1024){
            return 1;
        }
        int count = NetworkUtils2.getMaxConnections(context);

        Cursor cursor = null;
        try {
            Uri uri = SpeedUpProvider.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, new String[] {"url"}, "url = ?", new String[] {url}, null, null);
            // URLs registered for speed-up get twice the connections
            if (null != cursor && cursor.getCount() > 0) {
                // E.g. a network maximum of 3 becomes 6.
                count *= 2;
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(context, e);
        } finally {
            // The cursor is closed in finally, on both the success and failure paths.
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }
}
