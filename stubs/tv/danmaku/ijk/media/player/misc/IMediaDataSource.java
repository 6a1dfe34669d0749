package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's IMediaDataSource (ijkplayer is not served on Maven Central): a source
 * of media bytes read at random offsets.
 */
public interface IMediaDataSource {

    /**
     * Reads up to size bytes at position into buffer from offset; returns the count read.
     */
    int readAt(long position, byte[] buffer, int offset, int size);

    /**
     * ijkplayer's methods here declare IOException; this stub's do not.
     */
    long getSize();

    void close();
}
