/*
 * Loads SRT, SMI and ASS subtitle files into tracks of timed cues and finds which cues are showing
 * at a given playback time. loadSubtitle picks a parser by file extension. Each parser reads the
 * file as UTF-8, builds SubtitleCue objects in milliseconds and returns a SubtitleTrack sorted by
 * start time, then end time. It returns null if reading fails. loadAsync runs this on a new thread
 * and reports the result to a listener on the main thread. A SubtitleCursor wraps one track and
 * remembers where its last scan stopped, so forward playback does not rescan passed cues; the
 * delay is stored on the track itself.
 */
package vault.videolocker.galleryvault.subtitle;

import androidx.core.util.Pair;

import defaults.filehider.AppUtils;
import defaults.filehider.FileUtils;
import defaults.filehider.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import vault.videolocker.galleryvault.application.MyApplication;

public class SubtitleCursor {
    private SubtitleTrack track;
    /**
     * Index where the next scan begins: the first active cue found by the last scan, or else the
     * cue that stopped it.
     */
    private int cueIndex = 0;
    /**
     * The previous query time, kept only to detect a backward seek.
     */
    private long lastTime = 0;
    private boolean enabled;

    /**
     * setDelay both stores the delay on the track and resets the scan position.
     */
    public SubtitleCursor(SubtitleTrack track, boolean enabled, int delay) {
        this.track = track;
        this.enabled = enabled;
        setDelay(delay);
    }

    /**
     * Returns the cues whose start and end times, both inclusive, contain playback time plus the
     * track delay. Returns null rather than an empty list when no cue is active. The scan relies
     * on the track being sorted by start time; it stops at the first cue that has not started yet.
     */
    public List<SubtitleCue> getActiveCues(long time) {
        List<SubtitleCue> linkedList = null;
        // Restart the scan from the first cue when seeking backwards
        if (time < this.lastTime) {
            this.cueIndex = 0;
        }
        this.lastTime = time;
        // A positive delay shows cues earlier. For example, time=10000 with delay=500 matches cues
        // against 10500.
        long adjustedTime = time + this.track.delay;
        // Example with cues 0-1000, 2000-3000 and 2500-4000 at adjustedTime 2600: the first cue
        // has ended, so cueIndex moves past it to 1; cues 1 and 2 are returned, and the next query
        // starts at 1.
        int i = this.cueIndex;
        int size = this.track.size();
        while (i < size) {
            SubtitleCue subtitleCue = this.track.get(i);
            if (linkedList == null) {
                this.cueIndex = i;
            }
            if (adjustedTime < subtitleCue.startTime) {
                break;
            }
            if (adjustedTime <= subtitleCue.endTime) {
                if (linkedList == null) {
                    linkedList = new LinkedList<>();
                }
                linkedList.add(subtitleCue);
            }
            i++;
        }
        return linkedList;
    }

    /**
     * The delay belongs to the shared track object, so any other cursor built over the same track
     * sees the change too.
     */
    public void setDelay(int delay) {
        this.track.delay = delay;
        // A new delay moves every cue, so the next scan starts from the first cue again.
        this.cueIndex = 0;
    }

    public int getDelay() {
        return this.track.delay;
    }

