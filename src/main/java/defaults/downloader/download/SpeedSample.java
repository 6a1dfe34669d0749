/*
 * Holds one reading for measuring download speed, a time and a byte count, both freely changed
 * through setters; the class gives neither value a unit.
 */
package defaults.downloader.download;

/**
 * Mutable time/bytes pair. The constructor applies no sign check.
 */
public class SpeedSample {
    private long time;
    private long bytes;

    public SpeedSample(long time, long bytes) {
        setTime(time);
        setBytes(bytes);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }
}
