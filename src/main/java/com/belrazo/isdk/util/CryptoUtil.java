/*
 * Encodes bytes as Base64 or lowercase hex, computes an HMAC-SHA256 digest as URL-safe Base64
 * without trailing padding, and decodes that URL-safe form back to bytes. hmac_sha256_base64
 * passes its digest to safeBase64, which encodes with the URL-safe flag and then strips line
 * breaks and one '=' through removePadding. modifiedBase64Decode reverses that form, mapping each
 * character through base64Value. The only shared state is the constant hex digit table.
 */
package com.belrazo.isdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Unlike safeBase64, this keeps '=' padding, the encoder's line breaks and the '+' and '/'
     * characters.
     */
    public static String base64(byte[] data) {
        if (data == null)
            return null;

        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Key and message become bytes in the platform default charset. If the algorithm is
     * unavailable or the key is rejected, the stack trace is printed and null is returned.
     */
    public static String hmac_sha256_base64(String message, String key) {
        Mac mac;
        try {
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac = Mac.getInstance("HmacSHA256");
            mac.init(key_spec);
            return safeBase64(mac.doFinal(message.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void main(String args[]) {
        System.out.println(hmac_sha256_base64("fwerhy23wsuser@mail.example1402579991373", "YOUR_SECRET_KEY"));
    }

    /**
     * Each group of four characters yields three bytes, and a trailing group of two or three
     * yields one or two bytes. For example, "QQ" gives b[0]=b[1]=16, and (16<<2)|(16>>>4) = 65,
     * the byte 'A'.
     */
    public static byte[] modifiedBase64Decode(String in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4];
        int inLen = in.trim().length();

        if (in.endsWith("="))
            in = in.substring(0, inLen - 1);

        inLen = in.length();
        byte[] buffer = in.getBytes(StandardCharsets.UTF_8);

        int i = 0;
        while (inLen >= 2) {
            b[0] = base64Value(buffer[i]);
            b[1] = base64Value(buffer[i + 1]);

            out.write((byte) ((int) b[0] << 2 | ((int) b[1]) >>> 4));


            if (inLen < 3) {
                break;
            }

            b[2] = base64Value(buffer[i + 2]);
            // The left shift leaves high bits that the byte cast drops, so only the low four bits
            // of b[1] survive.
            out.write((byte) ((int) b[1] << 4 | ((int) b[2]) >>> 2));

            if (inLen < 4) {
                break;
            }

            b[3] = base64Value(buffer[i + 3]);
            out.write((byte) ((int) b[2] << 6 | (int) b[3]));

            inLen -= 4;
            i += 4;
        }

        return out.toByteArray();
    }

    public static String removePadding(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return base64;
        }

        // strip line breaks and one trailing padding character
        String rv = base64.replaceAll("\n", "");
        int len = rv.length();
        // Line breaks must be removed before this check, because the encoder ends its output with
        // a newline that would hide the '='.
        if (rv.endsWith("=")) {
            rv = rv.substring(0, len - 1);
        }

        return rv;
    }

    public static String safeBase64(byte[] data) {
        if (data == null)
            return null;

        // URL_SAFE uses '-' and '_', the same alphabet base64Value decodes.
        String base64 = Base64.encodeToString(data, Base64.URL_SAFE);
        return removePadding(base64);
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Masking before the shift keeps negative bytes in range, so -1 (0xff) becomes "ff".
            sb.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[data[i] & 0x0f]);
        }

        return sb.toString();
    }

    /**
     * Any other byte, including '=', '+' and '/', maps to 0.
     */
    private static byte base64Value(byte b) {
        byte v = 0;
        if ((b >= 'A') && (b <= 'Z')) {
            v = (byte) (b - 'A');
        } else if ((b >= 'a') && (b <= 'z')) {
            v = (byte) ((b - 'a') + 26);
        } else if ((b >= '0') && (b <= '9')) {
            v = (byte) ((b - '0') + 52);
        } else if (b == '-') {
            v = 62;
        } else if (b == '_') {
            v = 63;
        }

        return v;
    }
}
