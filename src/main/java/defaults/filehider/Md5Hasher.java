/*
 * Returns the MD5 digest of a string as lowercase hex: hashString digests the text's
 * default-charset bytes, and toHex writes two digits per byte, giving 32 characters, or an empty
 * string if MD5 is unavailable.
 */
package defaults.filehider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher
{
    public String hashString(String message)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes(), 0, message.getBytes().length);
            byte[] hash = digest.digest();
            return toHex(hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public String toHex(byte[] bytes)
    {
        if (bytes == null)
            return "";

        StringBuffer sb = new StringBuffer(bytes.length * 2);

        for (byte b : bytes)
            appendHexByte(sb, b);

        return sb.toString();
    }

    private void appendHexByte(StringBuffer sb, byte b)
    {
        String digits = "0123456789abcdef";
        // Because the shift sign-extends, the mask keeps only the high nibble: for byte 0xA3
        // (-93), b >> 4 is -6, and & 0xf gives 10, 'a'; b & 0xf gives 3, appending "a3".
        sb.append(digits.charAt((b >> 4) & 0xf)).append(
                digits.charAt(b & 0xf));
    }
}
