/*
 * Encodes and decodes framed big-endian binary packets: an 8-byte header (preamble bytes 0x12
 * 0xEF, a 16-bit total length, version, header type, an 8-bit sequence and a CRC-8 over the first
 * seven header bytes), then a body, then a 4-byte CRC32 trailer over everything before it. To
 * decode, check verifies the trailer, and parseBuffer reads the header into PacketHead and hands
 * the rest to PacketBody. PacketBody picks a payload class from the body's message-type byte
 * combined with the header type, and that payload reads its own fields. To encode, msg is set to a
 * PacketBody holding a payload and fill is called. fill writes the packet twice so the real
 * length, the header CRC-8 and the trailer can be patched in. The buffer, head, msg and crc32
 * fields are shared by these steps, and the body sequence counter is static, so it is shared by
 * every instance.
 */
package com.pelrerex.sdk.core.heartbreath;

import com.pelrerex.sdk.manager.CRC;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Each instance owns one buffer that fill writes into; parseBuffer replaces head and msg on every
 * call, so a packet object holds only the last message built or decoded.
 */
public class HeartBreathDevicePacket extends DataPacket {

	/**
	 * The 2048-byte default must hold header, body and trailer together; because of the big-endian
	 * order every short and int goes most significant byte first.
	 */
	public HeartBreathDevicePacket() {
		buffer = ByteBuffer.allocate(2 * 1024);
		buffer.order(ByteOrder.BIG_ENDIAN);
		head = new PacketHead();
	}

	/**
	 * The size must be at least the full packet length, because fill writes all of the header,
	 * body and trailer into this one buffer.
	 */
	public HeartBreathDevicePacket(int size) {
		buffer = ByteBuffer.allocate(size);
		buffer.order(ByteOrder.BIG_ENDIAN);
		head = new PacketHead();
	}

	/**
	 * Runs CRC32 over bytes 0 to limit - 5 of the backing array and compares the result with the
	 * int stored in the last four bytes, read in the passed buffer's byte order. For a 23-byte
	 * packet that is bytes 0 to 18 against 19 to 22. A null buffer or one shorter than four bytes
	 * fails.
	 */
	@Override
	public boolean check(ByteBuffer buffer) {
		if (null != buffer && buffer.limit() >= 4) {
			byte[] buf = buffer.array();
			CRC32 crc32 = new CRC32();
			crc32.update(buf, 0, buffer.limit() - 4);
			return ((int) crc32.getValue() & 0xffffffff) == buffer.getInt(buffer.limit() - 4);
		}
		return false;
	}

	/**
	 * A true result only means the buffer was non-null; whether the body was recognized shows in
	 * the return value of parseBuffer, not here.
	 */
	@Override
	public boolean parse(ByteBuffer buffer) {
		if (null != buffer) {
			parseBuffer(buffer);
			return true;
		}
		return false;
	}

	/**
	 * Reads the header from b's current position, then the body, and returns null when PacketBody
	 * finds no payload class for the header and message type. Neither the preamble nor the header
	 * CRC-8 is verified here.
	 */
	@Override
	public ByteBuffer parseBuffer(ByteBuffer b) {
		head = new PacketHead();
		msg = new PacketBody();
		head.parseBuffer(b);
		ByteBuffer rb = msg.parseBuffer(head, b);
		if (null == rb) {
			return null;
		}
		// The trailer is read by absolute index at limit - 4, so it comes from the end of the data
		// wherever the body parse stopped, and the position is left where the body ended.
		crc32 = b.getInt(b.limit() - 4);
		return b;
	}

	/**
	 * msg must already hold a PacketBody with its payload; head is created on first use and reused
	 * afterwards. When fill returns, the position is 8 (just past the header) and the limit equals
	 * the packet length.
	 */
	@Override
	public boolean fill(byte type, byte senquence) {
		SdkLog.log(TAG + " fill type:" + type + ",seq:" + senquence + ",head:" + (this.head == null));
		PacketHead h;
		if (this.head == null) {
			h = new PacketHead(0, type, senquence);
			this.head = h;
		} else {
			h = (PacketHead) this.head;
			h.set(0, type, senquence);
		}
		// First pass: write the header with length 0, then the body and a 4-byte CRC placeholder.
		// The position afterwards is the full packet length, trailer included. For example, an
		// 8-byte header, a 1-byte type, a 2-byte sequence, an 8-byte HistoryQuery and a 4-byte
		// trailer give 23. The limit an earlier fill set is lifted first.
		buffer.clear();
		ByteBuffer b = fillBuffer(buffer);
		int len = b.position();
		// set stores the measured length and recomputes the header CRC-8, replacing the one
		// written in the first pass, which covered a length of 0.
		h.set(len, type, senquence);
		// Only the header is rewritten in place at offset 0; the body bytes from the first pass
		// stay as they are.
		buffer.limit(h.length);
		buffer.position(0);
		h.fillBuffer(buffer);
		CRC32 crc32 = new CRC32();
		// The trailer CRC covers the header with its final length and the body, that is the first
		// length - 4 bytes, and the absolute putInt overwrites the placeholder without moving the
		// position.
		crc32.update(buffer.array(), 0, h.length - 4);
		this.crc32 = (int) crc32.getValue() & 0xffffffff;
		buffer.putInt(h.length - 4, this.crc32);
		return true;
	}

	/**
	 * Writes the header, the body and the current crc32 field from offset 0, and returns b
	 * positioned just after the trailer; fill reads that position as the total length.
	 */
	@Override
	public ByteBuffer fillBuffer(ByteBuffer b) {
		b.position(0);
		head.fillBuffer(b);
		msg.fillBuffer(head, b);
		b.putInt(crc32);
		return b;
	}

	@Override
	public String toString() {
		return "RestonPacket [TAG=" + TAG + ", head=" + head + ", msg=" + msg + ", crc32=" + crc32 + ", buffer="
				+ buffer + "]";
	}

	/**
	 * Gives the bytes one record takes by summing field lengths of 1, 2 or 4; any other length
	 * adds 0, matching the parse loops, which read nothing for such fields. For example, lengths
	 * {4, 2, 1} give 7, so 10 records need 70 remaining bytes.
	 */
	private static int recordSize(StructureDesc desc) {
		int size = 0;
		for (StructureDesc.FieldDesc fd : desc.descs) {
			if (fd.len == 1 || fd.len == 2 || fd.len == 4) {
				size += fd.len;
			}
		}
		return size;
	}

