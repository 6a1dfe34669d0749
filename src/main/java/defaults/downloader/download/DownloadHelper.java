/*
 * Static helpers that sit around the download pipeline: they build a DownloadInfo, store it and
 * hand it to DownloadScheduler, open preview screens, and tear a download down again through
 * FileDownloader, DownloadTaskManager, the notifier and SpeedUpProvider. A download's title and
 * absolute path are the shared key: FileDownloadUtils.generateId, the status lookup and the
 * SpeedUpProvider row all use that same pair or the title alone. Other helpers format durations
 * and size ranges, cache display metrics, check which packages are installed, and pick a browser
 * package that is saved in UserPrefs. Cached static state (preferences, screen metrics, the
 * competitor check) lasts for the life of the process.
 */
package defaults.downloader.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import browser.videodownloader.activity.MainActivity;
import browser.videodownloader.five.activity.ImagePreActivity;
import browser.videodownloader.five.activity.VideoPreActivity;
import browser.videodownloader.five.service.MessengerService;
import browser.videodownloader.provider.SpeedUpProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import defaults.downloader.BrowserLogEvent;
import defaults.downloader.Bookmark;
import defaults.downloader.ErrorReporter;
import defaults.downloader.DownloadFileHelper;
import defaults.downloader.AnalyticsLogger;
import defaults.downloader.RemoteConfig;
import defaults.downloader.StoragePermissionHelper;
import defaults.downloader.NetworkUtils2;
import defaults.downloader.CharDecoder;
import defaults.downloader.content.DownloadRecordStore;
import defaults.filehider.StorageHelper;
import defaults.filehider.UserPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import vault.videolocker.galleryvault.eventbus.LengthHolder;

public class DownloadHelper {

    /**
     * Filled lazily by loadDisplayMetrics; a value of 0 means the metrics have not been read yet.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static SharedPreferences preferences;

    /**
     * Lazily opens the "video_downloader" private preferences file and keeps it; every later call
     * returns the same instance whatever context it is given.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("video_downloader", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Builds a task record in the storage directory from StorageHelper, using tag as the file
     * name; the status is 2 when that file already exists on disk and 1 otherwise. Nothing is
     * stored or scheduled here.
     */
    public static DownloadInfo createTask(Context context, String title, String sourceUrl, int fileType, String tag) {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(title);
        info.setSourceUrl(sourceUrl);
        info.setFileName(tag);
        info.setFileDir(StorageHelper.getStoragePath(context));
        info.setFileType(fileType);
        info.setTimestamp(System.currentTimeMillis());
        if (info.getFile(context).exists()) {
            info.setStatus(2);
        } else {
            info.setStatus(1);
        }
        return info;
    }

    /**
     * Inserts the record first so that the database id is set on info before the scheduler sees
     * it, then bumps the service's pending counter and logs analytics.
     */
    public static void addToQueue(final Context context, final DownloadInfo info) {
        long id = DownloadRecordStore.getInstance().insertRecord(context, info);
        info.setDownloadId(id);
        DownloadScheduler.getInstance().schedule(context, info, true);
        MessengerService.pendingCount++;

        // File type codes are grouped only for logging: 1 and 2 as video, 4 as audio, 0 and 3 as
        // image, anything else as other.
        if (info.getFileType() == 1 || info.getFileType() == 2) {
            BrowserLogEvent.downloaderLogEvent(context, "goto download queue video",
                    CharDecoder.decodeHost(info.getSourceUrl()));
            // Size is reported as a bucket, not a byte count; see formatSizeRange.
            BrowserLogEvent.downloaderLogEvent(context, "download file size",
                    formatSizeRange(context, info.getFileSize()));
            BrowserLogEvent.downloaderLogEvent(context, "download file resolution", info.getQuality() + " p");
            AnalyticsLogger.logEventWithParams(context, "goto into download queue",
                    CharDecoder.decodeHost(info.getSourceUrl()), info.getSourceUrl());
        } else if (info.getFileType() == 4) {
            BrowserLogEvent.downloaderLogEvent(context, "goto download queue audio",
                    CharDecoder.decodeHost(info.getSourceUrl()));
        } else if (info.getFileType() == 0 || info.getFileType() == 3) {
            BrowserLogEvent.downloaderLogEvent(context, "goto download queue image",
                    CharDecoder.decodeHost(info.getSourceUrl()));
        } else {
            BrowserLogEvent.downloaderLogEvent(context, "goto download queue other",
                    CharDecoder.decodeHost(info.getSourceUrl()));
        }

        // isSpeedUp is set by saveDownloadRecord.
        if (info.isSpeedUp()) {
            BrowserLogEvent.downloaderLogEvent(context, "fast download file size",
                    formatSizeRange(context, info.getFileSize()));
        }
    }

