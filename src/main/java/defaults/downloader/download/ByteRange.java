package defaults.downloader.download;

/**
 * Mutable start/end pair. The constructor applies no ordering or sign check.
 */
public class ByteRange {
    private long start;
    private long end;

    public ByteRange(long start, long end) {
        setStart(start);
        setEnd(end);
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
