/*
 * Stores and reads int, boolean, string and long values under string keys in the app's default
 * shared preferences, fetched anew on each call from the context that
 * MyApplication.getApplicationContext_() returns. Each setter writes through a fresh editor with
 * apply(), so the getters see the new value at once while the disk write happens in the
 * background. Each getter returns the caller's default when the key is absent.
 */
package defaults.filehider;

import android.preference.PreferenceManager;

import vault.videolocker.galleryvault.application.MyApplication;

/**
 * <h1>default shared preference</h1>
 */

public class DefaultSharedPreferences
{

    public static void setInt(String PREF_KEY, int INT)
    {
        PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).edit().putInt(PREF_KEY, INT).apply();


    }

    /**
     * Returns DEFAULT_INT only when the key is absent; if the key holds a value of another type,
     * such as one stored by setString, the preferences library throws ClassCastException rather
     * than returning the default.
     */
    public static int getInt(String PREF_KEY, int DEFAULT_INT)
    {
        return PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).getInt(PREF_KEY, DEFAULT_INT);
    }


    public static void setBoolean(String PREF_KEY, boolean BOOLEAN)
    {
        PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).edit().putBoolean(PREF_KEY, BOOLEAN)
                .apply();
    }

    /**
     * Storing under a key that already holds another type replaces that value, so the typed
     * getters for the old type will then throw.
     */
    public static void setString(String PREF_KEY, String STRING)
    {
        PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).edit().putString(PREF_KEY, STRING).apply();
    }

    public static String getString(String PREF_KEY, String DEFAULT_STRING)
    {
        return PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).getString(PREF_KEY, DEFAULT_STRING);
    }

    public static void setLong(String PREF_KEY, long LONG)
    {
        PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).edit().putLong(PREF_KEY, LONG).apply();
    }

    public static long getLong(String PREF_KEY, long DEFAULT_LONG)
    {
        return PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).getLong(PREF_KEY, DEFAULT_LONG);
    }

    /**
     * True for a key stored with any type, even when its stored value equals the default a getter
     * would return.
     */
    public static boolean hasKey(String PREF_KEY)
    {
        return PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).contains(PREF_KEY);
    }

    public static boolean getBoolean(String PREF_KEY, boolean DEFAULT_BOOLEAN)
    {
        return PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getApplicationContext_()).getBoolean(PREF_KEY, DEFAULT_BOOLEAN);
    }
}
