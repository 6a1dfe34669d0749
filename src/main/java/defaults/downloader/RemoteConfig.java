/*
 * Holds 27 string values taken from an asset. loadConfig reads a serialized String from the asset,
 * decodes it with StringCodec, and decrypts it with a key read through DownloadUtils. It then
 * parses the result as JSON and copies the keys "method_0" to "method_26" into static fields. Each
 * getter calls loadConfig when its field is empty, so one successful load serves all getters. A
 * failed load or a missing key leaves a field empty, and the next call to that getter reads the
 * asset again.
 */
package defaults.downloader;

import android.content.Context;
import android.text.TextUtils;

import defaults.downloader.download.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.json.JSONObject;

public class RemoteConfig {
    private static String placeholderValue = "";
    /**
     * Each configValueN holds the JSON value under "method_N"; an empty value means the config is
     * not loaded yet or the key is absent.
     */
    private static String configValue0 = "";
    private static String configValue1 = "";
    private static String configValue2 = "";
    private static String configValue3 = "";
    private static String configValue4 = "";
    private static String configValue5 = "";
    private static String configValue6 = "";
    private static String configValue7 = "";
    private static String configValue8 = "";
    private static String configValue9 = "";
    private static String configValue10 = "";
    private static String configValue11 = "";
    private static String configValue12 = "";
    private static String configValue13 = "";
    private static String configValue14 = "";
    private static String configValue15 = "";
    private static String configValue16 = "";
    private static String configValue17 = "";
    private static String configValue18 = "";
    private static String configValue19 = "";
    private static String configValue20 = "";
    private static String configValue21 = "";
    private static String configValue22 = "";
    private static String configValue23 = "";
    private static String configValue24 = "";
    private static String configValue25 = "";
    private static String configValue26 = "";
    private static int counter = 0;
    private static RemoteConfig instance = null;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        // Creates the single instance on the first call while holding the class lock.
        synchronized (RemoteConfig.class) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public static void initialize(Context context, String key) {
        synchronized (RemoteConfig.class) {
        }
    }

    public void logException(Throwable throwable) {
    }

    /**
     * Returns "method_4", loading the whole config only while the field is still empty.
     */
    public static String getConfigValue4(Context context) {
        if (TextUtils.isEmpty(configValue4)) {
            loadConfig(context);
        }
        return configValue4;
    }

    /**
     * Same lazy load, backed by "method_8".
     */
    public static String getConfigValue8(Context context) {
        if (TextUtils.isEmpty(configValue8)) {
            loadConfig(context);
        }
        return configValue8;
    }

    /**
     * Same lazy load, backed by "method_5".
     */
    public static String getConfigValue5(Context context) {
        if (TextUtils.isEmpty(configValue5)) {
            loadConfig(context);
        }
        return configValue5;
    }

    /**
     * Same lazy load, backed by "method_6".
     */
    public static String getConfigValue6(Context context) {
        if (TextUtils.isEmpty(configValue6)) {
            loadConfig(context);
        }
        return configValue6;
    }

    /**
     * Same lazy load, backed by "method_7".
     */
    public static String getConfigValue7(Context context) {
        if (TextUtils.isEmpty(configValue7)) {
            loadConfig(context);
        }
        return configValue7;
    }

    /**
     * Same lazy load, backed by "method_1".
     */
    public static String getConfigValue1(Context context) {
        if (TextUtils.isEmpty(configValue1)) {
            loadConfig(context);
        }
        return configValue1;
    }

    /**
     * Same lazy load, backed by "method_0".
     */
    public static String getConfigValue0(Context context) {
        if (TextUtils.isEmpty(configValue0)) {
            loadConfig(context);
        }
        return configValue0;
    }

    /**
     * Same lazy load, backed by "method_2".
     */
    public static String getConfigValue2(Context context) {
        if (TextUtils.isEmpty(configValue2)) {
            loadConfig(context);
        }
        return configValue2;
    }

    /**
     * Same lazy load, backed by "method_3".
     */
    public static String getConfigValue3(Context context) {
        if (TextUtils.isEmpty(configValue3)) {
            loadConfig(context);
        }
        return configValue3;
    }

    /**
     * Same lazy load, backed by "method_9".
     */
    public static String getConfigValue9(Context context) {
        if (TextUtils.isEmpty(configValue9)) {
            loadConfig(context);
        }
        return configValue9;
    }

    /**
     * Same lazy load, backed by "method_10".
     */
    public static String getConfigValue10(Context context) {
        if (TextUtils.isEmpty(configValue10)) {
            loadConfig(context);
        }
        return configValue10;
    }

    /**
     * Same lazy load, backed by "method_11".
     */
    public static String getConfigValue11(Context context) {
        if (TextUtils.isEmpty(configValue11)) {
            loadConfig(context);
        }
        return configValue11;
    }

    /**
     * Same lazy load, backed by "method_12".
     */
    public static String getConfigValue12(Context context) {
        if (TextUtils.isEmpty(configValue12)) {
            loadConfig(context);
        }
        return configValue12;
    }

    /**
     * Same lazy load, backed by "method_13".
     */
    public static String getConfigValue13(Context context) {
        if (TextUtils.isEmpty(configValue13)) {
            loadConfig(context);
        }
        return configValue13;
    }

