package com.pelrerex.sdk.manager;

/**
 * CRC8 of the frame head (polynomial x^8 + x^2 + x + 1, 0x07, MSB first, no final xor).
 */
public class CRC {

	/**
	 * len may be shorter than data to cover only a prefix. For example, init 0 with data {0x01}
	 * gives 0x07.
	 */
	public static byte CRC8(byte init, byte[] data, int len) {
		int crc = init & 0xff;
		for (int i = 0; i < len; i++) {
			crc ^= data[i] & 0xff;
			for (int j = 0; j < 8; j++) {
				// Shifts left and xors with 0x07 when the top bit falls out; the mask keeps crc
				// within 8 bits of the int.
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
			}
		}
		return (byte) crc;
	}
}
