/*
 * Plain holder grouping media entries under an album name; AlbumLoader appends files in the order
 * it reads them.
 */
package vault.videolocker.galleryvault.picker;

import java.util.ArrayList;
import java.util.List;

import vault.videolocker.galleryvault.content.MediaFileInfo;

/**
 * One device album shown by the picker: its name and its videos or photos, newest first.
 */
public class AlbumInfo {
    public String name;
    public List<MediaFileInfo> files = new ArrayList<>();

    public AlbumInfo(String name) {
        this.name = name;
    }
}
