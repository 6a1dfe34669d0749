/*
 * Reports whether a package is present on the device through PackageManager and caches each answer
 * by package id in a lazily created singleton. Once an id has been checked it is answered from the
 * cache, so later installs or removals go unseen for the life of the instance.
 */
package vault.videolocker.galleryvault.adds.defautadds;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class InstalledAppChecker {
    private Map<String, Boolean> installedCache = new HashMap<>();
    private static InstalledAppChecker instance;

    public static InstalledAppChecker getInstance() {
        synchronized (InstalledAppChecker.class) {
            synchronized (InstalledAppChecker.class) {
                if (instance == null) {
                    instance = new InstalledAppChecker();
                }
            }
            return instance;
        }
    }

    private InstalledAppChecker() {
    }

    public boolean isInstalled(Context context, String appId) {
        if (installedCache != null && installedCache.containsKey(appId)) {
            return installedCache.get(appId).booleanValue();
        }

        PackageInfo packageInfo = null;

        try {
            // This flag also matches packages that were removed with their data kept, so those
            // count as installed.
            packageInfo = context.getPackageManager().getPackageInfo(appId, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // package not found: treated as not installed
        }catch (Error e){
            e.printStackTrace();
        }
        // Any exception or Error leaves packageInfo null, so the id is cached as not installed.
        if (packageInfo != null) {
            if (installedCache != null) {
                installedCache.put(appId, Boolean.valueOf(true));
            }
            return true;
        }
        if (installedCache == null) {
            return false;
        }
        installedCache.put(appId, Boolean.valueOf(false));
        return false;
    }
}
