/*
 * Byte conversion helper; for example (short) 0x1234 becomes {0x12, 0x34}.
 */
package com.pelrerex.h5framework.util;

/**
 * 字节转换
 */
public class ByteUtils {

    /**
     * short转2字节，高位在前（大端）
     */
    public static byte[] short2byte(short s) {
        return new byte[]{(byte) ((s >> 8) & 0xff), (byte) (s & 0xff)};
    }
}