    public String getPath() {
        return this.track.path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The listener gets onLoadFailed with the same path whenever loadSubtitle returns null: an
     * invalid file, an unknown extension or a read error.
     */
    public static void loadAsync(final String path, final SubtitleLoadListener subtitleLoadListener) {
        new Thread() {
            @Override
            public void run() {
                final SubtitleTrack track = SubtitleCursor.loadSubtitle(path);
                MyApplication.myApplication().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (track == null) {
                            subtitleLoadListener.onLoadFailed(path);
                        } else {
                            subtitleLoadListener.onLoaded(track);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * If the video file exists, this looks beside it using its own name and ignores the name argument.
     * Otherwise it looks in the shared Subtitle folder by that name, which must then be non-null. The
     * first existing match wins, tried in the order .srt, .ass, .smi.
     */
    public static String findSubtitlePath(String videoPath, String name) {
        if (videoPath == null) {
            return null;
        }
        File file = new File(videoPath);
        String dir;
        if (!file.exists()) {
            dir = getSubtitleDir();
        } else {
            dir = file.getParent();
            name = file.getName();
        }
        // Only the last extension is cut, so "a.part1.mp4" becomes "a.part1".
        int lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf >= 0) {
            name = name.substring(0, lastIndexOf);
        }
        String[] strArr = new String[]{".srt", ".ass", ".smi"};
        int length = strArr.length;
        for (int i = 0; i < length; i++) {
            File file2 = new File(dir + "/" + name + strArr[i]);
            if (file2.exists()) {
                return file2.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Uses the same directory and name rules as findSubtitlePath but checks no file and adds no
     * extension; an existing "/x/movie.mp4" gives "/x/movie".
     */
    public static String buildSubtitlePath(String videoPath, String name) {
        if (videoPath == null) {
            return null;
        }
        File file = new File(videoPath);
        String dir;
        if (!file.exists()) {
            dir = getSubtitleDir();
        } else {
            dir = file.getParent();
            name = file.getName();
        }
        int lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf >= 0) {
            name = name.substring(0, lastIndexOf);
        }
        return dir + "/" + name;
    }

    static String getSubtitleDir() {
        return StorageUtils.getRootPath() + "/Subtitle";
    }

    /**
     * Takes the extension without its dot and ignores case, so "SRT" matches and ".srt" does not.
     */
    static boolean isSubtitleExtension(String str) {
        return "srt".equalsIgnoreCase(str) || "smi".equalsIgnoreCase(str) || "ass".equalsIgnoreCase(str);
    }

    public static SubtitleTrack loadSubtitle(String str) {
        if (!FileUtils.isValidFile(str, false)) {
            return null;
        }
        // Lowercasing with a fixed English locale keeps the suffix test from changing under
        // locale-specific case rules.
        String toLowerCase = str.toLowerCase(Locale.ENGLISH);
        if (toLowerCase.endsWith(".srt")) {
            return parseSrt(str);
        }
        if (toLowerCase.endsWith(".smi")) {
            return parseSmi(str);
        }
        return toLowerCase.endsWith(".ass") ? parseAss(str) : null;
    }

    /**
     * Any malformed side, such as a string too short or holding non-digits, throws inside
     * parseTimestamp; that exception is caught here and turned into null.
     */
    private static Pair<Long, Long> parseCueTimes(String str) {
        try {
            String[] split = str.split("-->");
            if (split.length == 2) {
                long start = parseTimestamp(split[0].trim());
                long end = parseTimestamp(split[1].trim());
                if (start != -1 && end != -1) {
                    return new Pair<>(Long.valueOf(start), Long.valueOf(end));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads fixed positions HH:MM:SS,mmm and skips the separator characters, so "01:02:03,456"
     * gives 3600000 + 120000 + 3000 + 456 = 3723456 ms; anything after position 12 is ignored.
     */
    private static long parseTimestamp(String str) {
        return (((((long) (Integer.parseInt(str.substring(0, 2)) * 3600000)) + ((long) (Integer.parseInt(str.substring(3, 5)) * 60000))) + ((long) (Integer.parseInt(str.substring(6, 8)) * 1000))) + ((long) Integer.parseInt(str.substring(9, 12))));
    }

    private static SubtitleTrack parseSrt(String str) {
        LinkedList linkedList = new LinkedList<>();
        try (BufferedReader reader = openReader(str)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A cue is its time line and the text lines up to the next blank line; the index
                // line before it is skipped with anything else that isn't a time line.
                Pair<Long, Long> times = line.contains("-->") ? parseCueTimes(line.replace("\uFEFF", "")) : null;
                if (times == null) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                // Text lines are trimmed and joined with <br>; the loop ends at a blank line or at
                // end of file.
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    if (text.length() > 0) {
                        text.append("<br>");
                    }
                    text.append(line.trim());
                }
                linkedList.add(new SubtitleCue(text.toString(), times.first, times.second));
                // End of file was reached while reading cue text, so there is no further line for
                // the outer loop to read.
                if (line == null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        SubtitleTrack subtitleTrack = new SubtitleTrack(str, linkedList);
        // Sorting is required because getActiveCues stops scanning at the first cue that has not
        // started yet.
        Collections.sort(subtitleTrack);
        return subtitleTrack;
    }

    private static BufferedReader openReader(String path) throws java.io.IOException {
        return new BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(path), "UTF-8"));
    }

    private static SubtitleTrack parseSmi(String str) {
        LinkedList linkedList = new LinkedList<>();
        // Group 1 is the START value in milliseconds, and group 2 is the rest of the line after
        // the tag's closing bracket, which begins the new cue's text.
        Pattern sync = Pattern.compile("<[S|s][Y|y][N|n][C|c].*[S|s][T|t][A|a][R|r][T|t]=(\\d+).*?>([\\s\\S]*)");
        // Each SYNC starts a cue that lasts until the next SYNC; one whose text is empty (or only
        // &nbsp;) just ends the one before. The last cue lasts to the end.
        long start = -1;
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = openReader(str)) {
            String line;
            while ((line = reader.readLine()) != null) {
                java.util.regex.Matcher matcher = sync.matcher(line);
                if (matcher.find()) {
                    long next = Long.parseLong(matcher.group(1));
                    // The text gathered so far becomes the previous cue, which ends where this
                    // SYNC starts.
                    addSmiCue(linkedList, text, start, next);
                    start = next;
                    text.setLength(0);
                    line = matcher.group(2);
                }
                // Lines before the first SYNC, such as the header, are dropped because start is
                // still -1.
                if (start >= 0) {
                    // Lines are joined with no separator, so file line breaks are lost and only
                    // <br> tags produce breaks in the text.
                    text.append(line);
                }
            }
            addSmiCue(linkedList, text, start, Long.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        SubtitleTrack subtitleTrack = new SubtitleTrack(str, linkedList);
        Collections.sort(subtitleTrack);
        return subtitleTrack;
    }

    /**
     * Turns <br> variants into breaks, strips other tags and &nbsp;, then trims; "<P
     * Class=X>Hi<br>there" becomes "Hi<br>there". Nothing is added before the first SYNC or for
     * empty text.
     */
    private static void addSmiCue(List<SubtitleCue> cues, StringBuilder raw, long start, long end) {
        String text = raw.toString().replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").trim().replace("\n", "<br>");
        if (start >= 0 && !text.isEmpty()) {
            cues.add(new SubtitleCue(text, start, end));
        }
    }

    private static SubtitleTrack parseAss(String str) {
        LinkedList linkedList = new LinkedList<>();
        Pattern tags = Pattern.compile("\\{.*?\\}");
        // Dialogue fields follow the Format line of [Events]; Text is the last and may hold commas.
        int startField = 1, endField = 2, fieldCount = 10;
        try (BufferedReader reader = openReader(str)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("Format:")) {
                    // Each Format line replaces the layout, so a Dialogue line is split by the
                    // latest Format line above it; names are matched trimmed and ignoring case.
                    String[] names = line.substring(7).split(",");
                    fieldCount = names.length;
                    for (int i = 0; i < names.length; i++) {
                        if ("Start".equalsIgnoreCase(names[i].trim())) {
                            startField = i;
                        } else if ("End".equalsIgnoreCase(names[i].trim())) {
                            endField = i;
                        }
                    }
                } else if (line.startsWith("Dialogue:")) {
                    // The split limit keeps every comma of the last field, Text, inside it; lines
                    // with fewer fields are skipped.
                    String[] fields = line.substring(9).split(",", fieldCount);
                    if (fields.length < fieldCount) {
                        continue;
                    }
                    // The ASS times are rewritten into the SRT form so the same timestamp parsing
                    // applies.
                    Pair<Long, Long> times = parseCueTimes(assTime(fields[startField]) + "-->" + assTime(fields[endField]));
                    if (times == null) {
                        continue;
                    }
                    // Brace override blocks are removed, and both \N and \n line breaks become
                    // <br>.
                    String text = tags.matcher(fields[fieldCount - 1]).replaceAll("")
                            .replace("\\N", "<br>").replace("\\n", "<br>").trim();
                    linkedList.add(new SubtitleCue(text, times.first, times.second));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        SubtitleTrack subtitleTrack = new SubtitleTrack(str, linkedList);
        Collections.sort(subtitleTrack);
        return subtitleTrack;
    }

    /**
     * "0:01:02.50" (hours, centiseconds) in parseTimestamp's form "00:01:02,500".
     */
    private static String assTime(String time) {
        time = time.trim();
        // A one-digit hour gets a leading zero so the fixed positions in parseTimestamp line up.
        if (time.indexOf(':') == 1) {
            time = "0" + time;
        }
        // Appending a zero turns centiseconds into milliseconds: "1:23:45.07" becomes
        // "01:23:45,070", which is 70 ms.
        return time.replace('.', ',') + "0";
    }

    /**
     * One timed piece of text, with start and end in milliseconds; text may hold <br> for line
     * breaks.
     */
    public static class SubtitleCue implements Comparable<SubtitleCue> {
        final long startTime;
        long endTime;
        public final String text;

        private SubtitleCue(String text, long startTime, long endTime) {
            this.text = text;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Orders by start time and breaks ties by end time; this ordering is what Collections.sort
         * uses in the parsers.
         */
        @Override
        public int compareTo(SubtitleCue subtitleCue) {
            long time = this.startTime;
            long otherTime = subtitleCue.startTime;
            if (time == otherTime) {
                time = this.endTime;
                otherTime = subtitleCue.endTime;
            }
            return AppUtils.compareLongs(time, otherTime);
        }
    }

    /**
     * A sorted cue list plus its source path and a delay, which is added to playback time; the
     * delay is 0 until a cursor sets it.
     */
    public static class SubtitleTrack extends ArrayList<SubtitleCue> {
        public int delay;
        public final String path;

        private SubtitleTrack(String str, Collection<SubtitleCue> collection) {
            super(collection);
            this.path = str;
        }
    }

    /**
     * Both callbacks are called on the main thread by loadAsync.
     */
    public interface SubtitleLoadListener {
        void onLoaded(SubtitleTrack subtitleTrack);

        void onLoadFailed(String str);
    }
}
