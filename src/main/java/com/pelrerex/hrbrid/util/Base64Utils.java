package com.pelrerex.hrbrid.util;

import android.util.Base64;

/**
 * Base64 for the JS bridge; encode has no line breaks, since its output goes into the page.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // DEFAULT also accepts input that contains line breaks.
        return Base64.decode(str, Base64.DEFAULT);
    }
}
