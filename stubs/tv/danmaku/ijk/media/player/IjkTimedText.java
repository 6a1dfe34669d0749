package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkTimedText (ijkplayer is not served on Maven Central): one subtitle
 * cue's text.
 */
public final class IjkTimedText {

    private final String text;

    /**
     * Unlike ijkplayer's, which also takes and keeps the cue's bounds.
     */
    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
