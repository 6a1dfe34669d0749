/*
 * Sends the recovery address and PIN to a recovery server and reports the outcome to the UI.
 * retrievePin starts a background thread that calls post, which form-encodes the fields, sends
 * them to the address read from preferences, and turns the reply into an integer code. The thread
 * maps that code, or a connection failure, onto one Callback method, and answer posts the call to
 * the main thread. Each call opens and disconnects its own connection, and nothing is shared
 * between calls.
 */
package defaults.filehider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vault.videolocker.galleryvault.application.MyApplication;

/**
 * Asks the recovery server to e-mail the PIN to the recovery address.
 *
 * The request is a form POST with "email", "pin" and "lang" (e.g. "fr_FR"). The server answers
 * with JSON {"code": n}: 0 when the e-mail was sent, 1 when it refuses the address, anything
 * else when it could not send.
 */
public class PinRecoveryApi {

    /**
     * Used only when the KEY_RECOVERY_URL preference is not set.
     */
    private static final String RECOVERY_URL = "https://pages.example/pin/retrieve";
    /**
     * Preference holding the recovery server's address; RECOVERY_URL when unset. A run or test
     * points it at a server on this machine (stubs: PinRecoveryServer).
     */
    public static final String KEY_RECOVERY_URL = "pinRecoveryUrl";
    /**
     * Applied separately to connecting and to each read, so a slow server can take longer than
     * this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Answers on the main thread.
     */
    public interface Callback {
        /**
         * The server answered: sent is true when the e-mail went out, false when the server
         * could not send it.
         */
        void onResult(boolean sent);

        /**
         * No answer: networkError is true when the server could not be reached, false when it
         * refused the address.
         */
        void onError(boolean networkError);
    }

    public static void retrievePin(final String email, final String pin, final Locale locale, final Callback callback) {
        // The request runs on its own thread because Android refuses network access on the main
        // thread; callers get the answer only through callback.
        new Thread() {
            @Override
            public void run() {
                int code;
                try {
                    // IOException gives onError(true); code 0 gives onResult(true); 1 gives
                    // onError(false); anything else, including -1 for an HTTP error or bad JSON,
                    // gives onResult(false).
                    code = post(email, pin, locale);
                } catch (IOException e) {
                    e.printStackTrace();
                    answer(callback, false, true);
                    return;
                }
                if (code == 0) {
                    answer(callback, true, true);
                } else if (code == 1) {
                    answer(callback, false, false);
                } else {
                    answer(callback, true, false);
                }
            }
        }.start();
    }

    /**
     * Posts the request and gives the server's code, or -1 when the server answers with an HTTP
     * error or something that is not the expected JSON. Throws when the server cannot be reached.
     */
    private static int post(String email, String pin, Locale locale) throws IOException {
        // Each value is percent-encoded so "&" or "=" inside it cannot break the form; a null pin
        // or locale is sent empty, and Locale.FRANCE becomes "fr_FR".
        String form = "email=" + URLEncoder.encode(email, "UTF-8")
                + "&pin=" + URLEncoder.encode(pin == null ? "" : pin, "UTF-8")
                + "&lang=" + URLEncoder.encode(locale == null ? "" : locale.toString(), "UTF-8");
        // The address is read from preferences on every call, so a change takes effect on the next
        // request.
        HttpURLConnection connection = (HttpURLConnection) new URL(DefaultSharedPreferences.getString(KEY_RECOVERY_URL, RECOVERY_URL)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The body is written and the stream closed before getResponseCode, which
                // completes the request and waits for the reply.
                out.write(form.getBytes("UTF-8"));
            } finally {
                IoUtils.closeQuietly(out);
            }
            // A non-200 reply never reaches the JSON parsing, so an error page is not mistaken for
            // a code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
            } finally {
                IoUtils.closeQuietly(in);
            }
            try {
                // getInt throws JSONException for a body that is not JSON and for a missing or
                // non-numeric "code", and both end as -1.
                return new JSONObject(body.toString("UTF-8")).getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        } finally {
            // Runs on every exit, including the -1 returns and thrown IOExceptions.
            connection.disconnect();
        }
    }

    /**
     * isResult picks onResult or onError, and flag is the value passed to it.
     */
    private static void answer(final Callback callback, final boolean isResult, final boolean flag) {
        // Both callback methods run on the main thread, so the callback can update views directly.
        MyApplication.myApplication().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isResult) {
                    callback.onResult(flag);
                } else {
                    callback.onError(flag);
                }
            }
        });
    }
}
