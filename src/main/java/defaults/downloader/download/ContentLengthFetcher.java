/*
 * Finds a download's size by sending a GET request and reading the Content-Length header. It
 * stores the size on the DownloadInfo, saves the record through DownloadRecordStore and posts
 * DownloadListChangedEvent so lists refresh. fetchAsync marks the size as pending (-1) and queues
 * fetchContentLength on a shared pool. Every path ends with a positive size or with 0 for unknown.
 */
package defaults.downloader.download;

import android.content.Context;

import com.orhanobut.logger.Logger;

import defaults.downloader.content.DownloadRecordStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.eventbus.DownloadListChangedEvent;

public class ContentLengthFetcher {

    /**
     * Static, so it is shared by all instances: at most two size fetches run at once and the rest
     * wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * read size and save it to record database
     */
    public void fetchAsync(final Context ctx, final DownloadInfo downloadInfo) {
        // -1 means the size is still being fetched. The negative-size checks in fetchContentLength
        // turn it into 0 when no usable length arrives.
        downloadInfo.setFileSize(-1);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchContentLength(ctx, downloadInfo);
            }
        });
    }


    public void fetchContentLengthAlt(Context ctx, DownloadInfo downloadInfo) {
        throw new UnsupportedOperationException();
    }


    public void fetchContentLength(Context ctx, DownloadInfo downloadInfo) {

        long t = System.currentTimeMillis();
        HttpURLConnection connection = null;

        try {
            // The connection goes to the string returned by downloadInfo.getTitle(), parsed as a
            // URL.
            connection = (HttpURLConnection) new URL(downloadInfo.getTitle()).openConnection();
            try {
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                // Asks for an uncompressed body so the reported length is the file's own byte
                // count, not a compressed size.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns an int and gives -1 when the header is missing or
                    // the value does not fit an int, so such files fall through to size 0.
                    int len = connection.getContentLength();
                    if (len > 0 && downloadInfo != null) {
                        downloadInfo.setFileSize(len);
                        DownloadQueue.getInstance().getSortedDownloads(downloadInfo.getSourceUrl());
                        DownloadRecordStore.getInstance().save(ctx, downloadInfo);
                        EventBus.getDefault().post(new DownloadListChangedEvent());
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }

                // Reached after any response that stored no positive length, for example a non-200
                // code or a missing header. The size settles at 0 and listeners are told.
                if (downloadInfo != null && downloadInfo.getFileSize() < 0) {
                    downloadInfo.setFileSize(0);
                    EventBus.getDefault().post(new DownloadListChangedEvent());
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                connection.disconnect();
                downloadInfo.setFileSize(0);
                EventBus.getDefault().post(new DownloadListChangedEvent());
                Logger.e("read size time = " + (System.currentTimeMillis() - t));
            } catch (Throwable e) {
                downloadInfo.setFileSize(0);
                EventBus.getDefault().post(new DownloadListChangedEvent());
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }

            if (downloadInfo != null && downloadInfo.getFileSize() < 0) {
                downloadInfo.setFileSize(0);
                EventBus.getDefault().post(new DownloadListChangedEvent());
            }
            Logger.e("read size time = " + (System.currentTimeMillis() - t));
        }

        Logger.e("read size time = " + (System.currentTimeMillis() - t));
    }
}
