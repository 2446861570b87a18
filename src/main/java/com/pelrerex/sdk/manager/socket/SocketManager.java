/*
 * Builds a request/response protocol on top of SocketHelper. Outgoing messages are split into
 * SocketFrames and queued on the helper. Incoming bytes are cut at a terminator, checked with
 * CRC32, merged across multi-part frames, and then routed. Heartbeats are answered, other server
 * posts go to parsePost, and replies are offered to mReceiveQueue keyed by serial number.
 * sendMsg2Server blocks, polling that queue every 10 ms until the matching reply arrives or
 * CALLBACK_TIMEOUT passes. Helper state changes return through socketCallback into callbackState,
 * which logs in before reporting CONNECTED. Subclasses supply parseAck, parseRespone and
 * parsePost.
 */
package com.pelrerex.sdk.manager.socket;

import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.CRC32;

public abstract class SocketManager extends DeviceManager implements IDeviceCallback {

	/**
	 * Message being reassembled from multi-part frames; its frameNum records the last part merged
	 * into it.
	 */
	private SocketFrame mFrame = null;
	private DataPackBlockingQueue<SocketFrame> mReceiveQueue;
	private SocketHelper mHelper;

	private boolean needLogin = true;// 默认需要登录

	protected SocketManager() {
		mHelper = new SocketHelper();
		mHelper.registCallback(socketCallback);
		mReceiveQueue = new DataPackBlockingQueue<SocketFrame>();
	}

	protected boolean isNeedLogin() {
		return needLogin;
	}

	protected void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	@Override
	public void release() {
		// ChannelID is static and so shared by every instance; the helper is closed without a
		// state callback.
		SocketFrame.ChannelID = 0;
		mHelper.disConnect(false);
		mHelper.unregistCallback(socketCallback);
		mReceiveQueue = null;
	}

	@Override
	public void disconnect() {
		SocketFrame.ChannelID = 0;
		mHelper.disConnect();
	}