    /**
     * Same lazy load, backed by "method_14".
     */
    public static String getConfigValue14(Context context) {
        if (TextUtils.isEmpty(configValue14)) {
            loadConfig(context);
        }
        return configValue14;
    }

    /**
     * Same lazy load, backed by "method_15".
     */
    public static String getConfigValue15(Context context) {
        if (TextUtils.isEmpty(configValue15)) {
            loadConfig(context);
        }
        return configValue15;
    }

    /**
     * Same lazy load, backed by "method_16".
     */
    public static String getConfigValue16(Context context) {
        if (TextUtils.isEmpty(configValue16)) {
            loadConfig(context);
        }
        return configValue16;
    }

    /**
     * Same lazy load, backed by "method_17".
     */
    public static String getConfigValue17(Context context) {
        if (TextUtils.isEmpty(configValue17)) {
            loadConfig(context);
        }
        return configValue17;
    }

    /**
     * Same lazy load, backed by "method_18".
     */
    public static String getConfigValue18(Context context) {
        if (TextUtils.isEmpty(configValue18)) {
            loadConfig(context);
        }
        return configValue18;
    }

    /**
     * Same lazy load, backed by "method_19".
     */
    public static String getConfigValue19(Context context) {
        if (TextUtils.isEmpty(configValue19)) {
            loadConfig(context);
        }
        return configValue19;
    }

    /**
     * Same lazy load, backed by "method_20".
     */
    public static String getConfigValue20(Context context) {
        if (TextUtils.isEmpty(configValue20)) {
            loadConfig(context);
        }
        return configValue20;
    }

    /**
     * Same lazy load, backed by "method_21".
     */
    public static String getConfigValue21(Context context) {
        if (TextUtils.isEmpty(configValue21)) {
            loadConfig(context);
        }
        return configValue21;
    }

    /**
     * Same lazy load, backed by "method_22".
     */
    public static String getConfigValue22(Context context) {
        if (TextUtils.isEmpty(configValue22)) {
            loadConfig(context);
        }
        return configValue22;
    }

    /**
     * Same lazy load, backed by "method_23".
     */
    public static String getConfigValue23(Context context) {
        if (TextUtils.isEmpty(configValue23)) {
            loadConfig(context);
        }
        return configValue23;
    }

    /**
     * Same lazy load, backed by "method_24".
     */
    public static String getConfigValue24(Context context) {
        if (TextUtils.isEmpty(configValue24)) {
            loadConfig(context);
        }
        return configValue24;
    }

    /**
     * The site whose pages may not save images.
     */
    public static String getBlockedSite(Context context) {
        // Backed by the "method_25" key and loaded the same lazy way.
        if (TextUtils.isEmpty(configValue25)) {
            loadConfig(context);
        }
        return configValue25;
    }

    // The config is an encrypted JSON string serialized into an asset file
    private static void loadConfig(Context context) {
        try {
            // A missing asset makes open throw an IOException; the outermost catch absorbs it
            // silently, and every field stays empty.
            InputStream inputStream = context.getResources().getAssets().open("index.png");
            ObjectInputStream objectInputStream;
            try {
                // If the stream header cannot be read, the error is reported and the stream is
                // left null; readObject below then throws a NullPointerException, which the
                // Exception catch reports.
                objectInputStream = new ObjectInputStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().logException(context, e);
                objectInputStream = null;
            }
            try {
                // readObject must return a String, or the cast throws. decryptAes returns an empty
                // string on failure, and parsing that as JSON throws, so a bad key or payload also
                // ends in the Exception catch.
                JSONObject jSONObject = new JSONObject(CryptoUtils.decryptAes(context, DownloadUtils.readKeyFromAssets(context), StringCodec.decode((String) objectInputStream.readObject())));
                // optString returns an empty string for a missing key, which makes that field's
                // getter retry the load.
                configValue0 = jSONObject.optString("method_0");
                configValue1 = jSONObject.optString("method_1");
                configValue2 = jSONObject.optString("method_2");
                configValue3 = jSONObject.optString("method_3");
                configValue4 = jSONObject.optString("method_4");
                configValue5 = jSONObject.optString("method_5");
                configValue6 = jSONObject.optString("method_6");
                configValue7 = jSONObject.optString("method_7");
                configValue8 = jSONObject.optString("method_8");
                configValue9 = jSONObject.optString("method_9");
                configValue10 = jSONObject.optString("method_10");
                configValue11 = jSONObject.optString("method_11");
                configValue12 = jSONObject.optString("method_12");
                configValue13 = jSONObject.optString("method_13");
                configValue14 = jSONObject.optString("method_14");
                configValue15 = jSONObject.optString("method_15");
                configValue16 = jSONObject.optString("method_16");
                configValue17 = jSONObject.optString("method_17");
                configValue18 = jSONObject.optString("method_18");
                configValue19 = jSONObject.optString("method_19");
                configValue20 = jSONObject.optString("method_20");
                configValue21 = jSONObject.optString("method_21");
                configValue22 = jSONObject.optString("method_22");
                configValue23 = jSONObject.optString("method_23");
                configValue24 = jSONObject.optString("method_24");
                configValue25 = jSONObject.optString("method_25");
                configValue26 = jSONObject.optString("method_26");
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.getInstance().logException(context, e);
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        return;
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable throwable) {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        throw throwable;
                    }
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                throw throwable;
            }
        } catch (Throwable ignored) {
        }
    }
}
