/*
 * Sorts extensions and file paths into video, image, audio, document and archive groups by looking
 * them up in fixed lower-case sets. It also maps numeric file type codes to a file name suffix.
 * The path checks take the extension from MediaFileUtils and then use the same lookup as the
 * extension checks.
 */
package defaults.downloader.download;

import android.text.TextUtils;

import defaults.filehider.MediaFileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells file kinds apart by extension ("mp4", without the dot), or by the extension of a path.
 * Stream videos are the video formats the downloader fetches as one file; HLS playlists (m3u8)
 * are not among them.
 */
public class MediaTypeChecker {

    /**
     * Created on the first getInstance call and then shared; its sets are never changed after
     * construction, so lookups need no locking.
     */
    private static MediaTypeChecker instance;

    private final Set<String> videos = new HashSet<>(Arrays.asList("mp4", "m4v", "3gp", "3g2", "webm", "mkv",
            "mov", "flv", "f4v", "avi", "wmv", "mpg", "mpeg", "ts", "asf", "rm", "rmvb", "vob", "ogv"));
    /**
     * A subset of videos: every entry here is also in videos, while formats such as avi, wmv and
     * ts appear only in videos.
     */
    private final Set<String> streamVideos = new HashSet<>(Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv",
            "mov", "flv", "f4v"));
    private final Set<String> images = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private final Set<String> audios = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac",
            "wma", "amr", "opus"));
    private final Set<String> documents = new HashSet<>(Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt",
            "pptx", "txt", "epub"));
    /**
     * gz is matched on its own, so a .tar.gz path counts as an archive only if getExtension yields
     * gz.
     */
    private final Set<String> archives = new HashSet<>(Arrays.asList("zip", "rar", "7z", "tar", "gz"));

    private MediaTypeChecker() {
    }

    public static synchronized MediaTypeChecker getInstance() {
        if (instance == null) {
            instance = new MediaTypeChecker();
        }
        return instance;
    }

    public boolean isVideo(String extension) {
        return contains(videos, extension);
    }

    public boolean isStreamVideo(String extension) {
        return contains(streamVideos, extension);
    }

    public boolean isImage(String extension) {
        return contains(images, extension);
    }

    public boolean isAudio(String extension) {
        return contains(audios, extension);
    }

    public boolean isDocument(String extension) {
        return contains(documents, extension);
    }

    public boolean isArchive(String extension) {
        return contains(archives, extension);
    }

    public boolean isImageFile(String path) {
        return isImage(MediaFileUtils.getExtension(path));
    }

    public boolean isVideoFile(String path) {
        return isVideo(MediaFileUtils.getExtension(path));
    }

    public boolean isAudioFile(String path) {
        return isAudio(MediaFileUtils.getExtension(path));
    }

    /**
     * The file name suffix for a file type code: 2 video, 3 image, 4 audio. Other codes get no
     * suffix.
     */
    public String getTypeSuffix(int type) {
        // For example, type 3 gives ".jpg", and type 1000 falls to the default and gives an empty
        // string.
        switch (type) {
            case 2:
                return ".mp4";
            case 3:
                return ".jpg";
            case 4:
                return ".mp3";
            default:
                return "";
        }
    }

    private static boolean contains(Set<String> set, String extension) {
        return !TextUtils.isEmpty(extension) && set.contains(extension.toLowerCase(Locale.ENGLISH));
    }
}
