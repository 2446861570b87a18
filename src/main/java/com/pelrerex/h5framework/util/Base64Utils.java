/*
 * Base64 helpers over android.util.Base64 that let binary data cross the JS bridge as text.
 */
package com.pelrerex.h5framework.util;

import android.util.Base64;

/**
 * Base64编解码（标准字母表，带填充）
 */
public class Base64Utils {

    /**
     * 编码，不换行：结果会放进js的单引号字符串里，换行会打断js调用
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解码，忽略换行等空白
     */
    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