    /**
     * Only image, video or audio paths, as judged by MediaTypeChecker, are broadcast to the media
     * scanner; failures to broadcast are printed and swallowed.
     */
    public static void scanMediaFile(final Context context, String filePath) {
        if (MediaTypeChecker.getInstance().isImageFile(filePath)
                || MediaTypeChecker.getInstance().isVideoFile(filePath)
                || MediaTypeChecker.getInstance().isAudioFile(filePath)) {
            try {
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(new File(filePath)));
                context.sendBroadcast(scanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a deleted media file out of the MediaStore index; paths that are not image, video or
     * audio are ignored.
     */
    public static void removeMediaFile(Context context, String filePath) {
        if (!MediaTypeChecker.getInstance().isImageFile(filePath)
                && !MediaTypeChecker.getInstance().isVideoFile(filePath)
                && !MediaTypeChecker.getInstance().isAudioFile(filePath)) {
            return;
        }

        // Up to API 19 the row is deleted from the files table by its _data path. Later versions
        // rescan the path instead.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = MediaStore.Files.getContentUri("external");
                String selection = "_data=?";
                String[] selectionArgs = new String[]{filePath};
                resolver.delete(uri, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
                RemoteConfig.getInstance().logException(e);
            }
        } else {
            scanMediaFile(context, filePath);
        }
    }

    public static void logDownloadSuccess(Context context, String sourceUrl) {
        BrowserLogEvent.downloaderLogEvent(context, "download event", "download success");
        String hostName = "";
        AnalyticsLogger.logEventWithParams(context, "download event", "download success", hostName);
    }

    public static void logDownloadFailure(Context context, String sourceUrl) {
        BrowserLogEvent.downloaderLogEvent(context, "download event", "download fail");
        String hostName = "";
        AnalyticsLogger.logEventWithParams(context, "download event", "download failed", hostName);
    }

    public static void startDownload(final Activity activity, final DownloadInfo info) {
        startDownloadChecked(activity, info, null);
    }

    /**
     * onStartDownload runs only when the storage-permission check returns true at once; otherwise
     * this method does nothing further.
     */
    public static void startDownloadChecked(final Activity activity, final DownloadInfo info, final List<DownloadInfo> allInfo) {
        if (StoragePermissionHelper.checkStoragePermission(activity, new StoragePermissionHelper.PermissionCallback() {
        })) {

            onStartDownload(activity, info, allInfo);
        }
    }

    /**
     * The record travels to the preview activity as the "record" extra, so DownloadInfo must be
     * writable into an Intent.
     */
    public static void onStartDownload(final Context context, final DownloadInfo info, final List<DownloadInfo> allInfo) {
        // Images open in the image preview, every other type in the video preview.
        Intent intent = new Intent(context, info.getFileType() == 3 ? ImagePreActivity.class : VideoPreActivity.class);
        intent.putExtra("record", info);
        context.startActivity(intent);
    }

    /**
     * Order matters: the files are removed and the task leaves DownloadTaskManager first (inside
     * deleteDownloadFiles), so the later releaseWakeLock sees this task already gone and can drop
     * the lock if nothing else is active.
     */
    public static void finishDownload(final Context context, final DownloadInfo info) {
        deleteDownloadFiles(context, info.getTitle(), info.getAbsolutePath(context));
        // Posts the download id on the EventBus so that listeners can drop the item.
        LengthHolder event = new LengthHolder(info.getDownloadId());
        EventBus.getDefault().post(event);
        DownloadRecordStore.getInstance().deleteRecord(context, info.getDownloadId());
        DownloadTaskManager.getInstance().releaseWakeLock();
    }

    /**
     * The url parameter receives the record's title, which is the same key used by generateId and
     * by the SpeedUpProvider row written in saveDownloadRecord.
     */
    private static void deleteDownloadFiles(Context context, String url, String filePath) {
        File targetFile = new File(filePath);
        // A finished file is deleted and unindexed; when it is missing, the transfer may still be
        // running, so it is paused by its id and its partial temp file is removed.
        if (targetFile.exists()) {
            targetFile.delete();
            removeMediaFile(context, targetFile.getAbsolutePath());
        } else {
            FileDownloader.getImpl().pause(FileDownloadUtils.generateId(url, filePath));
            File tempFile = new File(FileDownloadUtils.getTempPath(filePath));
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        // Clears FileDownloader's stored state for this id and path in both cases, so a new
        // download to the same path starts fresh.
        FileDownloader.getImpl().clear(FileDownloadUtils.generateId(url, filePath), filePath);

        // DownloadTaskManager keys tasks by absolute path, so the path is normalised here to
        // match.
        DownloadTaskManager.getInstance().removeTask(context, targetFile.getAbsolutePath());
        DownloadNotifier.getInstance().cancel(context, FileDownloadUtils.generateId(url, filePath));
        DownloadFileHelper.clearError(context, filePath);
        SpeedTracker.removeSample(filePath);
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = SpeedUpProvider.CONTENT_URI;
            String where = "url = ?";
            String[] selectionArgs = new String[]{url};
            resolver.delete(contentUri, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logException(context, e);
        }
    }


    /**
     * Reads METADATA_KEY_DURATION (9) in milliseconds. It returns 0 when the value is empty or any
     * step throws; the class lock keeps one retriever at a time, and release runs in finally even
     * after the early return.
     */
    public static long getVideoDuration(String filePath) {
        synchronized (DownloadHelper.class) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String text = retriever.extractMetadata(9);
                if (!TextUtils.isEmpty(text)) {
                    return Long.parseLong(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0L;
    }

    /**
     * Durations of 0 or less, or of a full day or more, show as "00:00". Example: 3725000 ms gives
     * 3725 s, that is 1 h 2 min 5 s, so "01:02:05"; 65000 ms has no hours and gives "01:05".
     */
    public static String formatDuration(long duration) {
        if (duration <= 0 || duration >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }

        long totalSeconds = duration / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Brings an existing MainActivity forward instead of stacking a new one, then sends the URL to
     * MessengerService 800 ms later.
     */
    public static void openMainActivity(final Context context, final String sourceUrl) {
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(openIntent);

        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one; that exception is logged and the URL is not sent.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessengerService.sendUrl(sourceUrl);
                }
            }, 800);
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the display metrics only while the cached width is still 0, so the first call's
     * context decides the stored values.
     */
    public static int getScreenWidth(Context activity) {
        if (screenWidth == 0) {
            loadDisplayMetrics(activity);
        }
        return screenWidth;
    }

    private static void loadDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    /**
     * Empty names are never looked up. GET_UNINSTALLED_PACKAGES also matches packages removed but
     * with data kept, and a NameNotFoundException is the only thrown case that means "not
     * installed".
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "vault.videolocker.galleryvault.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Serialises each bookmark as {"mUrl":…, "mTitle":…} in list order. A null or empty list, or
     * any JSON failure, yields "".
     */
    public static String toJsonString(List<Bookmark> bookmarkList) {
        if (bookmarkList == null || bookmarkList.size() == 0) {
            return "";
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < bookmarkList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mUrl", bookmarkList.get(i).getUrl());
                jsonObject.put("mTitle", bookmarkList.get(i).getTitle());
                jsonArray.put(jsonObject);
            }
            // Removes the literal text sequences %22, %7B and %7D wherever they occur in the
            // serialised JSON, including inside URLs.
            return jsonArray.toString().replace("%22", "").replace("%7B", "").replace("%7D", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the bare language code, except that Chinese and Mexican Spanish get the country
     * added: zh with TW gives "zh_TW", es with MX gives "es_MX", and es with ES stays "es". Any
     * exception falls back to "en".
     */
    public static String getLanguageCode(Context context) {
        try {
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (language.equals("zh") || (language.equals("es") && context.getResources().getConfiguration().locale.getCountry().equals("MX"))) {
                language = language + "_" + context.getResources().getConfiguration().locale.getCountry();
            }
            return language;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    /**
     * Counts how many packages from the fixed list are installed; each array entry is checked on
     * its own.
     */
    public static int countInstalledFitnessApps(Context context) {
        System.currentTimeMillis();

        String[] apps = {
                "man.fit.workout.routine.muscle.training",
                "com.eyefilter.night",
                "abs.workout.fitness.tabata.hiit.stomach",
                "com.health.drinkwater.reminder",
                "hifit.workout.butt.fitness.weightloss",
                "bluelight.filter.sleep.warmlight.eyes.battery",
                "com.one.line.drawing.linking.puzzle",
                "cats.word.connect.chef.puzzle.game",
                "step.tracker.stepcounter.walking",
                "com.qrcode.barcode.reader.scanner.free",
                "com.color.phone.flash.caller.screen",
                "com.deepsleep.sleep.soft.music.sounds",
                "com.alarmclock.digital.timer",
                "com.water.drink.hydro.alarm.timer",
                "com.screen.dimmer.nightfilter.nightmode",
                "fitness.abs.butt.gymworkout.loseweight.exercises",
                "com.perfectselfiecorp.selfiemakeover",
                "faceapp.facereading.horoscope.zodica.signs.astrology",
                "absworkout.gymworkout.butt.fitness.exercises.loseweight",
                "com.voyagephotolab.picframe",
                "com.hd.videoplayer.media",
                "com.ufotosoft.justshot",
                "sweetsnap.lite.snapchat",
                "sweet.selfie.lite",
                "best.sweet.selfie",
                "com.cam001.selfie361",
                "sweet.selfie.classic",
                "com.runningmate.workout.fitradio",
                "com.sleepmate.calm.meditation",
                "man.healthy.fitness.abs.muscle.workout",
                "com.bellyfat.absworkout.fitness.flat",
                "female.butt.workout.fitness.forme",
                "abs.workout.women.fitness.tabata",
                "com.fat.burning.fitness.workout",
                "com.dailyexercises.fullbody.workout",
                "sweet.selfie.lite",
        };

        int installed = 0;
        for (int i = 0; i < apps.length; i++) {
            if (isPackageInstalled(context, apps[i])) {
                installed++;
            }
        }

        return installed;
    }

    /**
     * Buckets a byte count for logging. Below 100 MB it uses 20 MB steps: 45 MB (47185920 bytes)
     * divides to 2, giving "40MB to 60MB". From 100 MB it uses 100 MB steps formatted by the
     * platform: 250 MB gives a 200 MB to 300 MB range.
     */
    public static String formatSizeRange(Context context, long fileSize) {
        if (fileSize < 100 * 1024 * 1024) {
            long start = ((fileSize / (20 * 1024 * 1024))) * 20;
            long end = start + 20;
            return start + "MB to " + end + "MB";
        }

        long startUnit = (fileSize / (100 * 1024 * 1024));
        long start = startUnit * 100 * 1024 * 1024;
        long end = start + 100 * 1024 * 1024;
        return android.text.format.Formatter.formatFileSize(context, start) + " to "
                + android.text.format.Formatter.formatFileSize(context, end);
    }

    /**
     * Tri-state cache for hasOtherDownloaderInstalled: 0 not checked yet, 1 found, -1 checked and
     * none found.
     */
    private static int downloaderAppFound;

    /**
     * With debug enabled and the ignore flag set, it returns false without touching the cache.
     * Otherwise the check runs once per process: first the remote list from NetworkUtils2, then
     * the built-in list, stopping at the first installed package.
     */
    public static boolean hasOtherDownloaderInstalled(Context context) {
        if (UserPrefs.getInstance(context).getEnableDebug()) {
            if (UserPrefs.getInstance(context).getIgnoreCompetitor()) {
                return false;
            }
        }
        if (downloaderAppFound == 0) {
            try {
                JSONArray array = new JSONArray(NetworkUtils2.getCompetitorList(context));
                for (int i = 0; i < array.length(); i++) {
                    String packageName = array.getString(i);
                    if (!TextUtils.isEmpty(packageName)) {
                        if (isPackageInstalled(context, packageName)) {
                            downloaderAppFound = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().logException(context, e);
            }

            if (downloaderAppFound != 1) {
                String[] apps = {
                        "com.app.downloadmanager",
                        "com.mirmay.privatedownloader",
                        "man.fit.workout.routine.muscle.training",
                        "com.eyefilter.night",
                        "abs.workout.fitness.tabata.hiit.stomach",
                        "hifit.workout.butt.fitness.weightloss",
                        "bluelight.filter.sleep.warmlight.eyes.battery",
                        "com.qrcode.barcode.reader.scanner.free",
                        "com.color.phone.flash.caller.screen",
                        "step.tracker.stepcounter.walking",
                        "com.deepsleep.sleep.soft.music.sounds",
                        "com.water.drink.hydro.alarm.timer",
                        "com.screen.dimmer.nightfilter.nightmode",
                        "com.alarmclock.digital.timer",
                        "faceapp.facereading.horoscope.zodica.signs.astrology",
                        "com.perfectselfiecorp.selfiemakeover",
                        "fitness.abs.butt.gymworkout.loseweight.exercises",
                        "absworkout.gymworkout.butt.fitness.exercises.loseweight",
                        "com.voyagephotolab.picframe",
                        "com.hd.videoplayer.media",
                        "com.ufotosoft.justshot",
                        "sweetsnap.lite.snapchat",
                        "sweet.selfie.lite",
                        "best.sweet.selfie",
                        "com.cam001.selfie361",
                        "com.sleepmate.calm.meditation",
                        "com.runningmate.workout.fitradio",
                        "man.healthy.fitness.abs.muscle.workout",
                        "com.bellyfat.absworkout.fitness.flat",
                        "abs.workout.women.fitness.tabata",
                        "com.fat.burning.fitness.workout",
                        "com.dailyexercises.fullbody.workout",
                        "com.apusapps.browser",
                        "com.apus.web.browser.pro",
                        "com.apusapps.tools.booster",
                        "com.apusapps.tools.locker",
                        "com.guardian.security.pri"
                };
                for (int i = 0; i < apps.length; i++) {
                    if (isPackageInstalled(context, apps[i])) {
                        downloaderAppFound = 1;
                        break;
                    }
                }
            }

            // Marks "none found" so that later calls skip all package lookups.
            if (downloaderAppFound == 0) {
                downloaderAppFound = -1;
            }
        }
        return downloaderAppFound == 1;
    }

    /**
     * Chooses a package name and records it as UserPrefs' requestWith. A saved value that is not
     * this app and is still installed is returned at once, without saving. Otherwise
     * NetworkUtils2's default browser is used; failing that, the remote-config candidates are
     * tried in random order.
     */
    public static String resolveTargetPackage(Context context) {
        String packageName = "vault.videolocker.galleryvault";
        try {
            String requestWith = UserPrefs.getInstance(context).getRequestWith();
            if (!TextUtils.isEmpty(requestWith)) {
                if (!requestWith.equals("vault.videolocker.galleryvault")) {
                    if (isPackageInstalled(context, requestWith)) {
                        return requestWith;
                    }
                }
            }

            boolean uaFound = false;
            packageName = NetworkUtils2.getDefaultBrowserPackage(context);
            if (TextUtils.isEmpty(packageName)) {
                packageName = "vault.videolocker.galleryvault";
            } else {
                uaFound = true;
            }

            if (!uaFound) {
                List<String> browserList = new ArrayList<>();
                browserList.add(RemoteConfig.getConfigValue16(context));
                browserList.add(RemoteConfig.getConfigValue17(context));
                browserList.add(RemoteConfig.getConfigValue18(context));
                browserList.add(RemoteConfig.getConfigValue19(context));
                browserList.add(RemoteConfig.getConfigValue20(context));
                browserList.add(RemoteConfig.getConfigValue21(context));
                browserList.add(RemoteConfig.getConfigValue22(context));
                browserList.add(RemoteConfig.getConfigValue23(context));
                browserList.add(RemoteConfig.getConfigValue24(context));
                Collections.shuffle(browserList);

                for (String pkg : browserList) {
                    if (isPackageInstalled(context, pkg)) {
                        uaFound = true;
                        packageName = pkg;
                        break;
                    }
                }
            }

            if (!uaFound) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.google.com"));
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                List<String> browserList = new ArrayList<>();
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    String targetPackageName = resolveInfo.activityInfo.packageName;
                    if (!TextUtils.isEmpty(targetPackageName)) {
                        if (!targetPackageName.equals("vault.videolocker.galleryvault")) {
                            browserList.add(targetPackageName);
                        }
                    }
                }

                if (browserList.size() > 0) {
                    Collections.shuffle(browserList);
                    String browserPackage = browserList.get(0);
                    UserPrefs.getInstance(context).setRequestWith(browserPackage);
                    UserPrefs.getInstance(context).save(context);
                }
            }

            // Whichever step chose packageName, it is saved as requestWith here; a failed save is
            // ignored and the name is still returned.
            try {
                UserPrefs.getInstance(context).setRequestWith(packageName);
                UserPrefs.getInstance(context).save(context);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Flags the download as sped up and adds a SpeedUpProvider row keyed by the title;
     * deleteDownloadFiles deletes that row by the same key.
     */
    public static void saveDownloadRecord(Context context, DownloadInfo info) {
        info.setSpeedUp(true);
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = SpeedUpProvider.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("url", info.getTitle());
        resolver.insert(contentUri, values);
    }

    /**
     * Reschedules every stored record that FileDownloader does not report as paused (-2),
     * completed (-3), error (-1) or unknown (0), so only tasks left in an active state are
     * restarted. A null context does nothing.
     */
    public static void resumeUnfinishedDownloads(Context context) {
        if (context != null) {
            List<DownloadInfo> history = 
                    DownloadRecordStore.getInstance().getAllRecords(context);
            for (DownloadInfo info : history) {
                byte status = FileDownloader.getImpl().getStatus(info.getTitle(), 
                        info.getAbsolutePath(context));
                if (status != -2) {
                    if (status != -3) {
                        if (status != -1) {
                            if (status != 0) {
                                DownloadScheduler.getInstance()
                                        .schedule(context, info, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null context counts as blocked; otherwise downloading is blocked when another listed app
     * is installed or there is no network connection.
     */
    public static boolean isDownloadBlocked(Context context) {
        if (context == null) {
            return true;
        }
        return hasOtherDownloaderInstalled(context) 
                || !NetworkUtils2.isNetworkConnected(context);
    }
}
