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

import defaults.downloader.PermissionHelper2;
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
import vault.videolocker.galleryvault.eventbus.PlainEventThree;
import vault.videolocker.galleryvault.eventbus.PlainEventSix;
import vault.videolocker.galleryvault.eventbus.ErrorInfo;

/**
 * Process-wide registry of download candidates, grouped by source page URL; each list holds the
 * entries found for one page.
 */
public class DownloadQueue {
    private static DownloadQueue instance;

    private HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = new HashMap<>();

    private DownloadQueue() {
    }

    /**
     * With fromBrowser set, the entry goes to BrowserActivity instead of the queue; any other
     * context drops it.
     */
    public void enqueueDownload(Context context, DownloadInfo downloadInfo, boolean fromBrowser) {
        if (!fromBrowser) {
            enqueueDownloadInternal(context, downloadInfo);
        } else if (context instanceof BrowserActivity) {
            ((BrowserActivity)context).handleDownload(downloadInfo);
        }
    }

    public synchronized void enqueueDownloadInternal(Context context, DownloadInfo downloadInfo) {
        if (downloadsByUrl == null) {
            downloadsByUrl = new HashMap<>();
        }
        // For pages that need manual parsing, the first call starts the parse. After parsing, an
        // existing non-empty list is cleared only when none of its entries has a nonzero retry
        // count and the incoming entry has one.
        if (ManualParseService.shouldParseManually(context, downloadInfo.getSourceUrl())) {
            if (!ManualParseService.isParsed(downloadInfo.getSourceUrl())) {
                ManualParseService.startParse(downloadInfo);
            } else if (!hasStartedDownloads(downloadInfo.getSourceUrl()) && downloadInfo.getRetryCount() != 0 && countDownloads(downloadInfo.getSourceUrl()) > 0) {
                removeEntries(downloadInfo.getSourceUrl());
            }
        }
        boolean z = false;
        if (downloadsByUrl.containsKey(downloadInfo.getSourceUrl())) {
            Log.e("downloadzz","aaa");
            ArrayList arrayList = downloadsByUrl.get(downloadInfo.getSourceUrl());
            // Scans a copy, so the scan never sees changes made to the stored list meanwhile.
            Iterator it = (new ArrayList(arrayList)).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Log.e("downloadzz","bb");
                DownloadInfo bcs2 = (DownloadInfo) it.next();
                // An equal title counts as a duplicate: nothing is added, sent or posted.
                if (bcs2.getTitle().equals(downloadInfo.getTitle())) {
                    Log.e("downloadzz","dddd");
                    bcs2.setTitle(downloadInfo.getTitle());
                    z = true;
                    break;
                } else {
                    Log.e("downloadzz","cccc");
                    if (UrlComparator.getInstance().matches(context, bcs2.getTitle(), downloadInfo.getTitle())) {
                        Log.e("downloadzz","aaccc");
                        // A similar entry only ends the scan; the download is still added below.
                        break;
                    }
                }
            }
        }
        if (!z) {
            Log.e("downloadzz","eee");
            ArrayList arrayList2;
            if (downloadsByUrl.containsKey(downloadInfo.getSourceUrl())) {
                Log.e("downloadzz","ffff");
                arrayList2 = downloadsByUrl.get(downloadInfo.getSourceUrl());
                // For facebook.com sources the list keeps only the newest entry.
                if (!TextUtils.isEmpty(downloadInfo.getSourceUrl()) && downloadInfo.getSourceUrl().toLowerCase().contains("facebook.com")) {
                    arrayList2.clear();
                }
                arrayList2.add(downloadInfo);
            } else {
                arrayList2 = new ArrayList();
                arrayList2.add(downloadInfo);
                downloadsByUrl.put(downloadInfo.getSourceUrl(), arrayList2);
            }
            // Sends the list size after the add, e.g. 1 for a URL seen for the first time.
            MessengerService.sendLinkUpdate(downloadInfo.getSourceUrl(), arrayList2.size(), true);
            EventBus.getDefault().post(new PlainEventSix());
            // dispatchDownload marks reused records cancelled, so those skip the content-length
            // fetch.
            if (!downloadInfo.isCancelled()) {
                new ContentLengthFetcher().fetchAsync(context, downloadInfo);
            }
        }
    }

    public synchronized void addDownload(Context context, DownloadInfo downloadInfo) {
        throw new UnsupportedOperationException("Method not decompiled: p000.bbt.mo11675a(android.content.Context, bcs):void");
    }

    public void clearAll() {
        HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = this.downloadsByUrl;
        if (downloadsByUrl != null) {
            downloadsByUrl.clear();
            EventBus.getDefault().post(new ErrorInfo(0, ""));
            EventBus.getDefault().post(new PlainEventSix());
        }
    }

    public int countDownloads(String str) {
        return getListFor(str).size();
    }

    /**
     * Puts a changed copy of an entry (one sent through MessengerService) in place of the entry
     * with the same title on its page, or adds it when the page has no such entry.
     */
    public synchronized void updateDownload(Context context, DownloadInfo downloadInfo) {
        ArrayList<DownloadInfo> list = getListFor(downloadInfo.getSourceUrl());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(downloadInfo.getTitle())) {
                list.set(i, downloadInfo);
                EventBus.getDefault().post(new PlainEventSix());
                return;
            }
        }
        enqueueDownloadInternal(context, downloadInfo);
    }

    public boolean hasStartedDownloads(String str) {
        ArrayList listFor = getListFor(str);
        int size = listFor.size();
        for (int i = 0; i < size; i++) {
            if (((DownloadInfo) listFor.get(i)).getRetryCount() != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUrl(String str) {
        HashMap<String, ArrayList<DownloadInfo>> downloadsByUrl = this.downloadsByUrl;
        return downloadsByUrl != null && downloadsByUrl.containsKey(str);
    }

    /**
     * Posts PlainEventThree when z is true, PlainEventSix otherwise, and nothing if the list is
     * absent or already empty. The key stays mapped to an empty list, so containsUrl still returns
     * true.
     */
    public void clearEntries(String str, boolean z) {
        if (containsUrl(str)) {
            ArrayList arrayList = downloadsByUrl.get(str);
            if (arrayList != null && arrayList.size() > 0) {
                arrayList.clear();
                if (z) {
                    EventBus.getDefault().post(new PlainEventThree());
                } else {
                    EventBus.getDefault().post(new PlainEventSix());
                }
            }
        }
    }

    public void removeEntries(String str) {
        clearEntries(str, false);
    }

    /**
     * Matches file names exactly and stops at the first hit. An empty path or no map gives false,
     * and an exception mid-scan returns the result so far.
     */
    public boolean containsFilePath(String str) {
        boolean z = false;
        boolean z2 = false;
        try {
            if (TextUtils.isEmpty(str) || downloadsByUrl == null) {
                return false;
            }
            Iterator it = downloadsByUrl.keySet().iterator();
            while (it.hasNext() && !z2) {
                try {
                    ArrayList arrayList = downloadsByUrl.get((String) it.next());
                    if (arrayList != null) {
                        int size = arrayList.size();
                        int i = 0;
                        while (true) {
                            if (i >= size) {
                                break;
                            } else if (((DownloadInfo) arrayList.get(i)).getFileName().equals(str)) {
                                z = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                    }
                    z2 = z;
                    z = z2;
                } catch (Exception e) {
                    e.printStackTrace();
                    return z2;
                }
            }
            return z2;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Sorts the stored list in place, so every holder of it sees the new order. An exception
     * during the sort is logged and the list is returned unsorted.
     */
    public ArrayList<DownloadInfo> getSortedDownloads(String str) {
        ArrayList listFor = getListFor(str);
        if (listFor.size() > 1) {
            try {
                Collections.sort(listFor, new Comparator<DownloadInfo>() {
                    @Override
                    public int compare(DownloadInfo bcs, DownloadInfo bcs2) {
                        // When both retry counts are positive they decide the order. Otherwise
                        // file size decides, with the second entry passed first.
                        if (bcs2.getRetryCount() <= 0 || bcs.getRetryCount() <= 0) {
                            return AppUtils.compareLongs(bcs2.getFileSize(), bcs.getFileSize());
                        }
                        return AppUtils.compareInts(bcs2.getRetryCount(), bcs.getRetryCount());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listFor;
    }

    /**
     * Recreates the map if it is null. For an empty or unknown URL it returns a fresh list that is
     * not stored, so adding to it changes nothing.
     */
    private ArrayList<DownloadInfo> getListFor(String str) {
        if (downloadsByUrl == null) {
            downloadsByUrl = new HashMap<>();
        }
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        ArrayList<DownloadInfo> arrayList = downloadsByUrl.get(str);
        return arrayList == null ? new ArrayList<DownloadInfo>() : arrayList;
    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public void startDownload(Context context, String str, String str2, String str3) {
        dispatchDownload(context, str, str2, str3, true, 0, 0, "", true);
    }

    /**
     * z decides whether image extensions are accepted.
     */
    public void startDownloadWithFlag(Context context, String str, String str2, String str3, boolean z) {
        dispatchDownload(context, str, str2, str3, z, 0, 0, "", true);
    }


    /**
     * Always enqueues directly rather than through BrowserActivity, and passes retry count, video
     * length and thumbnail.
     */
    public void startDownloadWithOptions(Context context, String str, String str2, String str3, int i, int i2, String str4) {
        dispatchDownload(context, str, str2, str3, true, i, i2, str4, false);
    }

    /**
     * Empty or blocked URLs are ignored, and the extension must be at least 3 characters, e.g.
     * "mp4". A stored record for the URL is reused, marked cancelled and re-enqueued. Otherwise
     * only stream-video extensions, and image extensions when z is true, create new tasks.
     */
    private void dispatchDownload(Context context, String str, String str2, String str3, boolean z, int i, int i2, String str4, boolean z2) {
        if (!TextUtils.isEmpty(str) && !UrlFilter.getInstance().isBlocked(context, str)) {
            String str5 = str;
            if (str.contains("fapteentube.com")) {
                if (str.contains("?")) {
                    str5 = str.substring(0, str.lastIndexOf("?"));
                } else {
                    str5 = str;
                }
            }
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str5);
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            if (!TextUtils.isEmpty(fileExtensionFromUrl) && fileExtensionFromUrl.length() >= 3 && (MediaTypeChecker.getInstance().isVideo(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isStreamVideo(fileExtensionFromUrl) || ((MediaTypeChecker.getInstance().isImage(fileExtensionFromUrl) && z) || MediaTypeChecker.getInstance().isAudio(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isDocument(fileExtensionFromUrl) || MediaTypeChecker.getInstance().isArchive(fileExtensionFromUrl)))) {
                DownloadInfo findByUrl = DownloadRecordStore.getInstance().findByUrl(context, str5);
                if (findByUrl != null) {
                    findByUrl.setCancelled(true);
                    findByUrl.setRetryCount(i);
                    findByUrl.setTitle(str5);
                    findByUrl.setSourceUrl(str2);
                    enqueueDownload(context, findByUrl, z2);
                } else if (MediaTypeChecker.getInstance().isStreamVideo(fileExtensionFromUrl)) {
                    // Falls back to "video/" plus the extension when Android has no MIME type for
                    // it.
                    startVideoDownload(context, str5, str2, 2, TextUtils.isEmpty(mimeTypeFromExtension) ? "video/" + fileExtensionFromUrl : mimeTypeFromExtension, str3, i, i2, str4,z2);
                } else if (MediaTypeChecker.getInstance().isImage(fileExtensionFromUrl) && z) {
                    startImageDownload(context, str5, str2, 3, TextUtils.isEmpty(mimeTypeFromExtension) ? "image/" + fileExtensionFromUrl : mimeTypeFromExtension, str3,z2);
                }
            }
        }
    }

    private void startImageDownload(Context context, String str, String str2, int i, String str3, String str4,boolean fromBrowser) {
        enqueueDownload(context,DownloadHelper.createTask(context, str, str2, i, DownloadUtils.generateFileName(context, str, i, str3, null, str4)), fromBrowser);
    }

    private void startVideoDownload(Context context, String str, String str2, int i, String str3, String str4, int i2, int i3, String str5,boolean fromBrowser) {
        // Passes true when a thumbnail string is present.
        DownloadInfo createTask = DownloadHelper.createTask(context, str, str2, i, DownloadUtils.buildUniqueFileName(context, str, i, str3, null, str4, !TextUtils.isEmpty(str5)));
        createTask.setRetryCount(i2);
        createTask.setVideoLength(i3);
        createTask.setThumbnail(str5);
        enqueueDownload(context,createTask, fromBrowser);
    }

    public void downloadImage(final Activity activity, String str, String str2, String str3) {
        if(!TextUtils.isEmpty(str)) {
            // An existing record stops a second download of the same image.
            if (DownloadRecordStore.getInstance().findByUrl(activity, str) != null) {
                Toast.makeText(activity, activity.getString(R.string.lib_have_download), Toast.LENGTH_LONG).show();
                return;
            }
            // The timestamp prefix keeps names distinct when the same image is saved again.
            DownloadInfo task = DownloadHelper.createTask(activity, str, str2, 3, String.valueOf(System.currentTimeMillis()) + DownloadUtils.generateFileName(activity, str, 3, "image/png", null, str3));
            // Both callbacks are empty; the task is shown only when check returns true straight
            // away.
            if (PermissionHelper2.check(activity, new PermissionHelper2.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(boolean z, boolean z2, String[] strArr, String[] strArr2) {
                }
            })) {
                openInBrowser(activity, task);
            }
        }
    }

    public void openInBrowser(Activity activity, DownloadInfo task) {
        // Nothing is shown for a blocked source or a non-BrowserActivity.
        if (!UrlFilter.getInstance().isBlocked(activity, task.getSourceUrl()) && (activity instanceof BrowserActivity)) {
            ((BrowserActivity) activity).showDownloadInfo(task);
        }
    }

    public void beginDownload(final Context context, DownloadInfo task) {
        DownloadHelper.addToQueue(context, task);
        Toasty.custom(context, context.getString(R.string.start_downloading), null, context.getResources().getColor(R.color.toast_start), Toast.LENGTH_LONG, false, true).show();
    }

}