	@Override
	public void connectDevice(final String ip, final int port) {
		SdkLog.log(TAG + " connectDevice----------ip:" + ip + ",port:" + port + ",connS:"+mConnectionState);
		// Any state other than DISCONNECT, including CONNECTING, just re-reports the current state
		// instead of starting a second connect.
		if(mConnectionState!=CONNECTION_STATE.DISCONNECT){
			callbackState(mConnectionState);
			return;
		}
		mConnectType = ConnectType.TCP;
		callbackState(CONNECTION_STATE.CONNECTING);
		// Runs on the executor because helper.connect blocks for up to 6 attempts of 6 s each.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mHelper.connect(SocketManager.this, ip, port);
			}
		});
	}

	@Override
	protected void callbackState(CONNECTION_STATE state) {
		// A raw socket connection is only reported as CONNECTED after login succeeds; a failed
		// login closes it and is reported as DISCONNECT.
		if (state == CONNECTION_STATE.CONNECTED) {
			// login() blocks on requestServer, so the thread that reported CONNECTED waits for the
			// reply; on failure the helper closes without its own callback, so DISCONNECT is
			// reported only once, here.
			if (isNeedLogin()) {
				if (login()) {
					state = CONNECTION_STATE.CONNECTED;
				} else {
					state = CONNECTION_STATE.DISCONNECT;
					mHelper.disConnect(false);
				}
			}
		}
		super.callbackState(state);
	}

	public boolean getSocketAddress() {
		ByteBuffer bb = ByteBuffer.allocate(1024);
		bb.put((byte) 1);
		byte[] vin = "".getBytes();
		bb.put(vin);
		CallbackData cd = requestServer(toArray(bb), (short) 1028);
		if (cd.isSuccess()) {
			ByteBuffer bbs = ByteBuffer.wrap((byte[]) cd.getResult());
			// Reply layout: 2-byte status, four address bytes and a 2-byte port; each address byte
			// is masked with 0xff so 0xC8 prints as 200 and not -56.
			short code = bbs.getShort();
			if (code == 0) {
				StringBuffer sbIP = new StringBuffer();
				sbIP.append((bbs.get() & 0xff)).append(".");
				sbIP.append((bbs.get() & 0xff)).append(".");
				sbIP.append((bbs.get() & 0xff)).append(".");
				sbIP.append((bbs.get() & 0xff));
				String ip = sbIP.toString();
				int port = bbs.getShort();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean loginByUser() {
		try {
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] um = "".getBytes();
		ByteBuffer bb = ByteBuffer.allocate(1024);
		bb.put((byte) 0);
		bb.putInt(100);
		bb.put(um);
		CallbackData cd = requestServer(toArray(bb), (short) 512);
		return cd.isSuccess();
	}

	public boolean login() {
		ByteBuffer bb = ByteBuffer.allocate(1024);
		bb.put((byte) 0);
		byte[] sid = "".getBytes();
		bb.put(sid);
		CallbackData cd = requestServer(toArray(bb), (short) 517);
		SdkLog.log(TAG + " login by sid cd:" + cd);
		return cd.isSuccess();
	}

	byte[] toArray(ByteBuffer bb) {
		((Buffer) bb).limit(bb.position());
		byte[] data = new byte[bb.limit()];
		System.arraycopy(bb.array(), 0, data, 0, data.length);
		return data;
	}

	@Override
	public CONNECTION_STATE getConnectionState() {
		// Derived only from the socket, not from login, and it overwrites mConnectionState; a
		// connected socket still logging in reads as CONNECTED.
		if (!mHelper.isSocketConnected()) {
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		} else {
			mConnectionState = CONNECTION_STATE.CONNECTED;
		}
		return mConnectionState;
	}

	protected void sendFrameList(List<SocketFrame> frames) {
		for (SocketFrame f : frames) {
			mHelper.sendByteBuffer2Server(ByteBuffer.wrap(SocketFrame.frame2Byte(f)));
		}
	}

	public void requestServerAync(byte[] msgInfo, short noticeType) {
		requestServerAync(msgInfo, noticeType, (short) 0);
	}

	public void requestServerAync(short noticeType) {
		requestServerAync(new byte[0], noticeType, (short) 0);
	}

	public void requestServerAync(byte[] msgInfo, short noticeType, short uid) {
		// Requests use frame type 2 with the caller's notice type; posts below use type 1 with
		// fixed notice 0x100 and the caller's msgType.
		sendMsg2ServerAsync(msgInfo, (byte) 2, noticeType, (short) 0, uid);
	}

	public CallbackData requestServer(byte[] msgInfo, short noticeType) {
		return requestServer(msgInfo, noticeType, (short) 0);
	}

	public CallbackData requestServer(short noticeType) {
		return requestServer(new byte[0], noticeType, (short) 0);
	}

	public CallbackData requestServer(short noticeType, short uid) {
		return requestServer(new byte[0], noticeType, uid);
	}

	public CallbackData requestServer(byte[] msgInfo, short noticeType, short uid) {
		return requestServer(msgInfo, noticeType, uid, (byte) 3);
	}

	public CallbackData requestServer(byte[] msgInfo, short noticeType, short uid, byte retryCount) {
		return sendMsg2Server(msgInfo, (byte) 2, noticeType, (short) 0, uid, retryCount);
	}

	public void postServerAync(byte[] msgInfo, short msgType) {
		postServerAync(msgInfo, msgType, (short) 0);
	}

	public void postServerAync(byte[] msgInfo, short msgType, short uid) {
		sendMsg2ServerAsync(msgInfo, (byte) 1, (short) 0x100, msgType, uid);
	}

	public CallbackData postServer(byte[] msgInfo, short msgType) {
		return postServer(msgInfo, msgType, (short) 0);
	}

	public CallbackData postServer(byte[] msgInfo, short msgType, short uid) {
		return sendMsg2Server(msgInfo, (byte) 1, (short) 0x100, msgType, uid, (byte) 3);
	}

	public void sendMsg2ServerAsync(final byte[] msgInfo, final byte type, final short noticeType, final short msgType,
			final short uid) {
		// Runs the blocking exchange on the executor and delivers the CallbackData through
		// dataCallback.
		sTheadExecutor.execute(new Runnable() {
			public void run() {
				CallbackData cd = sendMsg2Server(msgInfo, type, noticeType, msgType, uid, (byte) 3);
				dataCallback(cd);
			}
		});
	}

	@Override
	public boolean isConnected() {
		if (!mHelper.isSocketConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Status in the result: -1 not connected, -2 no reply within CALLBACK_TIMEOUT, 0 success,
	 * otherwise the first two bytes of the reply content. Reply types 0 and 3 also get parseAck or
	 * parseRespone; other types get only the raw content. If sendData sent nothing it returns 0,
	 * and the loop waits on serial 0 until timeout.
	 */
	public CallbackData sendMsg2Server(byte[] msgInfo, byte type, short noticeType, short msgType, short uid,
			byte retryCount) {
		CallbackData cd = new CallbackData<>();
		cd.setCallbackType(noticeType);
		int serialNo = 0;
		try {
			if (isConnected()) {
				serialNo = sendData(msgInfo, type, noticeType, msgType, uid, retryCount);
			} else {
				cd.setStatus((short) -1);
				return cd;
			}

			long start = System.currentTimeMillis();
			while (true) {
				SocketFrame f = mReceiveQueue.peek(serialNo);
				if (f != null) {
					short status = ByteUtil.byte2short(f.getMsgContent(), 0);
					if (status == 0) {
						cd.setStatus((short) 0);
						cd.setResult(f.getMsgContent());
						switch (f.getType()) {
						case 0:
							parseAck(cd, f);
							break;
						case 3:
							parseRespone(cd, f);
							break;
						}
					} else {
						cd.setStatus(status);
					}
					return cd;

				} else {
					if (System.currentTimeMillis() - start >= CALLBACK_TIMEOUT) {
						cd.setStatus((short) -2);
						return cd;
					}
					SystemClock.sleep(10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cd;
	}

	public void attendDeviceNetWork(String deviceId, short deviceType) {
		if (!checkSocketConnectState((short) 0x100, (short) 66)) {
			return;
		}
		// Payload: 2-byte msg type 66, device id bytes, 2-byte device type; the 18-byte array fits
		// ids of up to 14 bytes.
		byte[] data = new byte[18];
		byte[] idBytes = deviceId.getBytes();
		System.arraycopy(ByteUtil.short2byte((short) 66), 0, data, 0, 2);
		System.arraycopy(idBytes, 0, data, 2, idBytes.length);
		int offset = idBytes.length + 2;
		System.arraycopy(ByteUtil.short2byte(deviceType), 0, data, offset, 2);
		postServerAync(data, (short) 66);
	}

	public void updateFireware(String deviceId, short deviceType, short version, int flag) {
		if (!checkSocketConnectState((short) 0x100, (short) 32)) {
			return;
		}
		// With a 14-byte id the layout exactly fills 21 bytes: type 0–1, id 2–15, version 16–17,
		// flag 18, device type 19–20.
		byte[] data = new byte[21];
		System.arraycopy(ByteUtil.short2byte((short) 32), 0, data, 0, 2);
		byte[] idBytes = deviceId.getBytes();
		System.arraycopy(idBytes, 0, data, 2, idBytes.length);
		int offset = idBytes.length + 2;
		System.arraycopy(ByteUtil.short2byte(version), 0, data, offset, 2);
		offset += 2;
		data[offset] = (byte) flag;
		System.arraycopy(ByteUtil.short2byte(deviceType), 0, data, offset + 1, 2);
		postServerAync(data, (short) 32);
	}

	private int sendData(byte[] msgInfo, byte type, short noticeType, short msgType, short uid, byte retryCount) {
		if (!isConnected()) {
			// Not connected over TCP: tries a synchronous reconnect to the stored address before
			// building frames.
			if (mConnectType == ConnectType.TCP) {
				mHelper.connect(this);
			} 
		}
		short serialNo = 0;
		try {
			if (isConnected()) {
				// The first frame's serial identifies the whole message; it is registered with the
				// receive queue before the frames are queued, because the reader thread may
				// deliver the reply at once.
				List<SocketFrame> frames = SocketFrame.createFrames(msgInfo, type, noticeType, uid, "");
				if (frames.size() > 0) {
					serialNo = frames.get(0).getSerailNo();
					mReceiveQueue.addSendPack(serialNo);
				}
				sendFrameList(frames);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	protected void parseRespone(CallbackData cd, SocketFrame f) {
	};

	protected void parsePost(SocketFrame f) {

	};

	protected void parseAck(CallbackData cd, SocketFrame f) {
	};

	private boolean isLoginCmd(short msgType) {
		boolean flag = false;
		switch (msgType) {
		case 1028:
		case 512:
		case 517:
		case 928:
			flag = true;
			break;
		}
		return flag;

	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public void onStateChanged(IDeviceManager deviceMaster, CONNECTION_STATE newStatus) {
	}

	/**
	 * Bridges helper events into this manager; registered in the constructor and removed in
	 * release.
	 */
	private final IDeviceCallback socketCallback = new IDeviceCallback() {

		@Override
		public void onStateChanged(IDeviceManager deviceMaster, CONNECTION_STATE newStatus) {
			callbackState(newStatus);
		}

		@Override
		public void handleData(byte[] data) {
			SocketManager.this.handleData(data);
		}

		@Override
		public IDeviceManager getMaster() {
			return SocketManager.this;
		}
	};

	private ByteBuffer receivedBytes;
	private final static byte[] mEndValues = "$_@-".getBytes();

	@Override
	public void handleData(byte[] dataBytes) {
		// Runs on the helper's reader thread. Bytes accumulate until the last four equal
		// mEndValues. A frame longer than 1024 bytes makes the buffer clear, so its start is lost.
		// The last 8 bytes of a frame are a CRC32 of everything before them, then the terminator.
		int len = dataBytes == null ? 0 : dataBytes.length;
		if (receivedBytes == null) {
			receivedBytes = ByteBuffer.allocate(1024);
		}
		for (int i = 0; i < len; i++) {
			byte byteRecv = dataBytes[i];
			if (!receivedBytes.hasRemaining()) {
				((Buffer) receivedBytes).clear();
			}
			receivedBytes.put(byteRecv);
			if (byteRecv == mEndValues[mEndValues.length - 1]) {
				boolean isCompleteFrame = false;
				// Needs at least four bytes buffered so looking back j bytes stays inside the
				// buffer.
				if (receivedBytes.position() >= mEndValues.length) {
					isCompleteFrame = true;
					for (int j = 1; j < mEndValues.length; j++) {
						if (receivedBytes.get(receivedBytes.position() - 1 - j) != mEndValues[mEndValues.length - 1 - j]) {
							isCompleteFrame = false;
							break;
						}
					}
				}
				if (isCompleteFrame) {
					byte[] data = new byte[receivedBytes.position()];
					System.arraycopy(receivedBytes.array(), 0, data, 0, data.length);
					CRC32 crc32 = new CRC32();
					// A frame of 8 bytes or fewer has no content to check; it is dropped, and the
					// rest of this chunk is discarded by the return.
					if (data.length <= 8) {
						receivedBytes = null;
						return;
					}
					// For a 40-byte frame, the CRC covers bytes 0–31 and is compared with the
					// unsigned int at 32–35; bytes 36–39 are the terminator.
					crc32.update(data, 0, data.length - 8);
					// Reset before the CRC check, so a frame that fails it is silently dropped.
					receivedBytes = ByteBuffer.allocate(1024);
					if (crc32.getValue() == (ByteUtil.byte2Int(data, data.length - 8) & 0xffffffffL)) {
						SocketFrame nf = SocketFrame.byte2Frame(data);
						// Part 0, or no pending message, starts a new one. With frameCount 3,
						// parts 1 and 2 are appended and frameNum reaches 2, and 2 + 1 == 3
						// completes it. A part arriving after completion replaces the pending
						// message.
						if (mFrame == null || nf.getFrameNum() == 0) {
							mFrame = nf;
						} else {
							if (mFrame != null && mFrame.getFrameNum() < mFrame.getFrameCount() - 1) {
								byte[] nx = new byte[mFrame.getMsgContent().length + nf.getMsgContent().length];
								System.arraycopy(mFrame.getMsgContent(), 0, nx, 0, mFrame.getMsgContent().length);
								System.arraycopy(nf.getMsgContent(), 0, nx, mFrame.getMsgContent().length,
										nf.getMsgContent().length);
								mFrame.setFrameNum(nf.getFrameNum());
								mFrame.setMsgContent(nx);
							}else{
								mFrame = nf;
							}

						}
						if (mFrame.getFrameNum() + 1 == mFrame.getFrameCount()) {
							// Type 1 frames are pushed by the server: msgType 0 is answered with a
							// heartbeat reply carrying the same serial, others go to parsePost.
							// All other types are replies matched by serial in sendMsg2Server.
							if (mFrame.getType() == 1) {
								if (mFrame.getMsgType() == 0) { // heartbeat
									sendFrameList(SocketFrame.getResponeHeartFrames(mFrame.getSerailNo()));
								} else {
									parsePost(mFrame);
								}
							} else {
								mReceiveQueue.offer(mFrame, mFrame.getSerailNo());
							}
						}
					}
				}
			}
		}

	}

	public boolean checkSocketConnectState(short noticeType) {
		return checkSocketConnectState(noticeType, (short) 0x00);
	}

	public boolean checkSocketConnectState(short noticeType, short msgType) {
		return checkSocketConnectState(noticeType, msgType, null);
	}

	/**
	 * When the socket is down, callers get a status -1 callback carrying these types and data, and
	 * false tells them to stop early.
	 */
	public boolean checkSocketConnectState(short noticeType, short msgType, Object data) {
		if (!mHelper.isSocketConnected()) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(noticeType);
			cd.setNotifyType(msgType);
			cd.setResult(data);
			cd.setStatus((short) -1);
			dataCallback(cd);
			return false;
		}
		return true;
	}

}
