/*
 * Writes subtitle text into the app's files folder, loads it with SubtitleCursor.loadSubtitle and
 * asks a cursor which cues are active at given playback times in milliseconds. The cues' texts are
 * joined with "|", so one string shows both which cues are active and in what order. The second
 * test moves the time backwards and shifts it with setDelay on the same cursor, so the steps must
 * run in the order written.
 */
package vault.videolocker.galleryvault.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parsing of external subtitle files (.srt, .smi, .ass) and the timing of their cues. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleCursorTest {

    /**
     * Returns the absolute path because loadSubtitle takes a path. The text is written as UTF-8
     * bytes, so a byte order mark reaches the parser as written.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    /**
     * Null stays null, so assertNull can check a time with no active cue. For cues "A" then "B"
     * this gives "A|B".
     */
    private static String texts(List<SubtitleCursor.SubtitleCue> cues) {
        if (cues == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (SubtitleCursor.SubtitleCue cue : cues) {
            b.append(b.length() > 0 ? "|" : "").append(cue.text);
        }
        return b.toString();
    }

    @Test
    public void parsesEachFormatIntoTimedCues() throws Exception {
        // This SRT starts with a byte order mark, uses CRLF line ends and lists its cues out of
        // time order. Both cues must still load.
        SubtitleCursor.SubtitleTrack srt = SubtitleCursor.loadSubtitle(write("a.srt",
                "\uFEFF1\r\n00:00:05,000 --> 00:00:07,500\r\nSecond\r\n\r\n2\r\n00:00:01,000 --> 00:00:03,000\r\nFirst\r\nline two\r\n"));
        assertEquals(2, srt.size());
        SubtitleCursor cursor = new SubtitleCursor(srt, true, 0);
        // At 2000 ms the cue running from 1000 to 3000 is active, and its two lines come back
        // joined by <br>. At 7500, Second's end time, it is still shown.
        assertEquals("First<br>line two", texts(cursor.getActiveCues(2000)));
        assertEquals("Second", texts(cursor.getActiveCues(7500)));

        SubtitleCursor smi = new SubtitleCursor(SubtitleCursor.loadSubtitle(write("b.smi",
                "<SAMI><BODY>\n<SYNC Start=1000><P Class=ENCC>Hi<br>there\n<SYNC Start=3000><P Class=ENCC>&nbsp;\n"
                        + "<SYNC Start=4000><P Class=ENCC>Last\n</BODY></SAMI>")), true, 0);
        assertEquals("Hi<br>there", texts(smi.getActiveCues(2000)));
        // In SAMI a cue lasts until the next SYNC. At 3500 the active SYNC holds only &nbsp;,
        // which gives no cue. The last SYNC has no successor, so it is still shown at 60000.
        assertNull(smi.getActiveCues(3500));
        assertEquals("Last", texts(smi.getActiveCues(60000)));

        SubtitleCursor ass = new SubtitleCursor(SubtitleCursor.loadSubtitle(write("c.ass",
                "[Script Info]\nTitle: x\n\n[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                        + "Dialogue: 0,0:00:01.50,0:00:02.00,Default,,0,0,0,,{\\an8}Top, with comma\\Nnext\n")), true, 0);
        // ASS times are in hundredths, so 1.50 is 1500 ms. The {\an8} tag is dropped, the comma
        // stays because Text is the last field, and \N becomes <br>. At 2010, past the end at
        // 2000, there is no cue.
        assertEquals("Top, with comma<br>next", texts(ass.getActiveCues(1500)));
        assertNull(ass.getActiveCues(2010));

        // The body is valid SRT, yet a .txt file gives null, so the format goes by the extension.
        assertNull(SubtitleCursor.loadSubtitle(write("d.txt", "1\n00:00:01,000 --> 00:00:02,000\nx\n")));
    }

    @Test
    public void cuesFollowTheDelayAndBackwardSeeks() throws Exception {
        SubtitleCursor cursor = new SubtitleCursor(SubtitleCursor.loadSubtitle(write("e.srt",
                "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:01,500 --> 00:00:04,000\nTwo\n\n3\n00:00:10,000 --> 00:00:11,000\nThree\n")), true, 0);
        // At 1800 One (1000 to 2000) and Two (1500 to 4000) overlap and come back in start order.
        assertEquals("One|Two", texts(cursor.getActiveCues(1800)));
        assertEquals("Two", texts(cursor.getActiveCues(3000)));
        // Seeking back starts the scan from the first cue again.
        assertEquals("One", texts(cursor.getActiveCues(1200)));
        // 5000 falls in the gap between Two's end at 4000 and Three's start at 10000.
        assertNull(cursor.getActiveCues(5000));
        // A delay of +6 s shows cues 6 s earlier; a delay of -3 s brings passed cues back.
        cursor.setDelay(6000);
        // With a delay of 6000, time 4500 is matched as 10500, which lies inside Three (10000 to
        // 11000).
        assertEquals("Three", texts(cursor.getActiveCues(4500)));
        cursor.setDelay(-3000);
        // With a delay of -3000, time 4600 is matched as 1600, where One and Two overlap.
        assertEquals("One|Two", texts(cursor.getActiveCues(4600)));
    }
}
