package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's MediaPlayerProxy (ijkplayer is not served on Maven Central): a player
 * that wraps another one, which getInternalMediaPlayer hands back.
 */
public class MediaPlayerProxy implements IMediaPlayer {

    private final IMediaPlayer internalMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer internalMediaPlayer) {
        this.internalMediaPlayer = internalMediaPlayer;
    }

    /**
     * Unlike ijkplayer's, no call is forwarded to the wrapped player.
     */
    public IMediaPlayer getInternalMediaPlayer() {
        return internalMediaPlayer;
    }
}
