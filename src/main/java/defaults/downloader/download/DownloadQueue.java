/*
 * Keeps an in-memory, process-wide list of detected downloads grouped by the page URL they were
 * found on, and turns raw media URLs into download tasks. The public start methods funnel into
 * dispatchDownload, which filters the URL, reuses a stored record or builds a new task, and passes
 * it to enqueueDownload. That either hands the task to BrowserActivity or adds it to the map
 * through enqueueDownloadInternal. Each insert or clear of a page's list is announced with
 * EventBus events, and each insert also sends a MessengerService link update. Several methods
 * guard against a null map, and only enqueueDownloadInternal and updateDownload are synchronized.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import browser.videodownloader.activity.BrowserActivity;
import browser.videodownloader.five.service.ManualParseService;
import browser.videodownloader.five.service.MessengerService;

import defaults.downloader.StoragePermissionHelper;
import defaults.downloader.content.DownloadRecordStore;
import defaults.filehider.AppUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import vault.videolocker.galleryvault.R;
import vault.videolocker.galleryvault.eventbus.DownloadListClearedEvent;
import vault.videolocker.galleryvault.eventbus.DownloadListChangedEvent;
import vault.videolocker.galleryvault.eventbus.ErrorInfo;

/**
 * Singleton obtained through getInstance; the constructor is private.
 */
public class DownloadQueue {
    private static DownloadQueue instance;

    /**
     * The key is the page URL; each list holds the candidate downloads found on that page, in
     * insertion order until getSortedDownloads sorts it in place.
     */
    private HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = new HashMap<>();

    private DownloadQueue() {
    }

    /**
     * With fromBrowser false the task goes straight into the map; with true it is handed to
     * BrowserActivity.handleDownload, and a context of any other kind drops it silently.
     */
    public void enqueueDownload(Context context, DownloadInfo downloadInfo, boolean fromBrowser) {
        if (!fromBrowser) {
            enqueueDownloadInternal(context, downloadInfo);
        } else if (context instanceof BrowserActivity) {
            ((BrowserActivity)context).handleDownload(downloadInfo);
        }
    }

