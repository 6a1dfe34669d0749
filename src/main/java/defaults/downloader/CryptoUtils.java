/*
 * Hashing and decryption helpers. md5 hashes a string's bytes and passes the digest to toHex,
 * which renders it as lowercase hex. decryptAes splits a Base64 payload into an IV and AES-CBC
 * ciphertext and returns the UTF-8 plaintext; on any failure it reports the error and returns an
 * empty string.
 */
package defaults.downloader;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Null input yields an empty string rather than a digest. The text is encoded with the
     * platform default charset, so the hash of non-ASCII text depends on that charset.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes(), 0, text.getBytes().length);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces two characters per byte, so a 16-byte MD5 digest becomes 32 hex characters; null
     * input gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            appendHexByte(stringBuffer, bytes[i]);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(StringBuffer buffer, byte b) {
        // The & 0xF after the shift removes sign extension. For byte -1, (-1 >> 4) & 0xF = 15 and
        // -1 & 0xF = 15, so "ff" is appended.
        buffer.append("0123456789abcdef".charAt(b >> 4 & 0xF)).append("0123456789abcdef".charAt(b & 0xF));
    }

    // Input is Base64 (NO_WRAP) of a 16-byte IV followed by the AES-CBC ciphertext
    public static String decryptAes(Context context, String key, String encoded) {
        try {
            // Flag 2 is Base64.NO_WRAP. If the decoded payload is shorter than 16 bytes, the
            // second copyOfRange throws, and the catch returns an empty string.
            byte[] data = Base64.decode(encoded, 2);
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            data = Arrays.copyOfRange(data, 16, data.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key string's UTF-8 bytes are used directly as the AES key, so they must total
            // 16, 24 or 32 bytes, or init throws.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            return new String(cipher.doFinal(data), "utf-8");
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(context, e);
            AnalyticsLogger.logEventWithParams(context, "error par", "11", "");
            return "";
        }
    }
}
