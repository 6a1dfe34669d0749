package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's IMediaFormat (ijkplayer is not served on Maven Central): the format of
 * one track. The app only tests it against its own format class, so it has no members.
 */
public interface IMediaFormat {
}
