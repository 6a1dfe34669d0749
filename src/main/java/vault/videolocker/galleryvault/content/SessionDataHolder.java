/*
 * Two static lists are shared by the vault's screens for the life of the process. Each setter
 * keeps the caller's list object itself, so later changes to that list are seen by readers. Only
 * another set call replaces a list; nothing clears it.
 */
package vault.videolocker.galleryvault.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between the vault's screens in this process, too large or too live to pass in an
 * intent: the folders the home screen loaded last, and the files the gallery pages through.
 */
public class SessionDataHolder {

    private static List<FolderInfo> folders;
    private static ArrayList<MediaFileInfo> mediaFileList;

    /**
     * The folders the vault home loaded last, or null before the first load.
     */
    public static List<FolderInfo> getFolders() {
        return folders;
    }

    public static void setFolders(List<FolderInfo> folders) {
        SessionDataHolder.folders = folders;
    }

    /**
     * The files GalleryActivity shows. Null until the screen that opens it sets them.
     */
    public static ArrayList<MediaFileInfo> getMediaFileList() {
        return mediaFileList;
    }

    public static void setMediaFileList(ArrayList<MediaFileInfo> mediaFileList) {
        SessionDataHolder.mediaFileList = mediaFileList;
    }
}
