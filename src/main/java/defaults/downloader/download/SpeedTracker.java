/*
 * Estimates download speed from one baseline sample per file path. recordProgress sets the
 * baseline time and byte count, and refreshes it at most once every 6 seconds. estimateSpeed
 * divides the bytes gained since the baseline by the elapsed time. The static map is shared and
 * uses no locks.
 */
package defaults.downloader.download;

import android.text.TextUtils;

import java.util.HashMap;

public class SpeedTracker {

    private static HashMap<String, SpeedSample> taskSamples;

    private static void ensureSamples() {
        if (taskSamples == null) {
            taskSamples = new HashMap<>(3);
        }
    }

    public static void recordProgress(String path, long cur) {
        if (!TextUtils.isEmpty(path)) {
            ensureSamples();
            SpeedSample last = taskSamples.get(path);
            if (last == null) {
                last = new SpeedSample(System.currentTimeMillis(), cur);
                taskSamples.put(path, last);
            } else {
                // The baseline moves only after 6000 ms. Each estimate therefore averages over
                // roughly the time since the last refresh, smoothing short bursts.
                if (System.currentTimeMillis() - last.getTime() > 6000) {
                    last.setTime(System.currentTimeMillis());
                    last.setBytes(cur);
                }
            }
        }
    }

    /**
     * Returns 0 when there is no path, no sample, or no elapsed time. DownloadNotifier treats 0 as
     * "no estimate".
     */
    public static long estimateSpeed(String path, long cur) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        ensureSamples();
        SpeedSample last = taskSamples.get(path);
        if (last == null) {
            return 0;
        }
        if (last.getTime() == 0) {
            return 0;
        }
        long diffMs = System.currentTimeMillis() - last.getTime();
        // Guards the division when the estimate is asked for in the same millisecond the baseline
        // was set.
        if (diffMs == 0) return 0;
        // Bytes per second, rounded. For example, 512000 bytes over 1000 ms gives 512000.
        return (long) ((cur - last.getBytes()) * 1000.0 / diffMs + 0.5);
    }

    /**
     * Should be called once a path's download ends, so its stale baseline does not skew a later
     * download to the same path.
     */
    public static void removeSample(String path) {
        if (taskSamples != null && !TextUtils.isEmpty(path)) {
            taskSamples.remove(path);
        }
    }

    public static boolean hasSample(String path) {
        if (!TextUtils.isEmpty(path) && taskSamples != null && taskSamples.containsKey(path)) {
            return true;
        } else {
            return false;
        }
    }
}
