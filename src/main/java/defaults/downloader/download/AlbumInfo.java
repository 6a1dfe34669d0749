/*
 * Holds one album's id, name and artist for media listings; the artist starts as an empty string,
 * while the name stays null until it is set.
 */
package defaults.downloader.download;

import android.content.ContentUris;
import android.net.Uri;

public class AlbumInfo {

    private long albumId;
    private String albumName;
    private String albumArtist;

    public AlbumInfo() {
        albumArtist = "";
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String artist) {
        albumArtist = artist;
    }

    public Uri getAlbumArtUri() {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), getAlbumId());
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
