/*
 * Hashing and encoding helpers that both work on a string's UTF-8 bytes, plus one shared pattern
 * for day strings.
 */
package com.pelrerex.hrbrid.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used by several
     * threads at once.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * md5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The width of 2 keeps a leading zero, so a byte 0x0a gives "0a" and the hash
                // stays 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64(String str) {
        return Base64Utils.encode(str.getBytes(Charset.forName("UTF-8")));
    }
}