	/**
	 * These are message-type codes carried in the body's first byte; PacketBody.parseBuffer
	 * switches on them to choose the payload class.
	 */
	public static class PacketMsgType {
		public final static byte MSG_LOGIN = 0; // 登录
		public final static byte MSG_LOGOUT = 1; // 注销
		public final static byte MSG_TIME_SYNC = 2; // 时间同步
		public final static byte MSG_SERVER_VERSION = 3;
		public final static byte MSG_DEVICE_HEATBEAT = 4; // 发现设备
		public final static byte MSG_DEVICE_STATUS = 5;// 设备状态
		public final static byte MSG_NOTICE = 6; // 通知
		public final static byte MSG_REALTIME_DATA_UP = 7;// 实时数据
		public final static byte MSG_REALTIME_DATA_DOWN = 8;// 实时数据
		public final static byte MSG_HISTORY_DATA_QUERY = 9;// 历史数据查询
		public final static byte MSG_HISTORY_DATA_UP = 10;// 历史数据
		public final static byte MSG_HISTORY_DATA_DOWN = 11;// 历史数据
		public final static byte MSG_STATISTICS_DATA_UP = 12;// 统计数据
		public final static byte MSG_STATISTICS_DATA_DOWN = 13;// 统计数据
		public final static byte MSG_USER_CONFIG_UP = 14;// 用户参数配置
		public final static byte MSG_USER_CONFIG_DOWN = 15;
		public final static byte MSG_DEVICE_CONFIG_UP = 16;// 设备参数配置
		public final static byte MSG_DEVICE_CONFIG_DOWN = 17;
		public final static byte MSG_DEVICE_LOG_UP = 18;// 设备日志
		public final static byte MSG_DEVICE_LOG_DOWN = 19;
		public final static byte MSG_DEVICE_VERSION = 20;// 设备版本
		public final static byte MSG_UPDATE_UP = 21;// 固件升级
		public final static byte MSG_UPDATE_DOWN = 22;
		public final static byte MSG_ADVICE_UP = 23;// 建议
		public final static byte MSG_ADVICE_DOWN = 24;
		public final static byte MSG_DEVICE_SET_SAMPLING = 25;
		public final static byte MSG_DEVICE_GET_SAMPLING = 26;
		public final static byte MSG_DEVICE_GET_PRODUCT_INFO = 27;
		public final static byte MSG_DEVICE_GET_POWER_STATUS = 28;
		public final static byte MSG_RAWDATA_POST = 29;
		public final static byte MSG_SET_SLEEP_REMIND = 30;
		public final static byte MSG_GET_SLEEP_REMIND = 31;
		public final static byte MSG_SET_ALARMTIME = 32;
		public final static byte MSG_GET_ALARMTIME = 33;
		public final static byte MSG_GET_ENVIRONMENT_DATA = 34;
	}

	/**
	 * These are result codes read into rspCode; the response classes below read their payload only
	 * when the code equals MSG_ERROR_OK.
	 */
	public static class ErrType {
		public static final byte MSG_ERROR_OK = 0x00;// 成功
		public static final byte MSG_ERROR_INVALID_TYPE = 0x01;// 无效的消息类型
		public static final byte MSG_ERROR_PARAMETER = 0x02;// 参数错误
		public static final byte MSG_ERROR_DATABASE = 0x03;// 数据库错误
		public static final byte MSG_ERROR_USERNAME = 0x04;// 用户名错误
		public static final byte MSG_ERROR_PASSWORD = 0x05;// 密码错误
		public static final byte MSG_ERROR_PRIVILEGE = 0x06;// 权限不够
		public static final byte MSG_ERROR_INACTIVE = 0x07;// 账号未激活
		public static final byte MSG_ERROR_DEVICEID = 0x08;// 设备ID不符
		public static final byte MSG_ERROR_UNBOUND = 0x09;// 设备没绑定帐号
		public static final byte MSG_ERROR_NOT_LOGIN = 0x0a;// 未登录
		public static final byte MSG_ERROR_INVALID_DATA = 0x0b;// 数据异常
		public static final byte MSG_ERROR_UPDATE_HW_VER = 0x0c;// 硬件版本不一致
		public static final byte MSG_ERROR_UPDATE_CHECK = 0x0d;// 校验错误
		public static final byte MSG_ERROR_INVALID_SUMMARY = 0x0e;// 头错误
		public static final byte MSG_ERROR_INVALID_PRODUCT_INFO = 0x0f;// 设备检测失败
		public static final byte MSG_ERROR_UNKOWN = (byte) 0xff;// 未知错误
	}

	public static class ACKType {
		public final static byte PACKAGE_ACK_OK = 0;// 成功
		public final static byte PACKAGE_ACK_INVALID_TYPE = 1;// 无效的消息类型
		public final static byte PACKAGE_ACK_INVALID_LENGTH = 2;// 数据长度错误
		public final static byte PACKAGE_ACK_INVALID_CHECK_SUM = 3;// 校验错误
		public final static byte PACKAGE_ACK_UNKOWN = (byte) 0xff;// 未知错误
	};

	/**
	 * HistoryQueryReq and HistoryQueryRsp switch on this sub-type byte to choose the layout that
	 * follows it.
	 */
	public static class HistoryQueryType {
		public static final byte H_QUERY_SUMMARY = 0x00;// 按概要查询
		public static final byte H_QUERY_RANGE = 0x01;// 按范围查询
	};

	public static class DeviceStatusType {
		public static final byte DEV_NORMAL = 0;
		public static final byte DEV_LOW_POWER = 1;
	};

	public static class UpdateMsgType {
		public final static byte U_UP_SUMMARY = 0;
		public final static byte U_UP_DETAIL = 1;
	}

	public static class NoticeType {
		public static final byte NOTICE_GEBIN_REAL = 0x00;// 开始实时数据
		public static final byte NOTICE_END_REAL = 0x01;// 结束实时数据
		public static final byte NOTICE_GEBIN_REAL_RAW = 0x02;// 开始实时Raw
																// data
		public static final byte NOTICE_END_REAL_RAW = 0x03;// 结束实时Raw data
		public static final byte NOTICE_CLEAR_STATUS = 0x10;// 清除状态
	};

	public static class DeviceConfigType {
		public static final byte DEVICE_CONFIG_THRESHOLD_GAIN = 0x00;// 设备阀值系数
		public static final byte DEVICE_CONFIG_THRESHOLD_BODYMOVE_T = 0x01;// 体动阀值
		public static final byte DEVICE_CONFIG_THRESHOLD_TURNOVER_T = 0x02;// 翻身阀值
		public static final byte DEVICE_CONFIG_REAL_TIME = (byte) 0xf0;// 实时阀值
		public static final byte DEVICE_CONFIG_INVALID = (byte) 0xff;// 无效项
	}

	public static class LoginType {
		public static final byte LOGIN_PASSWORD = 0;
		public static final byte LOGIN_EMAIL = 1;
		public static final byte LOGIN_MEMBER_ID = 2;
		public static final byte LOGIN_TIMEZONE = 3;
	};

