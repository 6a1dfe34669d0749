/*
 * Reorders lists of media files in place by name, capture date, size or duration. Name sorting is
 * natural. Each name is split at its last dot into base and extension, and the base is cut into
 * text runs and numeric runs. SortEntry compares these key lists first, then the extension, then
 * the full name, so a2 comes before a10. Sorted entries are written back with List.set, so the
 * list must allow set but need not be resizable.
 */
package vault.videolocker.galleryvault.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaSorter {
    
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Builds a key for every file once, sorts the keys, then copies the files back in key order; a
     * null list is ignored.
     */
    public static void sortByName(final List<MediaFileInfo> files, final boolean descending) {
        if (files == null) {
            return;
        }
        ArrayList<SortEntry> sortEntries = new ArrayList<>(files.size());
        for (MediaFileInfo item : files) {
            sortEntries.add(createSortEntry(item, descending));
        }
        // Collections.sort is stable, so entries that compare equal keep their input order.
        Collections.sort(sortEntries);
        int index = 0;
        for (SortEntry entry : sortEntries) {
            files.set(index++, entry.file);
        }
    }

    private static SortEntry createSortEntry(MediaFileInfo info, boolean descending) {
        final SortEntry entry = new SortEntry(info, descending);
        entry.name = info.getName();
        if (entry.name != null) {
            final String fullName = entry.name;
            final int dotIndex = fullName.lastIndexOf('.');
            String name = fullName;
            // Only the last dot splits: "clip.part2.mp4" gives base "clip.part2" and extension
            // "mp4". A name with no dot has a null extension, and a null name leaves both keys
            // null.
            if (dotIndex >= 0) {
                entry.extension = fullName.substring(dotIndex + 1);
                name = fullName.substring(0, dotIndex);
            }
            entry.nameKey = splitNumericParts(name);
        }
        return entry;
    }

    /**
     * Example: "IMG_0012b" becomes ["IMG_", 12, "b"]. Leading zeros vanish, so "007" and "7" give
     * equal keys and are told apart later by the full name.
     */
    private static List<Object> splitNumericParts(String source) {
        if (source == null) {
            return null;
        }
        List<Object> parts = new ArrayList<>(source.length() >> 1);
        int srcLen = source.length();
        StringBuilder sb = new StringBuilder();
        StringBuilder sbTemp = new StringBuilder();
        for (int i = 0; i < srcLen; ) {
            int codepoint = source.codePointAt(i);
            if (isAsciiDigit(codepoint)) {
                // A digit ends any pending text run and a non-digit ends any pending digit run, so
                // when the loop ends at most one builder still holds data.
                if (sb.length() > 0) {
                    parts.add(sb.toString());
                    sb.setLength(0);
                }
                sbTemp.append(Character.toChars(codepoint));
                // Digit runs are cut every 9 digits so Integer.parseInt stays within int range:
                // "1234567890" becomes [123456789, 0].
                if (sbTemp.length() >= 9) {
                    parts.add(Integer.parseInt(sbTemp.toString()));
                    sbTemp.setLength(0);
                }
            } else {
                if (sbTemp.length() > 0) {
                    parts.add(Integer.parseInt(sbTemp.toString()));
                    sbTemp.setLength(0);
                }
                sb.append(Character.toChars(codepoint));
            }
            i += Character.charCount(codepoint);
        }
        if (sb.length() > 0) {
            parts.add(sb.toString());
        }
        if (sbTemp.length() > 0) {
            parts.add(Integer.parseInt(sbTemp.toString()));
        }
        return parts;
    }

    private static boolean isAsciiDigit(int codepoint) {
        // Only '0' to '9' count; other Unicode digits, and supplementary characters (which become
        // two chars), are treated as text.
        char[] chars = Character.toChars(codepoint);
        if (chars == null) {
            return false;
        }
        for (char c : chars) {
            if ((c > '9') || (c < '0')) {
                return false;
            }
        }
        return true;
    }

    private static int compareINT(int a, int b) {
        if (a < b) {
            return -1;
        }
        return a == b ? 0 : 1;
    }

    /**
     * Null lists and null elements sort first. At the first differing position, a number comes
     * before text, numbers compare by value and text compares ignoring case. If one list is a
     * prefix of the other, the shorter one comes first.
     */
    private static int compareKeys(List<Object> keys1, List<Object> keys2) {
        if (keys1 == keys2) {
            return 0;
        }
        if (keys1 == null) {
            return -1;
        }
        if (keys2 == null) {
            return 1;
        }
        int minLen = Math.min(keys1.size(), keys2.size());
        for (int i = 0; i < minLen; i++) {
            Object key1 = keys1.get(i);
            Object key2 = keys2.get(i);
            if (key1 != key2) {
                if (key1 == null) {
                    return -1;
                } else if (key2 == null) {
                    return 1;
                } else if (!key1.equals(key2)) {
                    boolean k2Integer = key2 instanceof Integer;
                    if (key1 instanceof Integer) {
                        if (k2Integer) {
                            int compKey = compareINT((Integer) key1, (Integer) key2);
                            if (compKey != 0) {
                                return compKey;
                            }
                        } else {
                            return -1;
                        }
                    } else if (k2Integer) {
                        return 1;
                    } else {
                        int compKey2 = ((String) key1).compareToIgnoreCase((String) key2);
                        if (compKey2 != 0) {
                            return compKey2;
                        }
                    }
                }
            }
        }
        return compareINT(keys1.size(), keys2.size());
    }

    /**
     * Ties on the name key fall through to the extension, then to the whole name. For example,
     * "a.jpg" comes before "a.png", and "A.jpg" against "a.jpg" is decided case-sensitively.
     */
    public static int compareEntries(SortEntry se1, SortEntry se2) {
        int val = compareKeys(se1.nameKey, se2.nameKey);
        if (val != 0) {
            return val;
        }
        int ext = compareStrings(se1.extension, se2.extension);
        if (ext == 0) {
            return compareStrings(se1.name, se2.name);
        }
        return ext;
    }

    private static int compareStrings(String s1, String s2) {
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (s2 == null) {
            return 1;
        }
        int pathIgnoreCase = s1.compareToIgnoreCase(s2);
        // Compares ignoring case first; only when that ties does case-sensitive order decide, so
        // "A" comes before "a".
        return pathIgnoreCase == 0 ? s1.compareTo(s2) : pathIgnoreCase;
    }

    public static void sortMediaFiles(List<MediaFileInfo> files, final int type, final boolean descending) {
        if (files == null) {
            return;
        }
        // Types other than 0 to 3 leave the list unchanged.
        switch (type) {
            case 0://名称
                sortByName(files, descending);
                break;
            case 1://日期
                Collections.sort(files, new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                        // A negative difference maps to 1. With descending false, dates 100 and
                        // 200 give -100, so 200 is placed first; descending true flips that.
                        long compareValue = o1.getDateTaken() - o2.getDateTaken();
                        if (descending) {
                            compareValue = -compareValue;
                        }
                        if (compareValue == 0) {
                            return 0;
                        }
                        return compareValue < 0 ? 1 : -1;
                    }
                });
                break;
            case 2://大小
                Collections.sort(files, new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                        // Uses the same sign mapping as the date comparator: with descending
                        // false, the larger size comes first.
                        long compareValue = o1.size - o2.size;
                        if (descending) {
                            compareValue = -compareValue;
                        }
                        if (compareValue == 0) {
                            return 0;
                        }
                        return compareValue < 0 ? 1 : -1;
                    }
                });
                break;
            case 3://时长
                Collections.sort(files, new Comparator<MediaFileInfo>() {
                    @Override
                    public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                        // Files without metadata count as duration 0 here; otherwise the mapping
                        // matches the date comparator.
                        long compareValue = o1.getDuration() - o2.getDuration();
                        if (descending) {
                            compareValue = -compareValue;
                        }
                        if (compareValue == 0) {
                            return 0;
                        }
                        return compareValue < 0 ? 1 : -1;
                    }
                });
                break;
        }
    }

    private static class SortEntry implements Comparable<SortEntry> {
        
        public MediaFileInfo file;
        public String name;
        public String extension;
        public List<Object> nameKey;
        private boolean descending;

        private SortEntry(MediaFileInfo file, boolean descending) {
            this.file = file;
            this.descending = descending;
        }

        @Override
        public int compareTo(SortEntry another) {
            // Descending swaps the operands instead of negating the result.
            if (descending) {
                return MediaSorter.compareEntries(another, this);
            } else {
                return MediaSorter.compareEntries(this, another);
            }
        }
    }
}
