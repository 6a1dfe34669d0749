/*
 * Two stateless helpers: one decides from a codec name whether a track carries text, and the other
 * strips styling from a cue and turns its line breaks into HTML.
 */
package vault.videolocker.galleryvault.subtitle;

import java.util.Locale;

/**
 * Text rules for embedded subtitle tracks: which codecs carry text the player can show, and how a
 * cue's text becomes the HTML that the subtitle view shows.
 */
public class SubtitleTextUtil {

    private static final String[] TEXT_CODECS = {"subrip", "srt", "ass", "ssa", "mov_text", "webvtt", "vtt", "text"};

    /**
     * Text codecs only (by ffmpeg codec name or MIME type); bitmap subtitles (PGS, DVD, DVB) are
     * not shown.
     */
    public static boolean isSupportedCodec(String codecName) {
        if (codecName == null) {
            return false;
        }
        String codec = codecName.toLowerCase(Locale.ENGLISH);
        for (String text : TEXT_CODECS) {
            // Matching is by substring, so names such as application/x-subrip or text/vtt pass, as
            // does any name containing text.
            if (codec.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops ASS override blocks ({\an8}...), turns line breaks (real ones and ASS's \N) into
     * <br>, and gives null for a cue with no text left.
     */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        // {\an8}Hi\Nthere followed by a newline gives Hi<br>there: the block is removed, trim
        // drops the trailing newline, then \N becomes <br>. Trimming happens before the
        // replacements, so only outer whitespace is removed.
        String html = text.replaceAll("\\{[^}]*\\}", "").trim()
                .replace("\r\n", "<br>").replace("\n", "<br>").replace("\\N", "<br>");
        return html.isEmpty() ? null : html;
    }
}