	/**
	 * The body is eight bytes, start then end, each a four-byte int; HistoryQueryReq uses it for
	 * both query sub-types.
	 */
	public static class HistoryQuery extends BasePacket {
		public static final int SIZE = 8;
		public int startTime;
		public int endTime;

		public HistoryQuery() {
		}

		public HistoryQuery(int startTime, int endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			startTime = b.getInt();
			endTime = b.getInt();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(startTime);
			b.putInt(endTime);
			return b;
		}
	}

	/**
	 * The layout is twelve bytes: count, first time and last time, each a four-byte int in that
	 * order.
	 */
	public static class HistoryRange extends BasePacket {
		public final static int SIZE = 12;

		public int count;
		public int firstTime;
		public int lastTime;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			count = b.getInt();
			firstTime = b.getInt();
			lastTime = b.getInt();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(count);
			b.putInt(firstTime);
			b.putInt(lastTime);
			return b;
		}
	}

	/**
	 * Each entry is 11 bytes: a 4-byte start, a 2-byte step, a 4-byte record count and a 1-byte
	 * stop mode. HistoryQueryRsp multiplies SIZE by the entry count for its length check, so SIZE
	 * must match these reads.
	 */
	public static class HistorySummary extends BasePacket {
		public static final int SIZE = 11;
		public int startTime;
		public short timeStep;
		public int recordCount;
		public byte stopMode;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			startTime = b.getInt();
			timeStep = b.getShort();
			recordCount = b.getInt();
			stopMode = b.get();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(startTime);
			b.putShort(timeStep);
			b.putInt(recordCount);
			b.put(stopMode);
			return b;
		}
	}

	/**
	 * A two-byte pair, major then minor. It does not extend BasePacket and is embedded by
	 * UpdateSummary and DeviceVersionRsp.
	 */
	public static class Version {
		public final static int SIZE = 2;
		public byte major;
		public byte minor;

		public Version() {

		}

		@Override
		public String toString() {
			return "major:" + major + ",minor:" + minor;
		}

		public Version(byte major, byte minor) {
			this.major = major;
			this.minor = minor;
		}

		public ByteBuffer parseBuffer(ByteBuffer b) {
			major = b.get();
			minor = b.get();
			return b;
		}

		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.put(major);
			b.put(minor);
			return b;
		}

		public int size() {
			return 2;
		}
	}

	/**
	 * The payload starts with rspCode, and the rest is read only on success. The summary branch
	 * fills responseMsg. The range branch keeps only count and logs the other values.
	 */
	public static class HistoryQueryRsp extends BaseRspPack {
		public byte type;
		public int count;// 历史目录项个数或历史数据项个数
		public BasePacket[] responseMsg;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				type = b.get();
				switch (type) {

				case HistoryQueryType.H_QUERY_SUMMARY:
					// count keeps the signed short, while the mask gives the unsigned entry count
					// 0 to 65535; 0xFFFF is stored as -1 but sizes an array of 65535.
					count = b.getShort();
					// The whole list is refused before allocating when it cannot fit. For example,
					// 3 entries need 33 bytes, so 32 remaining bytes return null.
					if ((long) (count & 0xffff) * HistorySummary.SIZE > b.remaining()) {
						return null;
					}
					responseMsg = new HistorySummary[count & 0xffff];
					for (int i = 0; i < responseMsg.length; i++) {
						responseMsg[i] = new HistorySummary();
						responseMsg[i].parseBuffer(b);
					}
					break;
				case HistoryQueryType.H_QUERY_RANGE:
					// The range reply is a 2-byte record count, a 4-byte count and two 4-byte
					// times in seconds; the times are multiplied by 1000 as longs to build Dates
					// for the log.
					short recordCount = b.getShort();
					count = b.getInt();
					int oldestTime = b.getInt();
					int lastTime = b.getInt();
					SdkLog.log("query range rc:" + recordCount
							+ ",dc:" + count
							+ ",stime:" + oldestTime
							+ ",sdate:" + StringUtil.DATE_FORMAT.format(new Date(oldestTime * 1000l))
							+ ",etime:" + lastTime
							+ ",edate:" + StringUtil.DATE_FORMAT.format(new Date(lastTime * 1000l)));
					break;
				// An unknown sub-type returns null, which PacketHeartBreath parsing passes up as
				// an unrecognized body.
				default:
					return null;
				}
			}
			return b;
		}

		public String toString() {
			return "[rspCode:" + rspCode + ",type:" + type + ",count:" + count + "]";
		}
	}

	/**
	 * The wire form is one count byte followed by count two-byte (type, length) pairs. The record
	 * readers use each length to decide how many bytes one field takes.
	 */
	public static class StructureDesc extends BasePacket {
		public static class FieldDesc {
			public final static int SIZE = 2;
			public byte type;
			public byte len;

			public FieldDesc(byte type, byte len) {
				this.type = type;
				this.len = len;
			}
		};

		public byte count;
		public FieldDesc[] descs;

		public StructureDesc() {

		}

		/**
		 * count keeps only the low 8 bits of the array length, so 256 descriptors would be written
		 * as 0; a null array leaves count 0 and descs null, and fillBuffer then writes nothing.
		 */
		public StructureDesc(FieldDesc[] descs) {
			if (descs != null) {
				this.count = (byte) (descs.length & 0xff);
				this.descs = descs;
			}
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			count = b.get();
			// The count is read as unsigned, so a byte of 0xFF gives 255 descriptors, and 510 more
			// bytes are read.
			descs = new FieldDesc[count & 0xff];
			for (int i = 0; i < descs.length; i++) {
				descs[i] = new FieldDesc(b.get(), b.get());
			}
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (descs != null) {
				b.put(count);
				for (FieldDesc fd : descs) {
					b.put(fd.type);
					b.put(fd.len);
				}
			}
			return b;
		}
	}

	/**
	 * Body wrapper: a message-type byte and a 16-bit sequence, followed by the payload, except
	 * when the header type is 0, where only the payload is present.
	 */
	public static class PacketBody extends BasePacketBody {
		private static short msgSenquence = 0;
		public short senquence;

		/**
		 * The counter is shared by all threads and instances, which is why the method is
		 * synchronized. It runs 1 to 32767: incrementing past 32767 overflows to -32768, which is
		 * reset to 1, so 0 is never returned.
		 */
		public synchronized static short getPackSenquence() {
			if (++msgSenquence <= 0) {
				msgSenquence = 1;
			}
			return msgSenquence;
		}

		public PacketBody() {

		}

		@Override
		public String toString() {
			return "type:" + type + ",senquence:" + senquence;
		}

		public PacketBody(byte type, short senquence, BasePacket content) {
			super(type, content);
			this.senquence = senquence;
		}

		/**
		 * Header type 2 maps to the request classes, 3 to the response classes, and 1 only to
		 * realtime, status, notice, raw-data, sampling and power classes. A message type whose
		 * required header type does not match returns null.
		 */
		@Override
		public ByteBuffer parseBuffer(BasePacketHead h, ByteBuffer b) {
			// With header type 0 no type or sequence is read, and the payload is always parsed as
			// BaseRspPack.
			if (h.type != 0) {
				type = b.get();
				senquence = b.getShort();
				// 按消息类型和包头类型选择消息体
				switch (type) {
				case PacketMsgType.MSG_HISTORY_DATA_QUERY:// 历史数据查询
					if (h.type == 2) {
						content = new HistoryQueryReq();
					} else if (h.type == 3) {
						content = new HistoryQueryRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_HISTORY_DATA_DOWN:// 历史数据
					if (h.type == 2) {
						content = new HistoryDataReq();
					} else if (h.type == 3) {
						content = new HistoryDataRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_REALTIME_DATA_UP:// 实时数据
					if (h.type == 1) {
						content = new RealtimeDataRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_STATUS:// 设备状态
					if (h.type == 1) {
						content = new DeviceStatusRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_NOTICE:// 通知
					if (h.type == 1) {
						content = new NoticeRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_VERSION:// 设备版本
					if (h.type == 2) {
						content = new BasePacket();
					} else if (h.type == 3) {
						content = new DeviceVersionRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_UPDATE_UP:// 固件升级
					if (h.type == 2) {
						content = new BasePacket();
					} else if (h.type == 3) {
						content = new UpgradeRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_LOGIN:// 登录
					if (h.type == 2) {
						content = new LoginReq();
					} else if (h.type == 3) {
						content = new LoginRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_LOGOUT:
					if (h.type == 2) {
						content = new LogoutReq();
					} else if (h.type == 3) {
						content = new LoginRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_CONFIG_UP:// 设备参数配置
					if (h.type == 2) {
						content = new DeviceStatusReq();
					} else if (h.type == 3) {
						content = new BaseRspPack();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_CONFIG_DOWN:
					if (h.type == 2) {
						content = new DeviceConfigReq();
					} else if (h.type == 3) {
						content = new DeviceConfigRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_SET_SAMPLING:
					if (h.type == 2) {
						content = new CollectStatusReq();
					} else if (h.type == 3) {
						content = new BaseRspPack();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_SAMPLING:// 采集状态，应答或设备推送
					if (h.type == 2) {
						content = new BasePacket();
					} else if (h.type == 3 || h.type == 1) {
						content = new CollectStatusRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO:
					if (h.type == 2) {
						content = new BasePacket();
					} else if (h.type == 3) {
						content = new ProductInfoRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_DEVICE_GET_POWER_STATUS:// 电量，应答或设备推送
					if (h.type == 2) {
						content = new BasePacket();
					} else if (h.type == 3 || h.type == 1) {
						content = new DevicePowerRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_RAWDATA_POST:
					if (h.type == 1) {
						content = new RawDataRsp();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_SET_SLEEP_REMIND:
					if (h.type == 2) {
						content = new SleepRemindPacket();
					} else if (h.type == 3) {
						content = new BaseRspPack();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_SLEEP_REMIND:
					if (h.type == 3) {
						content = new SleepRemindPacket();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_SET_ALARMTIME:
					if (h.type == 2) {
						content = new AlarmPacket();
					} else if (h.type == 3) {
						content = new BaseRspPack();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_ALARMTIME:
					if (h.type == 3) {
						content = new AlarmPacket();
					} else {
						return null;
					}
					break;
				case PacketMsgType.MSG_GET_ENVIRONMENT_DATA:
					// This case is the only one that ignores the header type.
					content = new BaseEnvironmentPacket();
					break;
				// An unknown message type falls back to a plain BasePacket instead of failing the
				// parse.
				default:
					content = new BasePacket();
					break;
				}
			} else {
				content = new BaseRspPack();
			}
			// Copies every byte between the current position and the trailer into setPacketBody as
			// unsigned values 0 to 255, then rewinds so the chosen payload reads the same bytes.
			// For example, with the position at 11 and the limit at 23, 8 bytes are copied.
			int pos = b.position();
			int len = b.limit() - 4 - pos;
			SdkLog.log("PacketBody parseBuffer pos:" + pos + ",limit:" + b.limit() + ",len:" + len + ",headType:"
					+ h.type + ",type:" + type);
			if (len > 0) {
				short[] packetBody = new short[len];
				for (int i = 0; i < len; i++) {
					packetBody[i] = (short) (b.get() & 0xff);
				}
				setPacketBody(packetBody);
				b.position(pos);
			}
			return content.parseBuffer(b);
		}

		/**
		 * With a null header the type and sequence are written, as for any nonzero header type.
		 * The payload's own return value is passed back, so a payload that returns null makes this
		 * return null too.
		 */
		@Override
		public ByteBuffer fillBuffer(BasePacketHead h, ByteBuffer b) {
			if (null == h || h.type != 0) {
				b.put(type);
				b.putShort(senquence);
			}
			return content.fillBuffer(b);
		}
	}

	/**
	 * On the wire: the two preamble bytes, a 2-byte length counting header, body and trailer, then
	 * version, type, sequence and crc8, one byte each.
	 */
	public static class PacketHead extends BasePacketHead {
		public static final int SIZE = 8;
		public static final byte PRECODE_0 = 0x12;
		public static final byte PRECODE_1 = (byte) 0xef;

		public byte[] preCode = new byte[2];
		public short length;
		public byte crc8;
		/**
		 * This private 8-byte scratch buffer is where crc() serializes the header fields and where
		 * parse(byte[]) stages raw bytes.
		 */
		private ByteBuffer packetBuffer = ByteBuffer.allocate(SIZE).order(ByteOrder.BIG_ENDIAN);

		public PacketHead() {
			clear();
		}

		public PacketHead(int length, byte type, byte senquence) {
			set((short) (length & 0xffff), type, senquence);
		}

		public PacketHead(short length, byte type, byte senquence) {
			set(length, type, senquence);
		}

		@Override
		public String toString() {
			return "len:" + length + ",ver:" + version + ",type:" + type + ",senquence:" + senquence;
		}

		/**
		 * Serializes the current fields, including the old crc8, into the scratch buffer and runs
		 * CRC.CRC8 over only the first SIZE - 1 = 7 bytes, so the stored crc8 never affects its
		 * own value.
		 */
		private byte crc() {
			fillBuffer(packetBuffer);
			return CRC.CRC8((byte) 0, packetBuffer.array(), SIZE - 1);
		}

		/**
		 * Only the low 16 bits of length are kept, so the length field can carry at most 65535.
		 */
		public void set(int length, byte type, byte senquence) {
			set((short) (length & 0xffff), type, senquence);
		}

		/**
		 * Version is always forced to 0, and crc8 is recomputed last, so set must run after any
		 * other field changes for check() to pass.
		 */
		public void set(short length, byte type, byte senquence) {
			preCode[0] = PRECODE_0;
			preCode[1] = PRECODE_1;
			this.length = length;
			this.version = 0;
			this.type = type;
			this.senquence = senquence;
			crc8 = crc();
		}

		public void clear() {
			preCode[0] = PRECODE_0;
			preCode[1] = PRECODE_1;
			length = 0;
			version = 0;
			type = 0;
			senquence = 0;
			crc8 = 0;
		}

		/**
		 * Recomputes the CRC-8 from the fields as they stand, so it verifies a parsed header
		 * against its own crc8 byte.
		 */
		public boolean check() {
			return crc8 == crc();
		}

		/**
		 * Accepts exactly 8 bytes. The return value compares the parsed crc8 with CRC-8 over the
		 * first seven raw bytes; preamble and length are not checked.
		 */
		public boolean parse(byte[] pack) {
			if (null != pack && pack.length == SIZE) {
				packetBuffer.clear();
				packetBuffer.put(pack);
				parseBuffer(packetBuffer);
				return crc8 == CRC.CRC8((byte) 0, pack, SIZE - 1);
			}
			return false;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			// When b is the scratch buffer itself, as in parse(byte[]), this rewind makes the
			// reads start at its offset 0; for any other buffer, reading starts at that buffer's
			// own position.
			packetBuffer.position(0);
			preCode[0] = b.get();
			preCode[1] = b.get();
			length = b.getShort();
			version = b.get();
			type = b.get();
			senquence = b.get();
			crc8 = b.get();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// The header is always written at absolute offset 0, whatever b's position was; this
			// is what lets fill rewrite it in place.
			b.position(0);
			b.put(preCode);
			b.putShort(length);
			b.put(version);
			b.put(type);
			b.put(senquence);
			b.put(crc8);
			return b;
		}
	}

	/** 登录 */
	public static class LoginReq extends BasePacket {
		/**
		 * parseBuffer fills this existing array, so it reads as many bytes as the array holds: 13
		 * by default, or the length of the array passed to the constructor.
		 */
		public byte[] deviceId = new byte[13];
		public int timestamp;
		public StructureDesc desc;
		public Object[] values;

		public LoginReq() {
		}

		public LoginReq(byte[] deviceId, int timestamp, StructureDesc desc, Object[] values) {
			this.deviceId = deviceId;
			this.timestamp = timestamp;
			this.desc = desc;
			this.values = values;
		}

		/**
		 * The layout is the device ID, a 4-byte timestamp and a StructureDesc, followed by one
		 * value per descriptor. Each descriptor's type decides how its value is read.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			if (desc == null) {
				desc = new StructureDesc();
			}
			b.get(deviceId);
			timestamp = b.getInt();
			desc.parseBuffer(b);
			if (desc.descs.length > 0) {
				values = new Object[desc.descs.length];
				for (int i = 0; i < values.length; i++) {
					// Password and email values are read as byte arrays of the descriptor's
					// unsigned length. Member ID and timezone are always read as 4-byte ints
					// whatever the length says, and any other type reads nothing and leaves its
					// slot null.
					switch (desc.descs[i].type) {
					case LoginType.LOGIN_PASSWORD:
					case LoginType.LOGIN_EMAIL:
						values[i] = new byte[desc.descs[i].len & 0xff];
						b.get((byte[]) values[i]);
						break;
					case LoginType.LOGIN_MEMBER_ID:
						values[i] = b.getInt();
						break;
					case LoginType.LOGIN_TIMEZONE:
						values[i] = b.getInt();
						break;
					default:
						break;
					}
				}
			} else {
				values = null;
			}
			return b;
		}

		/**
		 * desc must be non-null, and values must have at least as many entries as desc.descs.
		 * Member ID and timezone entries must be Integer objects, and byte-array entries are
		 * written at their own length, not the descriptor's.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.put(deviceId);
			b.putInt(timestamp);
			desc.fillBuffer(b);
			if (desc.descs != null && desc.descs.length > 0) {
				for (int i = 0; i < values.length; i++) {
					switch (desc.descs[i].type) {
					case LoginType.LOGIN_PASSWORD:
					case LoginType.LOGIN_EMAIL:
						b.put((byte[]) values[i]);
						break;
					case LoginType.LOGIN_MEMBER_ID:

						b.putInt((Integer) values[i]);
						break;
					case LoginType.LOGIN_TIMEZONE:

						b.putInt((Integer) values[i]);
						break;
					default:
						break;
					}
				}
			}
			return b;
		}
	}

	/** 注销 */
	public static class LogoutReq extends BasePacket {
		/**
		 * The whole payload is this four-byte timestamp.
		 */
		public int timestamp;

		public LogoutReq() {
		}

		public LogoutReq(int timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			timestamp = b.getInt();
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(timestamp);
			return b;
		}
	}

	/**
	 * The four-byte timestamp follows rspCode only on success. The parser also uses this class for
	 * logout replies.
	 */
	public static class LoginRsp extends BaseRspPack {
		public final static int SIZE = 5;
		public int timestamp;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				timestamp = b.getInt();
			}
			return b;
		}

		public String toString() {
			return "[rspCode:" + rspCode
					+ ",timestamp:" + timestamp + "]";
		}
	}

	/**
	 * One count byte, then count pairs of type and value bytes.
	 */
	public static class NoticeRsp extends BasePacket {
		public static class NoticeItem {
			public final static int SIZE = 2;
			public byte type;
			public byte value;

			public NoticeItem(byte type) {
				this.type = type;
				value = 0;
			}

			public NoticeItem(byte type, byte value) {
				this.type = type;
				this.value = value;
			}
		}

		public byte count;
		public NoticeItem[] items;

		public NoticeRsp() {

		}

		/**
		 * An empty or null array leaves items null, so fillBuffer writes nothing at all, not even
		 * a zero count.
		 */
		public NoticeRsp(NoticeItem[] items) {
			if (items != null && items.length > 0) {
				this.count = (byte) (items.length & 0xff);
				this.items = items;
			}
		}

		public NoticeRsp(NoticeItem item) {
			this.count = 1;
			this.items = new NoticeItem[] { item };
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			count = b.get();
			// The count is read as unsigned, so up to 255 two-byte items are read.
			items = new NoticeItem[count & 0x00ff];
			for (int i = 0; i < items.length; i++) {
				items[i] = new NoticeItem(b.get(), b.get());
			}
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (items != null && items.length > 0) {
				b.put(count);
				for (NoticeItem w : items) {
					b.put(w.type);
					b.put(w.value);
				}
			}
			return b;
		}
	}

	/**
	 * The layout is the same as NoticeRsp: one unsigned count byte, then that many (type, value)
	 * byte pairs.
	 */
	public static class DeviceStatus extends BasePacket {
		public static class DeviceStatusItem {
			public final static int SIZE = 2;
			public byte type;
			public byte value;

			public DeviceStatusItem() {
			}

			public DeviceStatusItem(byte type, byte value) {
				this.type = type;
				this.value = value;
			}
		}

		public byte count;
		public DeviceStatusItem[] items;

		public DeviceStatus() {

		}

		public DeviceStatus(DeviceStatusItem[] items) {
			if (items != null && items.length > 0) {
				this.count = (byte) (items.length & 0xff);
				this.items = items;
			}
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			count = b.get();
			items = new DeviceStatusItem[count & 0x00ff];
			for (int i = 0; i < items.length; i++) {
				items[i] = new DeviceStatusItem(b.get(), b.get());
			}
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (items != null && items.length > 0) {
				b.put(count);
				for (DeviceStatusItem w : items) {
					b.put(w.type);
					b.put(w.value);
				}
			}
			return b;
		}
	}

	/**
	 * Any existing status object is reused and overwritten on parse, and fillBuffer needs status
	 * to be non-null.
	 */
	public static class DeviceStatusRsp extends BasePacket {
		public DeviceStatus status;

		public DeviceStatusRsp() {

		}

		public DeviceStatusRsp(DeviceStatus status) {
			this.status = status;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			if (status == null) {
				status = new DeviceStatus();
			}
			status.parseBuffer(b);
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {

			status.fillBuffer(b);
			return b;
		}
	}

	/**
	 * One sub-type byte, then the query body.
	 */
	public static class HistoryQueryReq extends BasePacket {
		public byte type;
		public BasePacket queryMsg;

		public HistoryQueryReq() {
		}

		public HistoryQueryReq(byte type, BasePacket queryMsg) {
			this.type = type;
			this.queryMsg = queryMsg;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			type = b.get();
			// A query object supplied by the constructor is parsed as is, whatever sub-type byte
			// arrives. Otherwise both known sub-types read an 8-byte HistoryQuery, and an unknown
			// one returns null.
			if (queryMsg == null) {
				switch (type) {
				case HistoryQueryType.H_QUERY_SUMMARY:
					queryMsg = new HistoryQuery();
					break;
				case HistoryQueryType.H_QUERY_RANGE:
					queryMsg = new HistoryQuery();
					break;
				default:
					return null;
				}
			}
			queryMsg.parseBuffer(b);
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// Without a query object nothing is written, not even the sub-type byte.
			if (queryMsg != null) {
				b.put(type);
				queryMsg.fillBuffer(b);
			}
			return b;
		}
	}

	/**
	 * The layout is a 4-byte start time, a 4-byte start index, a 2-byte count and a StructureDesc
	 * naming the fields wanted per record.
	 */
	public static class HistoryDataReq extends BasePacket {
		public int startTime;
		public int startIndex;
		public short count;
		public StructureDesc desc;

		public HistoryDataReq() {
		}

		public HistoryDataReq(int startTime, int startIndex, short count, StructureDesc desc) {
			this.startTime = startTime;
			this.startIndex = startIndex;
			this.count = count;
			this.desc = desc;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			if (desc == null) {
				desc = new StructureDesc();
			}
			startTime = b.getInt();
			startIndex = b.getInt();
			count = b.getShort();
			desc.parseBuffer(b);
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// Returns null when there is no descriptor or desc.count is not positive. Because
			// desc.count is a signed byte, descriptor counts from 128 to 255 also take the null
			// path.
			if (desc != null && desc.count > 0) {
				b.putInt(startTime);
				b.putInt(startIndex);
				b.putShort(count);
				desc.fillBuffer(b);
			} else {
				return null;
			}
			return b;
		}
	}

	/**
	 * On success the layout is start time, start index, count and a StructureDesc, then count
	 * records. Each record has one field per descriptor, sized by that descriptor's length.
	 */
	public static class HistoryDataRsp extends BaseRspPack {
		public int startTime;
		public int startIndex;
		public short count;
		public StructureDesc desc;
		public int[][] values;

		public HistoryDataRsp() {

		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			if (desc == null) {
				desc = new StructureDesc();
			}
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				startTime = b.getInt();
				startIndex = b.getInt();
				count = b.getShort();
				desc.parseBuffer(b);
				// count is a signed short, so values 0x8000 and above are negative; these take the
				// else branch and leave values null.
				if (count > 0) {
					// The length check uses recordSize. For example, count 4 with field lengths
					// {2, 2} needs 16 remaining bytes, or null is returned before anything is
					// allocated.
					if ((long) (count & 0xffff) * recordSize(desc) > b.remaining()) {
						return null;
					}
					values = new int[count & 0xffff][desc.descs.length];
					for (int i = 0; i < values.length; i++) {
						for (int j = 0; j < values[0].length; j++) {
							// Lengths 1 and 2 are widened as unsigned, so 0xFFFF becomes 65535,
							// while length 4 keeps its sign. A field of any other length stays 0
							// and consumes no bytes.
							switch (desc.descs[j].len) {
							case 1:
								values[i][j] = b.get() & 0x00ff;
								break;
							case 2:
								values[i][j] = b.getShort() & 0x0ffff;
								break;
							case 4:
								values[i][j] = b.getInt();
								break;
							default:
								break;
							}
						}
					}
				} else {
					values = null;
				}
			}
			return b;
		}

		public String toString() {
			return "[rspCode:" + rspCode + ",startTime:" + startTime + ",startIndex:" + startIndex + ",count:" + count + "]";
		}
	}

	/**
	 * Only encodes: parseBuffer always returns null. The written form is 16 bytes: hardware and
	 * software versions of two bytes each, then length, desCrc32 and binCrc32 as four-byte ints.
	 */
	public static class UpdateSummary extends BaseUpdateSummary {
		public Version HWVersion;
		public Version SWVersion;

		public UpdateSummary() {
		}

		public UpdateSummary(Version HWVersion, Version SWVersion, int length, int desCrc32, int binCrc32) {
			super(length, desCrc32, binCrc32);
			this.HWVersion = HWVersion;
			this.SWVersion = SWVersion;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			return null;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// If either version is missing, nothing is written, and the inherited length and CRC
			// fields are skipped too.
			if (SWVersion == null || HWVersion == null) {
				return b;
			}
			HWVersion.fillBuffer(b);
			SWVersion.fillBuffer(b);
			b.putInt(length);
			b.putInt(desCrc32);
			b.putInt(binCrc32);
			return b;
		}
	}

	/**
	 * The layout is a 4-byte index, a 2-byte offset and a 2-byte count, followed by count unsigned
	 * 16-bit samples.
	 */
	public static class RawDataRsp extends BasePacket {
		public int index;
		public short offset;
		public short count;
		public int values[];

		public RawDataRsp() {
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			index = b.getInt();
			offset = b.getShort();
			count = b.getShort();
			// A zero or negative count (0x8000 and above) returns b without touching values, so an
			// array from an earlier parse survives. Otherwise count × 2 bytes must remain; for
			// example, count 5 needs 10.
			if (count > 0) {
				if ((long) (count & 0xffff) * 2 > b.remaining()) {
					return null;
				}
				values = new int[count & 0xffff];
				for (int i = 0; i < values.length; i++) {
					values[i] = (b.getShort() & 0xffff);
				}
			} else {
				return b;
			}
			return b;
		}
		
		/**
		 * This parse uses the same layout but first jumps to absolute offset 16, whatever the
		 * current position, so the caller must pass a buffer laid out from its start.
		 */
		public ByteBuffer parseBufferNox1(ByteBuffer b) {
			b.position(16);
			index = b.getInt();
			offset = b.getShort();
			count = b.getShort();
			if (count > 0) {
				if ((long) (count & 0xffff) * 2 > b.remaining()) {
					return null;
				}
				values = new int[count & 0xffff];
				for (int i = 0; i < values.length; i++) {
					values[i] = (b.getShort() & 0xffff);
				}
			} else {
				return b;
			}
			return b;
		}
	}

	/**
	 * The layout is a 4-byte time, a 2-byte offset, a 2-byte count and a StructureDesc, followed
	 * by records read the same way as in HistoryDataRsp.
	 */
	public static class RealtimeDataRsp extends BasePacket {
		public int time;
		public short offset;
		public short count;
		public StructureDesc desc;
		public int values[][];

		public RealtimeDataRsp() {
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			if (desc == null) {
				desc = new StructureDesc();
			}
			time = b.getInt();
			offset = b.getShort();
			count = b.getShort();
			desc.parseBuffer(b);
			if (count > 0) {
				// Only the low byte of count sizes the records: 0x0105 gives 5. The check uses
				// recordSize; for example, 5 records of lengths {4, 1} need 25 bytes.
				if ((long) (count & 0xff) * recordSize(desc) > b.remaining()) {
					return null;
				}
				values = new int[count & 0xff][desc.descs.length];
				for (int i = 0; i < values.length; i++) {
					for (int j = 0; j < values[0].length; j++) {
						switch (desc.descs[j].len) {
						case 1:
							values[i][j] = b.get() & 0x00ff;
							break;
						case 2:
							values[i][j] = b.getShort() & 0x0ffff;
							break;
						case 4:
							values[i][j] = b.getInt();
							break;
						default:
							break;
						}
					}
				}
			} else {
				return b;
			}
			return b;
		}

		/**
		 * desc must be non-null. values must hold at least (count & 0xff) rows of desc.count
		 * columns, and the full count short is written even though only its low byte sets how many
		 * records follow.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(time);
			b.putShort(offset);
			b.putShort(count);
			desc.fillBuffer(b);
			if (count > 0) {
				for (int i = 0; i < (count & 0xff); i++) {
					for (int j = 0; j < desc.count; j++) {
						switch (desc.descs[j].len) {
						case 1:
							b.put((byte) (values[i][j] & 0x00ff));
							break;
						case 2:
							b.putShort((short) (values[i][j] & 0x0ffff));
							break;
						case 4:
							b.putInt(values[i][j]);
							break;
						default:
							break;
						}
					}
				}
			} else {
				return b;
			}
			return b;
		}
	}

	/**
	 * The four version bytes follow rspCode only on success; version is then formatted as
	 * major.minor with two minor digits, so 1 and 5 give "1.05".
	 */
	public static class DeviceVersionRsp extends BaseRspPack {
		public Version HWVersion;
		public Version SWVersion;
		public String version; // 设备软件版本

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				if (HWVersion == null) {
					HWVersion = new Version();
				}
				if (SWVersion == null) {
					SWVersion = new Version();
				}
				HWVersion.parseBuffer(b);
				SWVersion.parseBuffer(b);
			}
			// SWVersion can be left over from an earlier successful parse, so a failed reply on a
			// reused object rebuilds version from the old bytes.
			if (SWVersion != null) {
				int major = SWVersion.major & 0xff;
				int minor = SWVersion.minor & 0xff;
				version = major + "." + String.format("%02d", minor);
			}
			return b;
		}

		@Override
		public String toString() {
			return "rspCode:" + rspCode + ",hwv:" + HWVersion + ",swv:" + SWVersion;
		}
	}

	/**
	 * 记录状态请求包
	 */
	public static class CollectStatusReq extends BasePacket {
		// 同步时间
		public int timestamp;
		// 记录或停止记录
		public byte status;

		public CollectStatusReq() {
			super();
		}

		public CollectStatusReq(int timestamp, byte status) {
			this.timestamp = timestamp;
			this.status = status;
		}

		/**
		 * Five bytes: the four-byte timestamp, then the status byte.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.putInt(timestamp);
			b.put(status);
			return b;
		}
	}

	/**
	 * 记录状态响应包
	 */
	public static class CollectStatusRsp extends BaseRspPack {
		/**
		 * status is set only when rspCode is MSG_ERROR_OK; otherwise it keeps its previous value.
		 */
		public byte status;

		@Override
		public String toString() {
			return "[rspCode:" + rspCode + ",status:" + status + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				status = b.get();
			}
			return b;
		}
	}

	/**
	 * 采样状态定义
	 */
	public static class SamplingStatusType {
		public static final byte SAMPLING_NONE = 0x00;
		public static final byte SAMPLING_ING = 0x01;
	}

	/**
	 * 设备配置请求包
	 */
	public static class DeviceConfigReq extends BasePacket {
		/**
		 * count mirrors typeList.length masked to 8 bits and is set only by the array constructor.
		 */
		public byte count;
		public byte[] typeList;

		public DeviceConfigReq() {
			super();
		}

		public DeviceConfigReq(byte[] typeList) {
			if (typeList != null && typeList.length > 0) {
				this.count = (byte) (typeList.length & 0x0ff);
				this.typeList = typeList;
			}
		}

		/**
		 * With no types nothing is written, not even a zero count; otherwise one count byte is
		 * followed by one byte per type.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (typeList == null || typeList.length <= 0) {
				return b;
			}
			b.put(count);
			for (byte type : typeList) {
				b.put(type);
			}
			return b;
		}
	}

	/**
	 * 设备配置响应包
	 */
	public static class DeviceConfigRsp extends BaseRspPack {
		public byte count;
		public DeviceConfigItem[] items;

		/**
		 * On success one unsigned count byte is followed by count items of DeviceConfigItem.SIZE =
		 * 5 bytes each, a type byte then a four-byte value.
		 */
		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				count = b.get();
				items = new DeviceConfigItem[count & 0xff];
				for (int i = 0; i < items.length; i++) {
					items[i] = new DeviceConfigItem(b.get(), b.getInt());
				}
			}
			return b;
		}
	}

	/**
	 * This type/value pair is shared by DeviceConfigRsp decoding and DeviceStatusReq encoding, in
	 * the same 5-byte layout.
	 */
	public static class DeviceConfigItem {
		public static final int SIZE = 5;
		public byte type;
		public int value;

		public DeviceConfigItem() {
		}

		public DeviceConfigItem(byte type, int value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * 设备信息请求包
	 */
	public static class DeviceStatusReq extends BasePacket {
		/**
		 * count is set only by the array constructor, as items.length masked to 8 bits.
		 */
		public byte count;
		public DeviceConfigItem[] items;

		public DeviceStatusReq() {
			super();
		}

		public DeviceStatusReq(DeviceConfigItem[] items) {
			if (items != null && items.length > 0) {
				this.count = (byte) (items.length & 0x0ff);
				this.items = items;
			}
		}

		/**
		 * Like DeviceConfigReq, an empty list writes nothing; otherwise a count byte is followed
		 * by 5 bytes per item.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (items == null || items.length <= 0) {
				return b;
			}
			b.put(count);
			for (DeviceConfigItem it : items) {
				b.put(it.type);
				b.putInt(it.value);
			}
			return b;
		}
	}

	/**
	 * 更新指示响应包
	 */
	public static class UpgradeRsp extends BaseRspPack {
		/**
		 * count is a 2-byte value read only on success.
		 */
		public short count;

		@Override
		public String toString() {
			return "rspCode:" + rspCode
					+ ",count:" + count;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				count = b.getShort();
			}
			return b;
		}
	}

	/**
	 * 更新请求包
	 */
	public static class UpgradeReq extends BasePacket {
		/**
		 * One type byte followed by the nested content's own encoding.
		 */
		public byte type;
		public BasePacket content;

		public UpgradeReq() {

		}

		public UpgradeReq(byte type, BasePacket content) {
			this.type = type;
			this.content = content;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			// Without content nothing is written, not even the type byte.
			if (content != null) {
				b.put(type);
				content.fillBuffer(b);
			}
			return b;
		}
	}

	/**
	 * On success two bytes follow rspCode: charge status, then battery percentage.
	 */
	public static class DevicePowerRsp extends BaseRspPack {
		public byte chargeStatus;
		public byte batteryPer;

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			rspCode = b.get();
			if (rspCode == ErrType.MSG_ERROR_OK) {
				chargeStatus = b.get();
				batteryPer = b.get();
			}
			return b;
		}
	}

	/**
	 * rspCode is checked after the base class parse. On success 21 bytes follow: four version
	 * bytes, a four-byte time and a 13-byte device ID.
	 */
	public static class ProductInfoRsp extends BaseRspPack {
		public byte hardwareMainVer;
		public byte hardwareMinorVer;
		public byte softwareMainVer;
		public byte softwareMinorVer;
		public int productTime;
		public String deviceId;

		@Override
		public String toString() {
			return "MsgDeviceProductInfo [hardwareMainVer=" + hardwareMainVer + ", hardwareMinorVer=" + hardwareMinorVer + ", softwareMainVer="
					+ softwareMainVer + ", softwareMinorVer=" + softwareMinorVer + ", productTime=" + productTime + ", deviceId=" + deviceId + "]";
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			super.parseBuffer(b);
			byte[] devId = new byte[13];
			if (rspCode == ErrType.MSG_ERROR_OK) {
				hardwareMainVer = b.get();
				hardwareMinorVer = b.get();
				softwareMainVer = b.get();
				softwareMinorVer = b.get();
				productTime = b.getInt();
				b.get(devId);
				// The ID bytes are decoded with the platform default charset, and any padding
				// bytes become characters of the string.
				deviceId = new String(devId);
			}
			return b;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			return super.fillBuffer(b);
		}
	}

	/**
	 * The same class serves both directions: decoding expects the base class fields and then four
	 * bytes on success, while encoding writes only the four bytes, without rspCode.
	 */
	public static class SleepRemindPacket extends BaseRspPack {
		public byte enable;
		public byte hour;
		public byte minute;
		public byte repeat;

		public SleepRemindPacket() {

		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			super.parseBuffer(b);
			if (rspCode == ErrType.MSG_ERROR_OK) {
				enable = b.get();
				hour = b.get();
				minute = b.get();
				repeat = b.get();
			}
			return b;
		}

		/**
		 * Each int is cast to a byte, so only its low 8 bits are sent; for example, a repeat of
		 * 300 is sent as 44.
		 */
		public SleepRemindPacket(boolean enable, int hour, int minute, int repeat) {
			super();
			this.enable = (byte) (enable ? 1 : 0);
			this.hour = (byte) hour;
			this.minute = (byte) minute;
			this.repeat = (byte) repeat;
		}

		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			b.put(enable);
			b.put(hour);
			b.put(minute);
			b.put(repeat);
			return b;
		}
	}

	public static class AlarmPacket extends BaseRspPack {
		public byte autoGet;
		public byte timeRange;
		public byte hourOfDay;
		public byte minute;
		public byte week;

		/**
		 * An autoGet of -1 marks an alarm that has not been set, so fillBuffer writes nothing for
		 * a default-built packet.
		 */
		public AlarmPacket() {
			autoGet = -1;
		}

		public AlarmPacket(byte autoGet, byte timeRange, byte hourOfDay, byte minute, byte week) {
			super();
			this.autoGet = autoGet;
			this.timeRange = timeRange;
			this.hourOfDay = hourOfDay;
			this.minute = minute;
			this.week = week;
		}

		@Override
		public ByteBuffer parseBuffer(ByteBuffer b) {
			super.parseBuffer(b);
			if (rspCode == ErrType.MSG_ERROR_OK) {
				autoGet = b.get();
				timeRange = b.get();
				hourOfDay = b.get();
				minute = b.get();
				week = b.get();
			}
			return b;
		}

		/**
		 * Writes five bytes only when autoGet is zero or positive; any negative byte, that is
		 * values 0x80 to 0xFF, suppresses the whole payload.
		 */
		@Override
		public ByteBuffer fillBuffer(ByteBuffer b) {
			if (autoGet >= 0) {
				b.put(autoGet);
				b.put(timeRange);
				b.put(hourOfDay);
				b.put(minute);
				b.put(week);
			}
			return b;
		}
	}
}
