/*
 * Static helpers: API-level checks, package and installer queries, parsing with fallbacks,
 * file-size formatting, ABI and fingerprint-hardware checks, e-mail accounts, comparators and a
 * mutable holder. Version code, version name and package name share one lazily filled cache, and
 * the first getter that finds its field unset loads all three at once. The Play Store installer
 * check is also cached after its first call.
 */
package defaults.filehider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import vault.videolocker.galleryvault.application.MyApplication;

public class AppUtils {

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns true for the default or explicitly enabled state. Disabled states, an unknown
     * package (IllegalArgumentException) and null or empty input give false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty())
            return false;
        int enabledSetting;
        try {
            enabledSetting = context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
        return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static void setImageResourceSafe(ImageView imageView, int drawableId) {
        if (imageView == null) return;
        try {
            imageView.setImageResource(drawableId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            imageView.setImageResource(0);
            imageView.setImageBitmap(null);
        }
    }

    /**
     * -1 and null mean not loaded yet. If loading fails, they stay that way and the next getter
     * call tries again.
     */
    private static int versionCode = -1;
    private static String versionName;
    private static String packageName;

    public static int getVersionCode(Context context) {
        if (versionCode == -1) loadPackageInfo(context);
        return versionCode;
    }

    public static String getPackageName(Context context) {
        if (packageName == null) loadPackageInfo(context);
        return packageName;
    }

    public static String getVersionName(Context context) {
        if (versionName == null) loadPackageInfo(context);
        return versionName;
    }

    /**
     * On NameNotFoundException the fields are left unchanged, so the getters return -1 or null.
     */
    private static void loadPackageInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * In-place Fisher–Yates shuffle: each position i, counting down, swaps with a random index in
     * 0..i. The same array is returned.
     */
    public static <T> T[] shuffleArray(T[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i >= 0; --i) {
            int index = rnd.nextInt(i + 1);
            T a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
        return array;
    }

    /**
     * Converts file size to a human-readable string.
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Picks the 1024-power bucket, e.g. 1536 bytes: log10(1536)/log10(1024) ≈ 1.06 → 1, and
        // 1536/1024 = 1.5 → "1.5 kB". Zero or negative input returns "0" with no unit.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static int parseIntOrDefault(String val, int defaultInt) {
        if(val == null) return defaultInt;
        try {
            // Non-numeric or out-of-range text also falls back to the default.
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return defaultInt;
        }
    }

    public static long parseLongOrDefault(String val, long defaultLong) {
        if(val == null) return defaultLong;
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException e) {
            return defaultLong;
        }
    }

    private static String installerPackageName;

    private static Boolean playStoreInstalled;

    public static boolean isInstalledFromPlayStore() {
        if (playStoreInstalled == null) {
            try {
                // The installer package is compared with the Play Store's package name. Any
                // exception caches false, and the result is not recomputed later.
                playStoreInstalled = "com.android.vending".equals(installerPackageName = MyApplication.getApplicationContext_().getPackageManager().getInstallerPackageName(MyApplication.getApplicationContext_().getPackageName()));
            } catch (Exception e) {
                playStoreInstalled = false;
            }
        }
        return playStoreInstalled;
    }

    public static boolean isX86Device() {
        // API 21+ reads SUPPORTED_ABIS; older devices read CPU_ABI and CPU_ABI2. A substring match
        // means "x86_64" also counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null) {
                for (String abi : abis) {
                    if (abi != null && abi.contains("x86")) return true;
                }
            }
            return false;
        }
        else {
            if (Build.CPU_ABI != null && Build.CPU_ABI.contains("x86"))
                return true;
            if (Build.CPU_ABI2 != null && Build.CPU_ABI2.contains("x86"))
                return true;
            return false;
        }
    }

    public static boolean hasX86VersionName() {
        final String versionName = getVersionName(MyApplication.getApplicationContext_());
        return versionName != null && versionName.endsWith("x86");
    }

    public static boolean hasFingerprintHardware(Context context) {
        final FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(context);
        return fpManager.isHardwareDetected();
    }

    public static List<String> getEmailAccounts(Context context) {
        final List<String> emailList = new ArrayList<>(3);
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try {
            // Any exception, such as a missing accounts permission, is logged, and the list
            // gathered up to that point is returned.
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    emailList.add(account.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emailList;
    }

    public static int compareInts(int int1, int int2) {
        // Uses comparisons rather than subtraction, so extremes such as Integer.MIN_VALUE against
        // 1 cannot overflow.
        return int1 < int2 ? -1 : int1 == int2 ? 0 : 1;
    }

    public static int compareLongs(long long1, long long2) {
        return long1 < long2 ? -1 : long1 == long2 ? 0 : 1;
    }

    public static boolean hasFlag(int integer, int flag) {
        // E.g. hasFlag(6, 2): 6 & 2 = 2 > 0 → true; hasFlag(4, 2): 4 & 2 = 0 → false.
        return (integer & flag) > 0;
    }

    /**
     * Mutable box that lets code write a value through a final reference.
     */
    public static class ValueHolder<T> {
        public T value;

        public ValueHolder(T value) {
            this.value = value;
        }
    }

}
