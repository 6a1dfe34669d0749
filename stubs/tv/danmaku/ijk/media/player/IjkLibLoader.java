package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkLibLoader (ijkplayer is not served on Maven Central). The app only
 * locks on its class and passes a null loader to IjkMediaPlayer.loadLibrariesOnce, so it has no
 * members.
 */
public interface IjkLibLoader {
}
