package com.pelrerex.sdk.manager.ble;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A frame exchanged with a device: head, message body and a CRC32 trailer. The device protocol
 * (HeartBreathDevicePacket) says how each part is read and written.
 */
public abstract class DataPacket {
	public String TAG = getClass().getSimpleName();
	public ByteBuffer buffer;
	public BasePacketHead head;
	public BasePacketBody msg;
	public int crc32;

	public abstract boolean check(ByteBuffer buffer);

	public abstract boolean parse(ByteBuffer buffer);

	public abstract ByteBuffer parseBuffer(ByteBuffer b);

	public abstract boolean fill(byte type, byte senquence);

	public abstract ByteBuffer fillBuffer(ByteBuffer b);

	/**
	 * Message content. Reads and writes nothing unless a subclass does, so it also stands for an empty body.
	 */
	public static class BasePacket {

		public ByteBuffer parseBuffer(ByteBuffer b) {
			return b;
		}

		public ByteBuffer fillBuffer(ByteBuffer b) {
			return b;
		}
	}

	/**
	 * A reply: its first byte is the result code (ErrType, 0 = OK). An ACK frame carries only this.
	 */
	public static class BaseRspPack extends BasePacket {
		/** the kind of reply (ACKType for an ACK); not part of the frame */
		public byte type;
		public byte rspCode;

		public BaseRspPack() {
		}

		public BaseRspPack(byte type, byte rspCode) {
			this.type = type;
			this.rspCode = rspCode;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			// At least one byte must remain, or get throws BufferUnderflowException. The buffer is
			// left just past the code, ready for any later fields.
			rspCode = b.get();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.put(rspCode);
			return b;
		}
	}

	public static abstract class BasePacketHead {
		private static byte sSenquence = 0;
		public byte version;
		public byte type;
		public byte senquence;

		/**
		 * Frame sequence shared by all frames sent; a reply echoes it. Wraps around after 255 frames.
		 */
		public synchronized static byte getSenquence() {
			// This is a pre-increment, so the first frame gets 1. As a signed byte the sequence
			// runs 1..127, then -128..-1, then 0; read unsigned, that is 1..255, then 0.
			return ++sSenquence;
		}

		public abstract ByteBuffer parseBuffer(ByteBuffer b);

		public abstract ByteBuffer fillBuffer(ByteBuffer b);
	}

	public static abstract class BasePacketBody {
		public byte type;
		public BasePacket content;
		private short[] packetBody;

		public BasePacketBody() {
		}

		public BasePacketBody(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		public abstract ByteBuffer parseBuffer(BasePacketHead h, ByteBuffer b);

		public abstract ByteBuffer fillBuffer(BasePacketHead h, ByteBuffer b);

		/**
		 * The content bytes as received, unsigned.
		 */
		public void setPacketBody(short[] packetBody) {
			this.packetBody = packetBody;
		}

		public short[] getPacketBody() {
			return packetBody;
		}
	}

	/**
	 * Firmware summary: image length and the CRC32s of its description and binary.
	 */
	public static class BaseUpdateSummary extends BasePacket {
		public int length;
		public int desCrc32;
		public int binCrc32;

		public BaseUpdateSummary() {
		}

		public BaseUpdateSummary(int length, int desCrc32, int binCrc32) {
			this.length = length;
			this.desCrc32 = desCrc32;
			this.binCrc32 = binCrc32;
		}
	}

	/**
	 * One chunk of a firmware image: offset int32, length int16, then the bytes.
	 */
	public static class UpdateDetail extends BasePacket {
		public int offset;
		public short length;
		public byte[] data;

		public UpdateDetail(int offset, short length, byte[] data) {
			this.offset = offset;
			this.length = length;
			this.data = data;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(offset);
			b.putShort(length);
			// The int16 length is read unsigned, so chunks of up to 65535 bytes are written whole.
			// data must hold that many bytes and b must have room for them, or put throws.
			b.put(data, 0, length & 0xffff);
			return b;
		}
	}

	/**
	 * A message body given as raw bytes (may be none).
	 */
	public static class CommonReq extends BasePacket {
		public byte[] data;

		public CommonReq(byte[] data) {
			this.data = data;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// A null array writes nothing and gives an empty body, as the BasePacket default does.
			if (data != null) {
				b.put(data);
			}
			return b;
		}

		@Override
		public String toString() {
			return "CommonReq" + Arrays.toString(data);
		}
	}

	/**
	 * Environment reading (msg 34): result code, then temperature and humidity, one byte each.
	 */
	public static class BaseEnvironmentPacket extends BaseRspPack {
		public byte eTemperature;
		public byte eHumidity;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			// Temperature and humidity follow only an OK code. On any other code nothing past the
			// code is read, and the fields keep their earlier values (0 on a new object).
			if (rspCode == 0) {
				eTemperature = b.get();
				eHumidity = b.get();
			}
			return b;
		}
	}
}
