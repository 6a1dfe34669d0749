/*
 * Stateless static helpers shared across the app. Several only forward to IoUtils or
 * DownloadHelper so callers have one place to reach; the rest build intents for sharing, support
 * e-mail and the store, catching ActivityNotFoundException so a missing handler does not crash the
 * caller. shareFile is the one helper that writes files, placing a copy without the header in the
 * cache before sharing.
 */
package defaults.filehider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.util.Locale;

import defaults.downloader.download.DownloadHelper;
import vault.videolocker.galleryvault.R;

/**
 * Small shared helpers: closing resources, file names, number and duration text, and the intents
 * for sharing, e-mail and the Play Store.
 */
public class CloseUtils {

    /**
     * Address that feedback and support e-mails are written to.
     */
    private static final String SUPPORT_EMAIL = "support@pages.example";

    /**
     * Size of the header that hidden photos carry in front of their data (see
     * MediaFileManager.hideMediaFiles).
     */
    static final int HIDDEN_HEADER_SIZE = 587;

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }

    public static void closeCursor(Cursor cursor) {
        // The isClosed test makes a second close harmless, so finally blocks may call this on a
        // cursor already closed elsewhere.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The last part of the path, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". Null for a null path.
     */
    public static String fileNameFromPath(String path) {
        return IoUtils.getFileName(path);
    }

    /**
     * Like fileNameFromPath, but gives def for a null path or one with no name part.
     */
    public static String getFileName(String path, String def) {
        String name = IoUtils.getFileName(path);
        return TextUtils.isEmpty(name) ? def : name;
    }

    /**
     * Milliseconds as "mm:ss" or "hh:mm:ss".
     */
    public static String formatDuration(long ms) {
        return DownloadHelper.formatDuration(ms);
    }

    /**
     * The text as a float, e.g. "1.5" or " -0.25 ". Text that is null, empty or not a number
     * gives def.
     */
    public static float parseFloatOrDefault(CharSequence text, float def) {
        if (text == null) {
            return def;
        }
        try {
            // Trimming first lets surrounding spaces parse; Float.parseFloat also accepts forms
            // such as "NaN", "Infinity" and "2f", which come back as those values rather than def.
            return Float.parseFloat(text.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parseFloat(CharSequence text, float def) {
        return parseFloatOrDefault(text, def);
    }

    /**
     * The locale for a language code from SharedPrefrence.getLanguage, "language" or
     * "language_COUNTRY" (e.g. "zh_TW"). A null or empty code gives the device's locale.
     */
    public static Locale getLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            // The system resources carry the device's configuration, not any locale the app may
            // have applied to its own resources.
            return Resources.getSystem().getConfiguration().locale;
        }
        int separator = language.indexOf('_');
        // "pt_BR" splits at index 2 into language "pt" and country "BR"; a code without an
        // underscore, such as "de", becomes a language-only locale.
        if (separator > 0) {
            return new Locale(language.substring(0, separator), language.substring(separator + 1));
        }
        return new Locale(language);
    }

    /**
     * Sends the file through the system share sheet. A file with the hidden-photo header
     * (hasHeader) is first copied without it into the cache, under its display name, so the
     * receiver gets a normal image.
     */
    public static void shareFile(Activity activity, String path, String name, String mimeType, boolean hasHeader) {
        File file = new File(path);
        if (hasHeader) {
            File dir = new File(IoUtils.getCacheDirectory(activity), "share");
            dir.mkdirs();
            // The display name gives the receiver a readable file name, and the same display name
            // always maps to the same file in the share folder.
            File copy = new File(dir, TextUtils.isEmpty(name) ? file.getName() : name);
            if (!IoUtils.copyFileWithStream(file, copy, HIDDEN_HEADER_SIZE, null)) {
                // On a failed copy the user sees a toast and nothing is shared.
                MessageHelper.showToast(R.string.failed);
                return;
            }
            file = copy;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // The file travels as the uri from DownloadHelper.getFileUri, and the read grant lets the
        // chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, DownloadHelper.getFileUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A chooser is shown even when only one app could take the share, titled with the
            // share action's string.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an e-mail to support about PIN recovery. The recovery address always goes in the
     * message. The PIN goes in only when afterSent is set: the address matched but the recovery
     * server could not send it, so support sends it by hand.
     */
    public static void sendFeedbackEmail(Activity activity, String subject, String email, String pin,
            boolean afterSent) {
        StringBuilder body = new StringBuilder();
        body.append("E-mail: ").append(email);
        // Without afterSent the body is the "E-mail: " line alone; with it a second "PIN: " line
        // follows.
        if (afterSent) {
            body.append("\nPIN: ").append(pin);
        }
        sendEmail(activity, subject, body.toString());
    }

    /**
     * Opens an e-mail to support with the user's text, followed by the extra text (e.g. an error
     * shown on screen) when there is one.
     */
    public static void sendFeedback(Activity activity, String text, String extra, String subject) {
        // Two parts separated by a blank line when extra is given; a null or empty extra leaves
        // the user's text alone.
        String body = TextUtils.isEmpty(extra) ? text : text + "\n\n" + extra;
        sendEmail(activity, subject, body);
    }

    private static void sendEmail(Activity activity, String subject, String body) {
        // SENDTO with a bare mailto uri narrows the handlers to e-mail apps; the recipient,
        // subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Without a mail app there is nowhere to send it, and the screen stays as it is.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when Google Play services is installed and enabled.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        return AppUtils.isAppEnabled(context, "com.google.android.gms");
    }

    /**
     * Opens the app's page in the Play Store app, or on the Play website when the store is
     * missing. A non-null referrer is passed on in the link.
     */
    public static void openPlayStore(Activity activity, String packageName, String referrer) {
        // With packageName "com.example.app" and referrer "a=b" the query is
        // "details?id=com.example.app&referrer=a%3Db"; encoding keeps the referrer's own = and &
        // from splitting the link.
        String query = "details?id=" + packageName;
        if (referrer != null) {
            query += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        // Pinning the store package makes the market link fail with ActivityNotFoundException when
        // the store is absent, which leads to the web fallback below.
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + query)));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