    /**
     * Adds a task to its page's list unless an entry with the same title is already there, then
     * notifies listeners and, for tasks not marked queued, starts a content-length fetch.
     * updateDownload calls this while already holding the same lock, which Java monitors allow.
     */
    public synchronized void enqueueDownloadInternal(Context context, DownloadInfo downloadInfo) {
        if (downloadsByUrl == null) {
            downloadsByUrl = new HashMap<>();
        }
        // For pages that need manual parsing, the first call starts the parse. After parsing, an
        // existing non-empty list is cleared only when none of its entries has a nonzero quality
        // and the incoming entry has one.
        if (ManualParseService.shouldParseManually(context, downloadInfo.getSourceUrl())) {
            if (!ManualParseService.isParsed(downloadInfo.getSourceUrl())) {
                ManualParseService.startParse(downloadInfo);
            } else if (!hasQualities(downloadInfo.getSourceUrl()) && downloadInfo.getQuality() != 0 && countDownloads(downloadInfo.getSourceUrl()) > 0) {
                removeEntries(downloadInfo.getSourceUrl());
            }
        }
        boolean duplicate = false;
        if (downloadsByUrl.containsKey(downloadInfo.getSourceUrl())) {
            Log.e("downloadzz","aaa");
            ArrayList arrayList = downloadsByUrl.get(downloadInfo.getSourceUrl());
            // Iterates over a snapshot copy, so the scan reads a fixed set of entries.
            Iterator it = (new ArrayList(arrayList)).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Log.e("downloadzz","bb");
                DownloadInfo entry = (DownloadInfo) it.next();
                // Exact title equality marks the task a duplicate; reused records get their
                // download URL as title in dispatchDownload, so for them this compares URLs.
                if (entry.getTitle().equals(downloadInfo.getTitle())) {
                    Log.e("downloadzz","dddd");
                    entry.setTitle(downloadInfo.getTitle());
                    duplicate = true;
                    break;
                } else {
                    Log.e("downloadzz","cccc");
                    if (UrlComparator.getInstance().matches(context, entry.getTitle(), downloadInfo.getTitle())) {
                        Log.e("downloadzz","aaccc");
                        // A similar entry only ends the scan; the download is still added below.
                        break;
                    }
                }
            }
        }
        if (!duplicate) {
            Log.e("downloadzz","eee");
            ArrayList list;
            if (downloadsByUrl.containsKey(downloadInfo.getSourceUrl())) {
                Log.e("downloadzz","ffff");
                list = downloadsByUrl.get(downloadInfo.getSourceUrl());
                // For page URLs containing facebook.com, in any letter case, the list keeps only
                // the newest task.
                if (!TextUtils.isEmpty(downloadInfo.getSourceUrl()) && downloadInfo.getSourceUrl().toLowerCase().contains("facebook.com")) {
                    list.clear();
                }
                list.add(downloadInfo);
            } else {
                list = new ArrayList();
                list.add(downloadInfo);
                downloadsByUrl.put(downloadInfo.getSourceUrl(), list);
            }
            // The count sent is the list size after the insert, e.g. 1 for the first task on a
            // page.
            MessengerService.sendLinkUpdate(downloadInfo.getSourceUrl(), list.size(), true);
            EventBus.getDefault().post(new DownloadListChangedEvent());
            // dispatchDownload marks reused records queued, so those skip the content-length
            // fetch.
            if (!downloadInfo.isQueued()) {
                new ContentLengthFetcher().fetchAsync(context, downloadInfo);
            }
        }
    }

    /**
     * Empties every page's list in one step and posts an ErrorInfo event before the change event;
     * does nothing if the map is null.
     */
    public void clearAll() {
        HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = this.downloadsByUrl;
        if (downloadsByUrl != null) {
            downloadsByUrl.clear();
            EventBus.getDefault().post(new ErrorInfo(0, ""));
            EventBus.getDefault().post(new DownloadListChangedEvent());
        }
    }

    /**
     * Returns 0 for an empty or unknown page URL, because getListFor then gives a fresh empty
     * list.
     */
    public int countDownloads(String sourceUrl) {
        return getListFor(sourceUrl).size();
    }

    /**
     * Puts a changed copy of an entry (one sent through MessengerService) in place of the entry
     * with the same title on its page, or adds it when the page has no such entry.
     */
    public synchronized void updateDownload(Context context, DownloadInfo downloadInfo) {
        // For an unknown page this is a detached empty list, so the loop is skipped and the task
        // is enqueued.
        ArrayList<DownloadInfo> list = getListFor(downloadInfo.getSourceUrl());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(downloadInfo.getTitle())) {
                list.set(i, downloadInfo);
                EventBus.getDefault().post(new DownloadListChangedEvent());
                return;
            }
        }
        enqueueDownloadInternal(context, downloadInfo);
    }

    /**
     * Any nonzero quality counts, negative values included; an unknown page yields false.
     */
    public boolean hasQualities(String sourceUrl) {
        ArrayList listFor = getListFor(sourceUrl);
        int size = listFor.size();
        for (int i = 0; i < size; i++) {
            if (((DownloadInfo) listFor.get(i)).getQuality() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a page whose list was cleared, since clearing keeps the key.
     */
    public boolean containsUrl(String sourceUrl) {
        HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = this.downloadsByUrl;
        return downloadsByUrl != null && downloadsByUrl.containsKey(sourceUrl);
    }

    /**
     * Posts DownloadListClearedEvent when closeDrawers is true, DownloadListChangedEvent otherwise, and nothing if the
     * list is absent or already empty. The key stays mapped to an empty list, so containsUrl still
     * returns true.
     */
    public void clearEntries(String sourceUrl, boolean closeDrawers) {
        if (containsUrl(sourceUrl)) {
            ArrayList arrayList = downloadsByUrl.get(sourceUrl);
            if (arrayList != null && arrayList.size() > 0) {
                arrayList.clear();
                if (closeDrawers) {
                    EventBus.getDefault().post(new DownloadListClearedEvent());
                } else {
                    EventBus.getDefault().post(new DownloadListChangedEvent());
                }
            }
        }
    }

    public void removeEntries(String sourceUrl) {
        clearEntries(sourceUrl, false);
    }

    /**
     * Scans every page's list for an entry whose file name equals the argument exactly. The outer
     * loop stops as soon as a match sets result. An exception while reading one list returns the
     * result so far, which is false at that point, and any other exception also yields false.
     */
    public boolean containsFileName(String fileName) {
        boolean found = false;
        boolean result = false;
        try {
            if (TextUtils.isEmpty(fileName) || downloadsByUrl == null) {
                return false;
            }
            Iterator it = downloadsByUrl.keySet().iterator();
            while (it.hasNext() && !result) {
                try {
                    ArrayList arrayList = downloadsByUrl.get((String) it.next());
                    if (arrayList != null) {
                        int size = arrayList.size();
                        int i = 0;
                        while (true) {
                            if (i >= size) {
                                break;
                            } else if (((DownloadInfo) arrayList.get(i)).getFileName().equals(fileName)) {
                                found = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    result = found;
                    found = result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            return result;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Sorts the stored list itself, not a copy, so later callers for the same page see the new
     * order; lists of 0 or 1 entries are returned unchanged.
     */
    public ArrayList<DownloadInfo> getSortedDownloads(String sourceUrl) {
        ArrayList listFor = getListFor(sourceUrl);
        if (listFor.size() > 1) {
            try {
                Collections.sort(listFor, new Comparator<DownloadInfo>() {
                    @Override
                    public int compare(DownloadInfo first, DownloadInfo second) {
                        // When both qualities are positive they decide the order. Otherwise
                        // file size decides, with the second entry passed first.
                        if (second.getQuality() <= 0 || first.getQuality() <= 0) {
                            // Example: qualities 720 and 0 fall here, so that pair is ordered by
                            // file size alone, called as compareLongs with the second entry's size
                            // first.
                            return AppUtils.compareLongs(second.getFileSize(), first.getFileSize());
                        }
                        // Example: first quality 480 and second 720 give compareInts(720, 480).
                        return AppUtils.compareInts(second.getQuality(), first.getQuality());
                    }
                });
            } catch (Exception e) {
                // If sorting throws, the list is returned in whatever order it reached.
                e.printStackTrace();
            }
        }
        return listFor;
    }

    /**
     * Only a non-empty URL that is already a key returns the stored list. In every other case the
     * returned list is new and not put in the map, so adding to it changes nothing stored.
     */
    private ArrayList<DownloadInfo> getListFor(String sourceUrl) {
        if (downloadsByUrl == null) {
            downloadsByUrl = new HashMap<>();
        }
        if (TextUtils.isEmpty(sourceUrl)) {
            return new ArrayList<>();
        }
        ArrayList<DownloadInfo> arrayList = downloadsByUrl.get(sourceUrl);
        return arrayList == null ? new ArrayList<DownloadInfo>() : arrayList;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public void startDownload(Context context, String url, String sourceUrl, String title) {
        // Accepts images, passes zero quality and video length and an empty thumbnail, and routes
        // through BrowserActivity.
        dispatchDownload(context, url, sourceUrl, title, true, 0, 0, "", true);
    }

    /**
     * allowImages decides whether image extensions are accepted.
     */
    public void startDownloadWithFlag(Context context, String url, String sourceUrl, String title, boolean allowImages) {
        // Uses the same defaults as startDownload, including routing through BrowserActivity.
        dispatchDownload(context, url, sourceUrl, title, allowImages, 0, 0, "", true);
    }


    /**
     * Always enqueues directly rather than through BrowserActivity, and passes quality, video
     * length and thumbnail.
     */
    public void startDownloadWithOptions(Context context, String url, String sourceUrl, String title, int quality, int videoLength, String thumbnail) {
        dispatchDownload(context, url, sourceUrl, title, true, quality, videoLength, thumbnail, false);
    }

    /**
     * Empty or blocked URLs are ignored, and the extension must be at least 3 characters, e.g.
     * "mp4". A stored record for the URL is reused, marked queued and re-enqueued. Otherwise
     * only stream-video extensions, and image extensions when allowImages is true, create new tasks.
     */
    private void dispatchDownload(Context context, String url, String sourceUrl, String title, boolean allowImages, int quality, int videoLength, String thumbnail, boolean fromBrowser) {
        if (!TextUtils.isEmpty(url) && !UrlFilter.getInstance().isBlocked(context, url)) {
            String downloadUrl = url;
            // For URLs containing this host, the query from the last '?' on is cut off, e.g.
            // a/v.mp4?t=1 becomes a/v.mp4, so the extension can be read; URLs for other hosts keep
            // their query.
            if (url.contains("fapteentube.com")) {
                if (url.contains("?")) {
                    downloadUrl = url.substring(0, url.lastIndexOf("?"));
                } else {
                    downloadUrl = url;
                }
            }
            // An extension shorter than 3 characters, such as ts, fails the length check below.
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            // Video, audio, document and archive extensions pass this check too, but without a
            // stored record nothing is started for them below.
            if (!TextUtils.isEmpty(fileExtensionFromUrl) && fileExtensionFromUrl.length() >= 3 && (MediaTypeChecker.getInstance().isVideo(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isStreamVideo(fileExtensionFromUrl) || ((MediaTypeChecker.getInstance().isImage(fileExtensionFromUrl) && allowImages) || MediaTypeChecker.getInstance().isAudio(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isDocument(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isArchive(fileExtensionFromUrl)))) {
                DownloadInfo storedRecord = DownloadRecordStore.getInstance().findByUrl(context, downloadUrl);
                if (storedRecord != null) {
                    storedRecord.setQueued(true);
                    storedRecord.setQuality(quality);
                    // The title becomes the download URL, which is what enqueueDownloadInternal
                    // compares to detect duplicates.
                    storedRecord.setTitle(downloadUrl);
                    storedRecord.setSourceUrl(sourceUrl);
                    enqueueDownload(context, storedRecord, fromBrowser);
                } else if (MediaTypeChecker.getInstance().isStreamVideo(fileExtensionFromUrl)) {
                    // When no MIME type is known for the extension, one is built from it, e.g. an
                    // unknown extension abc gives video/abc.
                    startVideoDownload(context, downloadUrl, sourceUrl, 2, TextUtils.isEmpty(mimeTypeFromExtension) ? "video/" + fileExtensionFromUrl : mimeTypeFromExtension, title, quality, videoLength, thumbnail,fromBrowser);
                } else if (MediaTypeChecker.getInstance().isImage(fileExtensionFromUrl) && allowImages) {
                    startImageDownload(context, downloadUrl, sourceUrl, 3, TextUtils.isEmpty(mimeTypeFromExtension) ? "image/" + fileExtensionFromUrl : mimeTypeFromExtension, title,fromBrowser);
                }
            }
        }
    }

    private void startImageDownload(Context context, String url, String sourceUrl, int fileType, String mimeType, String title,boolean fromBrowser) {
        // Builds the task with a name from generateFileName and enqueues it without setting
        // quality, length or thumbnail.
        enqueueDownload(context,DownloadHelper.createTask(context, url, sourceUrl, fileType, DownloadUtils.generateFileName(context, url, fileType, mimeType, null, title)), fromBrowser);
    }

    private void startVideoDownload(Context context, String url, String sourceUrl, int fileType, String mimeType, String title, int quality, int videoLength, String thumbnail,boolean fromBrowser) {
        // The last argument tells buildUniqueFileName whether a thumbnail was given.
        DownloadInfo task = DownloadHelper.createTask(context, url, sourceUrl, fileType, DownloadUtils.buildUniqueFileName(context, url, fileType, mimeType, null, title, !TextUtils.isEmpty(thumbnail)));
        // Quality is set before enqueueing because enqueueDownloadInternal reads it when deciding
        // whether to clear a manually parsed page.
        task.setQuality(quality);
        task.setVideoLength(videoLength);
        task.setThumbnail(thumbnail);
        enqueueDownload(context,task, fromBrowser);
    }

    public void downloadImage(final Activity activity, String url, String sourceUrl, String title) {
        if(!TextUtils.isEmpty(url)) {
            // A URL already in the record store only shows a toast and starts nothing.
            if (DownloadRecordStore.getInstance().findByUrl(activity, url) != null) {
                Toast.makeText(activity, activity.getString(R.string.lib_have_download), Toast.LENGTH_LONG).show();
                return;
            }
            // The current time in milliseconds is prefixed to the generated name, so names for the
            // same URL and title differ between calls.
            DownloadInfo task = DownloadHelper.createTask(activity, url, sourceUrl, 3, String.valueOf(System.currentTimeMillis()) + DownloadUtils.generateFileName(activity, url, 3, "image/png", null, title));
            // Both callbacks are empty, so only a true result from check continues; a grant that
            // arrives later through the callback does not start the download.
            if (StoragePermissionHelper.check(activity, new StoragePermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(boolean showRationale, boolean permanently, String[] deniedPermissions, String[] permanentlyDenied) {
                }
            })) {
                openInBrowser(activity, task);
            }
        }
    }

    public void openInBrowser(Activity activity, DownloadInfo task) {
        // The filter checks the task's page URL, not its file URL, and only a BrowserActivity can
        // start the download.
        if (!UrlFilter.getInstance().isBlocked(activity, task.getSourceUrl()) && (activity instanceof BrowserActivity)) {
            ((BrowserActivity) activity).beginDownload(task);
        }
    }

    public void beginDownload(final Context context, DownloadInfo task) {
        // Queues the task with DownloadHelper, then shows a long toast in the start color.
        DownloadHelper.addToQueue(context, task);
        Toasty.custom(context, context.getString(R.string.start_downloading), null, context.getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
    }

}
