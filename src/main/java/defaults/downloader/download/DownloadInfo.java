/*
 * Holds the metadata of one download as a Serializable bean with getters and setters. fromJson and
 * toJson carry only seven of the fields (video length, thumbnail, folder, cookies, user agent,
 * size and speed-up flag) through a JSON string under matching keys, so the rest must be set
 * directly. getFile and getAbsolutePath turn the stored folder and name into a target file,
 * falling back to the StorageHelper default folder, and parseResolution maps a resolution label to
 * a number.
 */
package defaults.downloader.download;

import android.content.Context;
import android.text.TextUtils;

import defaults.filehider.StorageHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Serializable {
    private long downloadId; //downloadId
    private String title = "";//视频标题
    private long timestamp;//时间戳
    private String fileName = "";//文件名称
    private String fileDir = "";//文件夹路径
    private int fileType; // 文件类型
    private String sourceUrl = ""; // 源地址
    private int status; // 下载状态
    private boolean selected; //是否选中
    /**
     * Read and written only through the synchronized accessors, fromJson included, so a size
     * written on one thread is seen by another thread reading through getFileSize.
     */
    private long fileSize; //下载长度
    private boolean queued; // 已经停止
    private int quality; //清晰度
    private long videoLength;//视频时长
    /**
     * Unlike the other strings this starts as null, and toJson passes it on unchanged.
     */
    private String thumbnail;//缩略图
    private String cookies = "";
    private String userAgent= "";
    private boolean speedUp;//是否加速

    /**
     * Null or empty input leaves every field as it was, and so does malformed JSON, because the
     * JSONObject constructor throws before any setter runs. For a valid object each of the seven
     * keys is applied, and a missing key writes its default (0, "" or false), so parsing
     * {"file_size":10} also resets the cookies, user agent and folder to "".
     */
    public void fromJson(String fromJson) {
        if (!TextUtils.isEmpty(fromJson)) {
            try {
                JSONObject jsonObject = new JSONObject(fromJson);
                setVideoLength(jsonObject.optLong("video_length", 0));
                setThumbnail(jsonObject.optString("video_thumbnail", ""));
                setFileDir(jsonObject.optString("file_dir", ""));
                setCookies(jsonObject.optString("cookies", ""));
                setUserAgent(jsonObject.optString("user_agent", ""));
                setFileSize(jsonObject.optLong("file_size", 0));
                setSpeedUp(jsonObject.optBoolean("speed_up", false));
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Writes the same seven keys fromJson reads, so passing the result to fromJson restores those
     * fields; "" comes back only if JSONObject throws, and fromJson then leaves every field
     * untouched.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("video_length", getVideoLength());
            jsonObject.put("video_thumbnail", getThumbnail());
            jsonObject.put("file_dir", getFileDir());
            jsonObject.put("cookies", getCookies());
            jsonObject.put("user_agent", getUserAgent());
            jsonObject.put("file_size", getFileSize());
            jsonObject.put("speed_up", isSpeedUp());
            return jsonObject.toString();
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * The stored folder is used only if it is non-empty, exists and is writable; otherwise the
     * file goes into StorageHelper's default folder. Example: with fileDir "/sdcard/Movies"
     * present but not writable and the name "a.mp4", the result is a.mp4 under the default folder,
     * not under /sdcard/Movies.
     */
    public File getFile(Context context) {
        if (TextUtils.isEmpty(fileDir)) {
            return new File(StorageHelper.getDefaultDir(context), getFileName());
        } else {
            File dir = new File(fileDir);
            if (dir.exists() && dir.canWrite()) {
                return new File(fileDir, getFileName());
            } else {
                return new File(StorageHelper.getDefaultDir(context), getFileName());
            }
        }
    }

    /**
     * Resolved afresh through getFile on each call, so the path can change if the stored folder
     * appears, disappears or changes permissions between calls.
     */
    public String getAbsolutePath(Context context) {
        return getFile(context).getAbsolutePath();
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * A null title passed to setTitle is reported as "", so callers never get null here.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    /**
     * Returns "" when the name is null or empty, and the name otherwise.
     */
    public String checkFileName() {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            return fileName;
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Can return null or "" as set; getFile treats both as no folder.
     */
    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public synchronized long getFileSize() {
        return fileSize;
    }

    public synchronized void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSpeedUp() {
        return speedUp;
    }

    public void setSpeedUp(boolean speedUp) {
        this.speedUp = speedUp;
    }

    /**
     * Accepts a label with or without a trailing lowercase p, so "720p" and "720" both give 720.
     * Matching is exact and case-sensitive, so "720P", " 720" or any unlisted label gives 240. A
     * null label throws NullPointerException, since a switch on a String dereferences it.
     */
    public static int parseResolution(String text) {
        switch (text) {
            case "240p":
            case "240":
                return 240;
            case "360p":
            case "360":
                return 360;
            case "720p":
            case "720":
                return 720;
            case "1080p":
            case "1080":
                return 1080;
            case "1440p":
            case "1440":
                return 1440;
            case "2160p":
            case "2160":
                return 2160;
            case "120p":
            case "120":
                return 120;
            case "160p":
            case "160":
                return 160;
            case "180p":
            case "180":
                return 180;
            case "270p":
            case "270":
                return 270;
            case "288p":
            case "288":
                return 288;
            case "320p":
            case "320":
                return 320;
            case "480p":
            case "480":
                return 480;
            case "540p":
            case "540":
                return 540;
            default:
                return 240;
        }
    }

}
