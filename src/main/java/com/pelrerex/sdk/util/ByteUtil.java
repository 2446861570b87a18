package com.pelrerex.sdk.util;

/**
 * Big-endian conversions, as in the rest of the SDK.
 */
public class ByteUtil {

	/**
	 * Each int narrowed to one byte.
	 */
	public static byte[] int2ByteArray(int[] values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only the low 8 bits are kept: 300 gives 44.
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	public static short byte2short(byte[] b, int off) {
		// & 0xff stops sign extension: {0x01, 0x02} gives 258.
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static byte[] short2byte(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	public static int byte2Int(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}
}
