/*
 * Plays a single vibration through the system Vibrator, using the call that matches the device's
 * Android version.
 */
package defaults.filehider;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationUtils {

    /**
     * One vibration of the given length in milliseconds. Does nothing on a device without a
     * vibrator. Needs the VIBRATE permission.
     */
    public static void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // From Android 8 (API 26) the one-shot effect is used at the default strength; older
        // versions only have vibrate(long).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}
