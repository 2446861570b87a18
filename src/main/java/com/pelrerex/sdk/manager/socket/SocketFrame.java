package com.pelrerex.sdk.manager.socket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * One TCP frame (big-endian): type (0 ack, 1 post, 2 request, 3 response), serial number, notice type,
 * uid, frame number and count, content length, sender id (length byte + bytes), content, then a CRC32
 * over all of that and the terminator "$_@-". A message longer than MAX_CONTENT is split into several
 * frames with the same serial number.
 */
public class SocketFrame {
	/**
	 * Head: type 1, serial 2, notice type 2, uid 2, frame number 1, frame count 1, content length
	 * 2 and sid length 1, so 12 bytes. With a sid of up to 255 bytes and 8 trailer bytes,
	 * MAX_CONTENT is 1024 - 12 - 255 - 8 = 749.
	 */
	private static final int HEAD_SIZE = 12;
	private static final byte[] END = "$_@-".getBytes();
	// a whole frame must fit the 1024-byte receive buffer of SocketManager
	private static final int MAX_CONTENT = 1024 - HEAD_SIZE - 255 - 8;

	/**
	 * Serial number of the last message sent; 0 again when a session ends.
	 */
	public static short ChannelID = 0;

	private byte type;
	private short serailNo;
	private short noticeType;
	private short uid;
	private int frameNum;
	private int frameCount;
	private String sid;
	private byte[] msgContent;

	public static synchronized List<SocketFrame> createFrames(byte[] msg, byte type, short noticeType, short uid, String sid) {
		// The method is synchronized, so concurrent messages get distinct serial numbers. After
		// 32767 the serial wraps to -32768.
		short serialNo = ++ChannelID;
		// Ceiling division with at least one frame. Empty content gives one empty frame; 1500
		// bytes give 3 frames of 749, 749 and 2.
		int count = Math.max(1, (msg.length + MAX_CONTENT - 1) / MAX_CONTENT);
		List<SocketFrame> frames = new ArrayList<SocketFrame>();
		for (int i = 0; i < count; i++) {
			SocketFrame f = new SocketFrame();
			f.type = type;
			f.serailNo = serialNo;
			f.noticeType = noticeType;
			f.uid = uid;
			f.frameNum = i;
			f.frameCount = count;
			f.sid = sid;
			int from = i * MAX_CONTENT;
			f.msgContent = new byte[Math.min(MAX_CONTENT, msg.length - from)];
			System.arraycopy(msg, from, f.msgContent, 0, f.msgContent.length);
			frames.add(f);
		}
		return frames;
	}

	/**
	 * The answer to a server heartbeat: an ack with status 0.
	 */
	public static List<SocketFrame> getResponeHeartFrames(short serialNo) {
		SocketFrame f = new SocketFrame();
		f.type = 0;
		f.serailNo = serialNo;
		f.frameCount = 1;
		f.sid = "";
		// Two zero bytes carry status 0.
		f.msgContent = new byte[2];
		List<SocketFrame> frames = new ArrayList<SocketFrame>();
		frames.add(f);
		return frames;
	}

	public static byte[] frame2Byte(SocketFrame f) {
		// A null sid is sent with length 0. Its length is a single byte, so the sid must encode to
		// at most 255 bytes.
		byte[] sid = f.sid == null ? new byte[0] : f.sid.getBytes();
		int len = HEAD_SIZE + sid.length + f.msgContent.length;
		// The extra 8 bytes hold the CRC32 and the 4-byte terminator.
		ByteBuffer b = ByteBuffer.allocate(len + 8);
		b.put(f.type);
		b.putShort(f.serailNo);
		b.putShort(f.noticeType);
		b.putShort(f.uid);
		// Each is one byte, and byte2Frame reads it back unsigned, so values up to 255 round-trip.
		b.put((byte) f.frameNum);
		b.put((byte) f.frameCount);
		b.putShort((short) f.msgContent.length);
		b.put((byte) sid.length);
		b.put(sid);
		b.put(f.msgContent);
		CRC32 crc32 = new CRC32();
		// The CRC covers bytes 0 to len-1 of the backing array, that is head, sid and content, but
		// not the trailer.
		crc32.update(b.array(), 0, len);
		// getValue returns the CRC unsigned in a long, and the cast keeps its low 32 bits.
		b.putInt((int) crc32.getValue());
		b.put(END);
		return b.array();
	}

	/**
	 * Reads a whole frame, trailer included (the caller has checked the CRC).
	 */
	public static SocketFrame byte2Frame(byte[] wholeFrame) {
		ByteBuffer b = ByteBuffer.wrap(wholeFrame);
		SocketFrame f = new SocketFrame();
		f.type = b.get();
		f.serailNo = b.getShort();
		f.noticeType = b.getShort();
		f.uid = b.getShort();
		f.frameNum = b.get() & 0xff;
		f.frameCount = b.get() & 0xff;
		// The content length comes before the sid in the head, but the content comes after the
		// sid. So the array is sized here and filled only after the sid is read.
		byte[] content = new byte[b.getShort() & 0xffff];
		byte[] sid = new byte[b.get() & 0xff];
		b.get(sid);
		f.sid = new String(sid);
		b.get(content);
		f.msgContent = content;
		return f;
	}

	public byte getType() {
		return type;
	}

	public short getSerailNo() {
		return serailNo;
	}

	/**
	 * A post carries its message type in the first two content bytes; 0 is a heartbeat.
	 */
	public short getMsgType() {
		// Fewer than two bytes also give 0, the same as a heartbeat. Content {0x00, 0x1C} gives
		// 28.
		return msgContent.length < 2 ? 0 : (short) (((msgContent[0] & 0xff) << 8) | (msgContent[1] & 0xff));
	}

	public int getFrameNum() {
		return frameNum;
	}

	public void setFrameNum(int frameNum) {
		this.frameNum = frameNum;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}
}
