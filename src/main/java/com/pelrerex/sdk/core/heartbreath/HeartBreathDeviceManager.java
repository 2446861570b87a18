/*
 * Drives a Bluetooth heart and breath sensor over a framed packet protocol. handleData rebuilds
 * frames from the incoming byte stream one byte at a time. Frames with frame type 1 are device
 * pushes and are turned into CallbackData for dataCallback; every other frame goes to
 * mReceiveDataPack under its frame sequence. Most public operations first check the Bluetooth
 * state on the caller's thread. They then run a blocking request on sTheadExecutor and report
 * through dataCallback, tagged with a METHOD_ code. History download chains three steps: a summary
 * query, a paged detail download for each session, and AnalysisUtil.
 */
package com.pelrerex.sdk.core.heartbreath;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.LoginBean;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.core.heartbreath.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.Queue;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;
import com.pelrerex.sdk.util.TimeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance: the constructor is private, and code obtains the manager only through
 * getInstance.
 */
public class HeartBreathDeviceManager  extends BleManager implements IMonitorManager{
	
	/**
	 * Holds the shared instance, created lazily in getInstance and set back to null in release so
	 * that the next getInstance call builds a new manager.
	 */
	private static HeartBreathDeviceManager sManager;
	/**
	 * Records whether AlgorithmUtils.filterInit has run, so that raw-data packets after the first
	 * reuse the existing filter state; a new instance starts with false.
	 */
	private boolean isAlgorithmInit = false;
	private HeartBreathDeviceManager(Context context) {
		super(context);
	}
	
	/**
	 * The method is synchronized on the class so that concurrent first calls cannot build two
	 * managers. The context is used only when the instance is created and is ignored on later
	 * calls.
	 */
	public synchronized static HeartBreathDeviceManager getInstance(Context context){
		if(sManager == null){
			sManager = new HeartBreathDeviceManager(context);
		}
		return sManager;
	}
	
	
	
	/**
	 * Setting false makes the next raw-data packet that carries values call filterInit again
	 * before it filters.
	 */
	public void setAlgorithmInit(boolean algorithmInit) {
		isAlgorithmInit = algorithmInit;
	}

	public boolean isAlgorithmInit() {
		return isAlgorithmInit;
	}

	/**
	 * Releases the BleManager resources first, then forgets the singleton so that a fresh instance
	 * is built on the next getInstance call.
	 */
	@Override
	public void release(){
		super.release();
		sManager = null;
	}
	
	// the frame head is 8 bytes; the queue holds one byte more
	private byte[] headBuf = new byte[HeartBreathDevicePacket.PacketHead.SIZE];
	private Queue headQueue = new Queue(HeartBreathDevicePacket.PacketHead.SIZE + 1);
	/**
	 * Reused head parser for the byte-by-byte search; after a match its length field gives the
	 * total frame size, head included.
	 */
	private HeartBreathDevicePacket.PacketHead header = new HeartBreathDevicePacket.PacketHead();
	/**
	 * Frame currently being assembled; a new object is created for every matched head, so a
	 * callback never shares a packet with a later frame.
	 */
	private HeartBreathDevicePacket packet;
	/**
	 * False while scanning the stream for a frame head, true while collecting the rest of the
	 * frame into msgBuffer.
	 */
	private boolean bMatchFlag = false;
	/**
	 * Holds one complete frame. The head bytes are written first, so its capacity is header.length
	 * and not just the body length.
	 */
	private ByteBuffer msgBuffer;
	
	/**
	 * Pushes one byte into the sliding window, and tests for a head only once the window is full.
	 * A candidate needs both precode bytes and a zero at offset 4, and its bytes must also parse.
	 * On success the window is cleared and true is returned. A candidate that fails to parse drops
	 * its two leading bytes. Any other full window drops one byte, so the search slides forward a
	 * byte at a time.
	 */
	private boolean tryMatchHead(Queue queue, byte[] buf, byte newByte, HeartBreathDevicePacket.PacketHead header){
		queue.write(newByte);
		if(queue.full()){
			// frame head starts with 0x12 0xEF
			if(queue.get(0) == HeartBreathDevicePacket.PacketHead.PRECODE_0 && queue.get(1) == HeartBreathDevicePacket.PacketHead.PRECODE_1 
					&& queue.get(4) == 0){
				// Copies the window's leading bytes into buf, which header.parse and later
				// msgBuffer read as the frame head.
				for(int i = 0; i < queue.size() - 1; i++){
					buf[i] = queue.get(i);
				}
				if(header.parse(buf)){
					queue.clear();
					return true;
				}
				queue.read();
				queue.read();
			}else{
				queue.read();
			}
		}
		return false;
	}
	
	@Override
	public void handleData(byte[] byteData) {
		// Parsing state lives in fields, so a frame split across several BLE notifications is
		// rebuilt across calls to this method.
		for(byte b : byteData){
			if(!this.bMatchFlag){
				// A declared length shorter than the head itself cannot hold a frame, so it is
				// ignored. The window was already cleared, so the search starts over on the next
				// byte.
				if(tryMatchHead(headQueue, headBuf, b, header) && header.length >= headBuf.length){
					this.bMatchFlag = true;
					packet = new HeartBreathDevicePacket();
					// Frames are read big-endian. packet.head is parsed from the same head bytes
					// so that the finished packet carries the frame type and sequence used below.
					msgBuffer = ByteBuffer.allocate(header.length).order(ByteOrder.BIG_ENDIAN);
					msgBuffer.limit(header.length);
					msgBuffer.position(0);
					((HeartBreathDevicePacket.PacketHead) packet.head).parse(headBuf);
					msgBuffer.put(headBuf);
				}
			}else{
				// Guards the buffer: no more than the declared frame length is ever written.
				if(msgBuffer.position() < msgBuffer.limit()){
					msgBuffer.put(b);
				}
				if(msgBuffer.position() == msgBuffer.limit()){
					// The flag is cleared before validation, so the next byte starts a new head
					// search even when this frame is rejected. A frame that fails check or parse
					// is dropped with no callback.
					bMatchFlag = false;
					msgBuffer.position(0);
					// Both calls are made on the rewound buffer; parse runs even when check fails,
					// but only a frame that passes both is handled.
					boolean check = packet.check(msgBuffer);
					boolean parse = packet.parse(msgBuffer);
					if(check && parse){
						// Frame type 1 marks a message the device sent on its own. Any other type
						// is a reply to a request from this side.
						if(packet.head.type == 1){
							CallbackData<Object> callbackData = new CallbackData<Object>();
							callbackData.setStatus((short) 0);
							callbackData.setFrameType(packet.head.type);
							callbackData.setData(packet.msg.getPacketBody());
							callbackData.setMsgType(packet.msg.type);
							SdkLog.log(TAG + " handleLeData---post----" + "msgType:" + packet.msg.type);
							// A device-status push is acknowledged at once, echoing the frame
							// sequence, message type and body sequence. Its callback still goes
							// out with no callback type set.
							if(packet.msg.type == HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_STATUS){
								ackDevice(packet.head.senquence, packet.msg.type, ((HeartBreathDevicePacket.PacketBody) packet.msg).senquence, new DataPacket.BaseRspPack(HeartBreathDevicePacket.ACKType.PACKAGE_ACK_OK, HeartBreathDevicePacket.ErrType.MSG_ERROR_OK));
							}else if(packet.msg.type == HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_GET_POWER_STATUS){
								// A pushed battery level is reported under METHOD_ELECTR_GET as a
								// bare percentage, whereas electrGet wraps the same kind of reply
								// in a BatteryBean.
								HeartBreathDevicePacket.DevicePowerRsp content = (HeartBreathDevicePacket.DevicePowerRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_ELECTR_GET);
								callbackData.setResult(content.batteryPer);
							}else if(packet.msg.type == HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_GET_SAMPLING){
								HeartBreathDevicePacket.CollectStatusRsp content = (HeartBreathDevicePacket.CollectStatusRsp) packet.msg.content;
								callbackData.setCallbackType(METHOD_COLLECT_STATUS);
								// The status is normalised: a status of 1 stays 1, and any other
								// value becomes 0.
								callbackData.setResult((byte)(content.status == 1 ? 1 : 0));
							}else if(packet.msg.type == HeartBreathDevicePacket.PacketMsgType.MSG_REALTIME_DATA_UP){
								HeartBreathDevicePacket.RealtimeDataRsp content = (HeartBreathDevicePacket.RealtimeDataRsp) packet.msg.content;
								// When content is null, the callback still goes out, but with no
								// callback type or result set.
								if(content != null){
									RealTimeData realTimeData = new RealTimeData();
									// Only the first sample row is read. Each column's meaning
									// comes from the type code of its descriptor, and the loop
									// stops at the shorter of the two arrays. For example, types
									// {1,0} with values {62,15} give heart rate 62 and breath rate
									// 15. Type 4 and unknown types are skipped.
									int[] values = content.values[0];
									for(int i=0; i<values.length && i<content.desc.descs.length; i++){
										int type = content.desc.descs[i].type;
										switch(type){
										case 0:
											// Masking keeps the low 16 bits before narrowing; for
											// the status fields the low 8 bits are kept.
											realTimeData.setBreathRate((short)(values[i] & 0xFFFF));
											break;
										case 1:
											realTimeData.setHeartRate((short)(values[i] & 0xFFFF));
											break;
										case 2:
											realTimeData.setStatus((byte)(values[i] & 0xFF));
											break;
										case 3:
											realTimeData.setStatusValue(values[i]);
											break;
										case 5:
											realTimeData.setSleepFlag(values[i] & 0xFFFF);
											break;
										case 6:
											realTimeData.setWakeFlag(values[i] & 0xFFFF);
											break;
										default:
											break;
										
										}
									}
									// When either flag is 1, a separate METHOD_SLEEP_STATUS
									// callback is sent before the normal realtime callback, so
									// listeners get two callbacks for this one packet.
									if(realTimeData.getWakeFlag() == 1 || realTimeData.getSleepFlag() == 1){
										CallbackData<Object> pushData = new CallbackData<Object>();
										pushData.setCallbackType(IMonitorManager.METHOD_SLEEP_STATUS);
										pushData.setStatus((short) 0);
										pushData.setResult(realTimeData);
										dataCallback(pushData);
									}
									callbackData.setCallbackType(METHOD_REALTIME_DATA);
									callbackData.setResult(realTimeData);
								}
							}else if(packet.msg.type == HeartBreathDevicePacket.PacketMsgType.MSG_RAWDATA_POST) {
								HeartBreathDevicePacket.RawDataRsp content = (HeartBreathDevicePacket.RawDataRsp) packet.msg.content;
								int len = 0;
								if(content != null && content.values != null) {
									len = content.values.length;
								}
								// An OriginalData is built even for an empty packet; the raw
								// values are attached as they came, and the rates are filled only
								// when values exist.
								OriginalData originalData = new OriginalData();
								originalData.setRawData(content != null ? content.values : null);
								if(len > 0) {
									// filterInit runs once, before the first filterParse call,
									// because the flag stays true across packets.
									if(!isAlgorithmInit()) {
									    setAlgorithmInit(true);
									    AlgorithmUtils.filterInit();
									}
									// The filter output is read in groups of four floats per
									// sample: index 0 is breath and index 1 is heart, and the
									// other two are skipped. A trailing partial group is dropped.
									// For example, 10 floats give nLen 2, which reads indices 0,
									// 1, 4 and 5.
									float[] data = AlgorithmUtils.filterParse(content.values, 0);
									len = data == null ? 0 : data.length;
									int nLen = len/4;
									float[] breathRate = new float[nLen];
									float[] heartRate  = new float[nLen];
									for(int j = 0; j < nLen; j++) {
										int nIndex = j*4;
										breathRate[j] = data[nIndex + 0];
										heartRate[j] = data[nIndex + 1];
									}
									originalData.setBreathRate(breathRate);
									originalData.setHeartRate(heartRate);
								}
								callbackData.setCallbackType(METHOD_RAW_DATA);
								callbackData.setResult(originalData);
							}
							else{
							    // Any other pushed message is passed through with its raw message
							    // type as the callback type and its parsed content as the result.
							    callbackData.setCallbackType(packet.msg.type);
							    callbackData.setResult(packet.msg.content);
							}
							dataCallback(callbackData);
						}else{
							// Replies are filed under their frame sequence, which is the key the
							// replies to requests are matched by.
							mReceiveDataPack.offer(packet, packet.head.senquence);
						}
					}					
					
				}
			}
		}
	}

	/**
	 * Takes the next frame sequence and message sequence from their shared counters, logs them,
	 * and delegates to the overload below.
	 */
	@Override
	public DataPacket buildDataPacket(byte frameType, byte msgType,
			DataPacket.BasePacket content) {
		byte senquence = DataPacket.BasePacketHead.getSenquence();
		short msgSenquence = HeartBreathDevicePacket.PacketBody.getPackSenquence();
		SdkLog.log(TAG + " buildDataPacket packetType:" + frameType + ",msgType:" + msgType + ",frameSeq:" + senquence + ",msgSeq:" + msgSenquence);
		return buildDataPacket(frameType, senquence, msgType, msgSenquence, content);
	}

	@Override
	public DataPacket buildDataPacket(byte frameType, byte senquence, byte msgType,
			short msgSenquence, DataPacket.BasePacket content) {
		// The body is set before fill is called, and fill is given only the frame type and
		// sequence.
		HeartBreathDevicePacket requestPack = new HeartBreathDevicePacket();
		requestPack.msg = new HeartBreathDevicePacket.PacketBody(msgType, msgSenquence, content);
		requestPack.fill(frameType, senquence);
		return requestPack;
	}

	@Override
	protected void callbackState(CONNECTION_STATE state) {
		super.callbackState(state);
	}
	
	@Override
	public void login(final String deviceId, final int userId) {
		if(TextUtils.isEmpty(deviceId) || userId <= 0){
			CallbackData<Object> callbackData = new CallbackData<Object>();
			callbackData.setCallbackType(METHOD_LOGIN);
			callbackData.setStatus((short) -3);
			dataCallback(callbackData);
			return;
		}
		if(!checkBluetoothState(METHOD_LOGIN)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Waits one second on the worker thread before the first login request.
				SystemClock.sleep(1000);
				int tzSecond = TimeUtil.getTimeZoneSecond();
				int utc = (int)(System.currentTimeMillis() / 1000);//java中时间戳是long
				SdkLog.log(TAG + " login deviceId:" + deviceId + ",memId:" + userId + ",timezone:" + tzSecond + ",timestamp:" + utc + ",date:" + StringUtil.getDate(utc));
				// The login body describes two 4-byte fields, member id and timezone offset.
				// values is filled in the same order as the descriptors, so the two arrays line up
				// index by index.
				HeartBreathDevicePacket.StructureDesc desc = new HeartBreathDevicePacket.StructureDesc(new HeartBreathDevicePacket.StructureDesc.FieldDesc[] { new HeartBreathDevicePacket.StructureDesc.FieldDesc(HeartBreathDevicePacket.LoginType.LOGIN_MEMBER_ID, (byte) 4),
						new HeartBreathDevicePacket.StructureDesc.FieldDesc(HeartBreathDevicePacket.LoginType.LOGIN_TIMEZONE, (byte) 4),  });
				Object[] values = new Object[desc.descs.length];
				for (int i = 0; i < values.length; i++) {
					switch (desc.descs[i].type) {
					case HeartBreathDevicePacket.LoginType.LOGIN_MEMBER_ID:
						values[i] = userId;//32位UserId
						break;
					case HeartBreathDevicePacket.LoginType.LOGIN_TIMEZONE:
						values[i] = tzSecond;//时区偏移量，单位秒，比如+8:00时区，写入28800
						break;
					default:
						break;
					}
				}
				// The device id is sent as a fixed 13-byte field. It is encoded with the platform
				// default charset, truncated past 13 bytes and zero-padded below. For example, a
				// 5-byte id is followed by 8 zero bytes.
				byte[] deviceCodeFinal = new byte[13];
				byte[] deviceCodeByte = deviceId.getBytes();
				int copyLen = deviceCodeByte.length;
				System.arraycopy(deviceCodeByte, 0, deviceCodeFinal, 0, copyLen <= 13 ? copyLen : 13);
				final HeartBreathDevicePacket.LoginReq reqContent = new HeartBreathDevicePacket.LoginReq(deviceCodeFinal, utc, desc, values);
				
				CallbackData<Object> callbackData;
				// Each successful login is followed by up to MAX_RETRY_COUNT product-info queries.
				// If none of them answers, the outer loop logs in again, so the worst case is
				// MAX_RETRY_COUNT squared product-info requests.
				for(int i = 0; i < MAX_RETRY_COUNT; i++){
					callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_LOGIN, reqContent);
					callbackData.setCallbackType(METHOD_LOGIN);
					SdkLog.log(TAG + " login i:" + i + ",res:" + callbackData);
					if(callbackData.isSuccess()){
						LoginBean loginBean;
						for(int j=0; j<MAX_RETRY_COUNT; j++){
							HeartBreathDevicePacket.ProductInfoRsp productInfo = getProductInfo();
							SdkLog.log(TAG + " login getProductInfo j:" + j + ",info:" + productInfo);
							if(productInfo != null){
								loginBean = new LoginBean();
								loginBean.setDeviceId(productInfo.deviceId);
								// The hardware version is the main version taken as a character,
								// followed by the minor version in decimal. For example, main 65
								// and minor 3 give "A3".
								loginBean.setHardwareVersion(new String(new char[]{(char)productInfo.hardwareMainVer}) + String.valueOf(productInfo.hardwareMinorVer));
								callbackData.setResult(loginBean);
								dataCallback(callbackData);
								return;							
							}
						}
					}
				}
				// Reached only when no attempt produced product info. The failure is reported as
				// -3, and the connection is then closed.
				CallbackData<Object> finalCallbackData = new CallbackData<Object>();
				finalCallbackData.setCallbackType(METHOD_LOGIN);	
				finalCallbackData.setStatus((short) -3);
				dataCallback(finalCallbackData);
				disconnect(false); // 接口调用失败，主动断开连接
			}
		});
	}
	
	
	
	/**
	 * Stamps the phone's current time in seconds and sends the requested sampling state. The call
	 * blocks until requestDevice returns, so callers must already be on a worker thread. It is
	 * shared by the asynchronous and synchronous start and stop methods.
	 */
	private CallbackData<Object> setDeviceStatus(byte status, int timeout){
		int deviceTime = (int)(System.currentTimeMillis() / 1000);
		HeartBreathDevicePacket.CollectStatusReq content = new HeartBreathDevicePacket.CollectStatusReq(deviceTime, status);
		return requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_SET_SAMPLING, content, timeout);
	}
	
	@Override
	public void collectStart(final int timeout) {
		
		if(!checkBluetoothState(METHOD_COLLECT_START)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The callback is always tagged METHOD_COLLECT_START and keeps whatever status the
				// request produced, failures included.
				CallbackData<Object> callbackData = setDeviceStatus(HeartBreathDevicePacket.SamplingStatusType.SAMPLING_ING, timeout);
				callbackData.setCallbackType(METHOD_COLLECT_START);
				dataCallback(callbackData);
			}
		});
	}

	
	@Override
	public void deviceOper(byte frameType, byte msgType, byte[] payload, int timeout, IResultCallback callback){
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<Object> res = deviceOper(frameType, msgType, payload, timeout);
				if(callback != null){
					callback.onResultCallback(res);
				}	
			}
		});
	}
	
	
	@Override
	public CallbackData<Object> deviceOper(byte frameType, byte msgType, byte[] data, int timeout) {
		CallbackData<Object> res = new CallbackData<Object>();
		res.setCallbackType(METHOD_DEVICE_OPER);
		res.setMsgType(msgType);
		if(!isBluetoothOpen()){
			res.setStatus((short) -4);
			return res;
		}else if(!isConnected()){
			res.setStatus((short) -1);
			return res;
		}
		
		DataPacket.CommonReq reqContent = new DataPacket.CommonReq(data);
		SdkLog.log(TAG + " deviceOper frameType:" + frameType + ",msgType:" + msgType + ",packet:" + reqContent + ",timeout:" + timeout);
		CallbackData<Object> sync = sendDevice(frameType, msgType, reqContent, timeout);
		SdkLog.log(TAG + " deviceOper sync data:" + sync);
		
		res.setStatus(sync.getStatus());
		res.setData(sync.getData());
		return res;
		
	}
	
	@Override
	public boolean collectStartSyn() {
		if(checkBluetoothState()){
			CallbackData<Object> result = setDeviceStatus(HeartBreathDevicePacket.SamplingStatusType.SAMPLING_ING, CALLBACK_TIMEOUT);
			return result.isSuccess();
		}
		return false;
	}
	
	@Override
	public void collectStop(final int timeout) {
		if(!checkBluetoothState(METHOD_COLLECT_STOP)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<Object> callbackData = setDeviceStatus(HeartBreathDevicePacket.SamplingStatusType.SAMPLING_NONE, timeout);
				callbackData.setCallbackType(METHOD_COLLECT_STOP);
				dataCallback(callbackData);
			}
		});
	}
	
	@Override
	public boolean collectStopSyn() {
		if(checkBluetoothState()){
			CallbackData<Object> result = setDeviceStatus(HeartBreathDevicePacket.SamplingStatusType.SAMPLING_NONE, CALLBACK_TIMEOUT);
			return result.isSuccess();
		}
		return false;
	}
	
	@Override
	public void realDataView(int timeout) {
		if(!checkBluetoothState(METHOD_REALTIME_DATA_OPEN)){
			return;
		}
		postNotify(HeartBreathDevicePacket.NoticeType.NOTICE_GEBIN_REAL, (byte) 0, METHOD_REALTIME_DATA_OPEN, timeout);
	}
	
	@Override
	public boolean realDataViewSyn() {
		if(checkBluetoothState()){
			HeartBreathDevicePacket.NoticeRsp.NoticeItem notice = new HeartBreathDevicePacket.NoticeRsp.NoticeItem(HeartBreathDevicePacket.NoticeType.NOTICE_GEBIN_REAL,
					(byte) 0);
			HeartBreathDevicePacket.NoticeRsp notices = new HeartBreathDevicePacket.NoticeRsp(notice);
			CallbackData<Object> result = postDevice(HeartBreathDevicePacket.PacketMsgType.MSG_NOTICE, notices);
			return result.isSuccess();
		}
		return false;
	}
	
	@Override
	public void realDataStopView(int timeout) {
		if(!checkBluetoothState(METHOD_REALTIME_DATA_CLOSE)){
			return;
		}
		postNotify(HeartBreathDevicePacket.NoticeType.NOTICE_END_REAL, (byte) 0, METHOD_REALTIME_DATA_CLOSE, timeout);
	}
	
	@Override
	public boolean realDataStopViewSyn() {
		if(checkBluetoothState()){
			HeartBreathDevicePacket.NoticeRsp.NoticeItem notice = new HeartBreathDevicePacket.NoticeRsp.NoticeItem(HeartBreathDevicePacket.NoticeType.NOTICE_END_REAL,
					(byte) 0);
			HeartBreathDevicePacket.NoticeRsp notices = new HeartBreathDevicePacket.NoticeRsp(notice);
			CallbackData<Object> result = postDevice(HeartBreathDevicePacket.PacketMsgType.MSG_NOTICE, notices);
			return result.isSuccess();
		}
		return false;
	}
	
	@Override
	public void startSeeRawData(int timeout) {
		if(!checkBluetoothState(METHOD_RAW_DATA_OPEN)){
			return;
		}
		postNotify(HeartBreathDevicePacket.NoticeType.NOTICE_GEBIN_REAL_RAW, (byte) 0, METHOD_RAW_DATA_OPEN, timeout);
	}
	
	@Override
	public void stopSeeRawData(int timeout) {
		if(!checkBluetoothState(METHOD_RAW_DATA_CLOSE)){
			return;
		}
		postNotify(HeartBreathDevicePacket.NoticeType.NOTICE_END_REAL_RAW, (byte) 0, METHOD_RAW_DATA_CLOSE, timeout);
	}
	
	
	/**
	 * Sends a single-item notice on the worker thread. A callbackType of 0 keeps whatever type
	 * postDevice set; every caller here passes a nonzero type.
	 */
	private void postNotify(final byte notifyType, final byte notifyValue, final short callbackType, final int timeout){
		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HeartBreathDevicePacket.NoticeRsp.NoticeItem notice = new HeartBreathDevicePacket.NoticeRsp.NoticeItem(notifyType, notifyValue);
				HeartBreathDevicePacket.NoticeRsp notices = new HeartBreathDevicePacket.NoticeRsp(notice);
				CallbackData<Object> callbackData = postDevice(HeartBreathDevicePacket.PacketMsgType.MSG_NOTICE, notices, timeout);
				if(callbackType != 0){
					callbackData.setCallbackType(callbackType);
				}
				dataCallback(callbackData);
			}
		});
		
	}
	
	
	
	/**
	 * 在已经启动同步子线程的环境中使用
	 */
	private int queryHistoryRange(int startTime, int size) {
		// Returns the record count the device reports for the range, or -1 when the request fails
		// or the reply has no body. Because it blocks, it must run on a worker thread.
		HeartBreathDevicePacket.HistoryQuery hQuery = new HeartBreathDevicePacket.HistoryQuery(startTime, size);
		HeartBreathDevicePacket.HistoryQueryReq hisQueryReq = new HeartBreathDevicePacket.HistoryQueryReq(HeartBreathDevicePacket.HistoryQueryType.H_QUERY_RANGE, hQuery);
		CallbackData<Object> res = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_HISTORY_DATA_QUERY, hisQueryReq);
		SdkLog.log(TAG + " queryHistoryRange cd:" + res);
		HeartBreathDevicePacket.HistoryQueryRsp rsp = null;
		if(res.isSuccess()){
			rsp = (HeartBreathDevicePacket.HistoryQueryRsp) res.getResult();
		}	
		if(rsp != null){
			return rsp.count;
		}else{
			//未查询到数据
			return -1;
		}
		
	}
	
	
	
	
	/**
	 * 在已经启动同步子线程的环境中使用
	 */
	private List<Summary> querySummarySync(int startTime, int endTime) {
		// A null return means failure or Bluetooth off, while an empty list means the device
		// answered with no sessions. Failed requests are retried after a 500 ms pause, and the
		// status check after the loop reads only the last attempt.
		if(checkBluetoothState()){
			HeartBreathDevicePacket.HistoryQuery query = new HeartBreathDevicePacket.HistoryQuery(startTime, endTime);
			HeartBreathDevicePacket.HistoryQueryReq queryReq = new HeartBreathDevicePacket.HistoryQueryReq(HeartBreathDevicePacket.HistoryQueryType.H_QUERY_SUMMARY, query);
			CallbackData<Object> res = null;
			for (int i = 0; i < MAX_RETRY_COUNT; i++) {
				res = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_HISTORY_DATA_QUERY, queryReq);
				if(res.isSuccess()){
					break;
				}
				SystemClock.sleep(500);
			}
			if (res.getStatus() == 0) {
				List<Summary> listSum = new ArrayList<Summary>();
				HeartBreathDevicePacket.HistoryQueryRsp historyQueryRsp = (HeartBreathDevicePacket.HistoryQueryRsp) res.getResult();
				if (historyQueryRsp == null)
					return listSum;

				// The reply body holds one HistorySummary per stored session; only the start time,
				// record count and stop mode are kept.
				HeartBreathDevicePacket.HistorySummary[] values = (HeartBreathDevicePacket.HistorySummary[]) historyQueryRsp.responseMsg;
				int size = values == null ? 0 : values.length;
				Summary summary;
				for (int i = 0; i < size; i++) {
					summary = new Summary();
					summary.setStartTime(values[i].startTime);
					summary.setRecordCount(values[i].recordCount);
					summary.setStopMode(values[i].stopMode);
					listSum.add(summary);
				}
				return listSum;
			} else {
				return null;
			}
		}
		return null;
	}
	
	private CallbackData<Object> getHistoryData(int startTime, int start, int size){
		HeartBreathDevicePacket.StructureDesc descArray;
		// Devices whose material is 3 also request field types 16 and 17, which queryDetailSync
		// stores as temperature and humidity. Every field is declared as 1 byte.
		if(deviceType.getMaterial() == 3){
			descArray = new HeartBreathDevicePacket.StructureDesc(new HeartBreathDevicePacket.StructureDesc.FieldDesc[] { 
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 0, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 1, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 2, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 3, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 16, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 17, (byte)1),});
		}else{
			descArray = new HeartBreathDevicePacket.StructureDesc(new HeartBreathDevicePacket.StructureDesc.FieldDesc[] { 
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 0, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 1, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 2, (byte)1),
					new HeartBreathDevicePacket.StructureDesc.FieldDesc((byte) 3, (byte)1),
					});
		}
		// The requested size is cut to its low 16 bits to fit the short field.
		HeartBreathDevicePacket.HistoryDataReq dataReq = new HeartBreathDevicePacket.HistoryDataReq(startTime, start, (short)(size & 0xFFFF), descArray);
		return requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_HISTORY_DATA_DOWN, dataReq);
	}
	
	
	/**
	 * 为使用同步子线程的环境使用
	 */
	private Detail queryDetailSync(int startTime, int startItem, int recordCount){
		// The arrays are sized to recordCount, and fields the device does not return stay 0. Each
		// page request asks for recordCount items from the current start, and the device decides
		// how many it returns. For example, with 300 records, a first page of 120 fills indexes 0
		// to 119 and moves start to 120. The loop ends once start reaches recordCount.
		if(recordCount < 0 || startItem < 0){
			return null;
		}
		if(checkBluetoothState()){
			int[] breathRateAllValue = new int[recordCount];
			int[] heartRateAllValue = new int[recordCount];
			int[] sleepStatusAllValue = new int[recordCount];
			int[] sleepStatusValueAllValue = new int[recordCount];
			int[] environmentTemperatureAllValue = new int[recordCount];
			int[] environmentHumidityAllValue = new int[recordCount];
			int start = startItem;
			while(true){
				HeartBreathDevicePacket.HistoryDataRsp dataRsp = null;
				for(int i=0; i<MAX_RETRY_COUNT; i++){
					CallbackData<Object> res = getHistoryData(startTime, start, recordCount);
					if(res.isSuccess()){
						dataRsp = (HeartBreathDevicePacket.HistoryDataRsp) res.getResult();
						break;
					}
					SystemClock.sleep(500);
				}			
				// A page that fails 6 times, or reports no records, discards the whole
				// session.
				if (dataRsp == null || dataRsp.count <= 0) {
					return null;
				}
				// The i + start bound stops a page that returns more than was asked for from
				// writing past the end of the arrays.
				for(int i = 0; i < dataRsp.count && i < dataRsp.values.length && i + start < recordCount; i++){
					int[] values = dataRsp.values[i];
					for(int j = 0; j < values.length && j < dataRsp.desc.descs.length; j++){
						int type = dataRsp.desc.descs[j].type;
						switch (type) {
						case 0:
							breathRateAllValue[i+start] = values[j];
							break;
						case 1:
							heartRateAllValue[i+start] = values[j];
							break;
						case 2:
							sleepStatusAllValue[i+start] = values[j];	
							break;
						case 3:
							sleepStatusValueAllValue[i+start] = values[j];
							break;
						case 16:
							environmentTemperatureAllValue[i+start] = values[j] * 100;//*100表示*10*10
							break;
						case 17:
							environmentHumidityAllValue[i+start] = values[j];
							break;
						default:
							break;
						}
					}
				}					
				
				start += dataRsp.count;
				
				// The session is complete only when the running start reaches recordCount;
				// otherwise the loop waits 100 ms and asks for the next page.
				if(start >= recordCount){
					Detail detail = new Detail();
					detail.setBreathRate(breathRateAllValue);
					detail.setHeartRate(heartRateAllValue);
					detail.setStatus(sleepStatusAllValue);
					detail.setStatusValue(sleepStatusValueAllValue);
					detail.setTemp(environmentTemperatureAllValue);
					detail.setHumidity(environmentHumidityAllValue);
					return detail;
				}
				SystemClock.sleep(100);
			}
		}
		return null;
	}
	
	/**
	 * sex is passed straight to AnalysisUtil.analysData. A failed summary query reports -3.
	 * Otherwise the status is 0 even when some sessions are skipped because their detail download
	 * failed, so the list can be shorter than the summary list.
	 */
	public void downHistory(final int startTime, final int endTime, final int sex) {
		if(!checkBluetoothState(METHOD_SYNC_DATA))
			return;
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<Summary> listSummary = querySummarySync(startTime, endTime);
				int size = listSummary == null ? -1 : listSummary.size();
				SdkLog.log(TAG + " downHistory querySummarySync size:" + size + ",dType:" + getDeviceType());
				CallbackData<Object> bd = new CallbackData<Object>();
				bd.setCallbackType(IMonitorManager.METHOD_SYNC_DATA);
				
				if(size == - 1){
					bd.setStatus((short) -3);
					dataCallback(bd);
					return;
				}
				
				bd.setStatus((short) 0);
				List<HistoryData> listData = new ArrayList<HistoryData>();
				if(size > 0){
					for(int i=0; i<size; i++){						
						Summary summary = listSummary.get(i);
						Detail detail = queryDetailSync(summary.getStartTime(), 0, summary.getRecordCount());
						
						if(detail == null){
							continue;
						}
						
						
						Analysis analysis  = AnalysisUtil.analysData(summary, detail, sex, getDeviceType());
						
						HistoryData data = new HistoryData();
						data.setSummary(summary);
						data.setDetail(detail);
						data.setAnalysis(analysis);
						listData.add(data);
					}
				}
				bd.setResult(listData);
				dataCallback(bd);
			}
		});	
	}
	
	
	@Override
	public void sendUpdateSummary(final DataPacket.BaseUpdateSummary content, final int timeout) {
		if(!checkBluetoothState(METHOD_UPGRADE_SUMMARY)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = sendUpdateSummarySync(content, timeout);
				CallbackData<Object> callbackData = new CallbackData<Object>();
				callbackData.setCallbackType(METHOD_UPGRADE_SUMMARY);
				callbackData.setStatus(success ? (short) 0 : (short) -3);
				dataCallback(callbackData);
			}
		});
		
	}
	

	@Override
	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary content, int timeout) {
		if(checkBluetoothState()){
			HeartBreathDevicePacket.UpgradeReq req = new HeartBreathDevicePacket.UpgradeReq(HeartBreathDevicePacket.UpdateMsgType.U_UP_SUMMARY, content);
			for(int i = 0; i < MAX_RETRY_COUNT; i++){
				CallbackData<Object> data = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_UPDATE_UP, req, timeout);
				HeartBreathDevicePacket.UpgradeRsp upgradeRsp = (HeartBreathDevicePacket.UpgradeRsp) data.getResult();
				if(data.isSuccess() && upgradeRsp.count == 1){
					return true;
				}
				SystemClock.sleep(500);
			}
		}
		return false;
	}

	@Override
	public void sendUpdateDetail(final DataPacket.UpdateDetail content, final int timeout) {
		if(!checkBluetoothState(METHOD_UPGRADE_DETAIL)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = sendUpdateDetailSync(content, timeout);
				CallbackData<Object> callbackData = new CallbackData<Object>();
				callbackData.setCallbackType(METHOD_UPGRADE_DETAIL);
				callbackData.setStatus(success ? (short) 0 : (short) -3);
				dataCallback(callbackData);
			}
		});
		
	}

	@Override
	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail content, int timeout) {
		if(checkBluetoothState()){
			HeartBreathDevicePacket.UpgradeReq req = new HeartBreathDevicePacket.UpgradeReq(HeartBreathDevicePacket.UpdateMsgType.U_UP_DETAIL, content);
			for(int i = 0; i < MAX_RETRY_COUNT; i++){
				CallbackData<Object> data = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_UPDATE_UP, req, timeout);
				HeartBreathDevicePacket.UpgradeRsp upgradeRsp = (HeartBreathDevicePacket.UpgradeRsp) data.getResult();
				SdkLog.log(TAG + " sendUpdateDetail i:" + i + ",data:" + data);
				if(data.isSuccess() && upgradeRsp.count > 0){
					return true;
				}
				SystemClock.sleep(500);
			}
		}
		return false;
	}
	
	/**
	 * Sends a clear-status notice with the value 1 and reports the result under
	 * METHOD_WARNNING_LOW_ELECTR_CLOSE.
	 */
	public void closeLowPowerWarnning(final int timeout) {
		if(!checkBluetoothState(METHOD_WARNNING_LOW_ELECTR_CLOSE)){
			return;
		}	
		postNotify(HeartBreathDevicePacket.NoticeType.NOTICE_CLEAR_STATUS, (byte) 1, METHOD_WARNNING_LOW_ELECTR_CLOSE, timeout);

	}
	
	/**
	 * The enable flag, hour, minute and repeat are passed to SleepRemindPacket unchecked, and the
	 * device's reply status is reported unchanged.
	 */
	public void setAutoStart(final boolean enable, final int hour, final int minute, final int repeat, final int timeout) {
		if(!checkBluetoothState(METHOD_AUTO_START_SET)){
			return;
		}		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HeartBreathDevicePacket.SleepRemindPacket packet = new HeartBreathDevicePacket.SleepRemindPacket(enable, hour, minute, repeat);
				CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_SET_SLEEP_REMIND, packet, timeout);
				callbackData.setCallbackType(METHOD_AUTO_START_SET);
				dataCallback(callbackData);
				
			}
		});
		
	}
	
	
	
	@Override
	public void collectStatusGet(final int timeout) {
		if (!checkBluetoothState(METHOD_COLLECT_STATUS)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// On success the result is replaced by the raw status byte; unlike the pushed
				// status in handleData, it is not normalised to 0 or 1.
				CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_GET_SAMPLING, timeout);
				if (callbackData.isSuccess()) {
					HeartBreathDevicePacket.CollectStatusRsp status = (HeartBreathDevicePacket.CollectStatusRsp) callbackData.getResult();
					callbackData.setResult(status.status);
				}
				callbackData.setCallbackType(METHOD_COLLECT_STATUS);
				dataCallback(callbackData);
			}
		});
		
	}

	@Override
	public void electrGet(final int timeout) {
		
		if(!checkBluetoothState(METHOD_ELECTR_GET)){
			return;
		}		
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_GET_POWER_STATUS, timeout);
				callbackData.setCallbackType(METHOD_ELECTR_GET);
				if(callbackData.isSuccess()){
					HeartBreathDevicePacket.DevicePowerRsp packet = (HeartBreathDevicePacket.DevicePowerRsp) callbackData.getResult();
					BatteryBean bb = new BatteryBean();
					bb.setChargingState(packet.chargeStatus);
					bb.setQuantity(packet.batteryPer);
					callbackData.setResult(bb);
				}
				dataCallback(callbackData);
				
			}
		});
		
	}
	
	/**
	 * Returns null when Bluetooth is unavailable or the status check fails. It blocks, so login
	 * calls it only from its worker thread.
	 */
	private HeartBreathDevicePacket.ProductInfoRsp getProductInfo(){
		if(checkBluetoothState()){
			CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_GET_PRODUCT_INFO, new HeartBreathDevicePacket.ProductInfoRsp());
			if(checkCallbackDataStatus(callbackData)){
				return (HeartBreathDevicePacket.ProductInfoRsp) callbackData.getResult();
			}
		}
		return null;
	}

	@Override
	public void getDeviceVersion(final int timeout) {
		if(!checkBluetoothState(METHOD_DEVICE_VERSION_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_DEVICE_VERSION, timeout);
				callbackData.setCallbackType(METHOD_DEVICE_VERSION_GET);
				if(callbackData.isSuccess()){
					HeartBreathDevicePacket.DeviceVersionRsp rsp = (HeartBreathDevicePacket.DeviceVersionRsp) callbackData.getResult();
					callbackData.setResult(rsp.version);
				}
				dataCallback(callbackData);
				
			}
		});
		
	}
	
	/**
	 * Only a Z4 with material 3 is served. Any other device gets status -5 synchronously, before
	 * the Bluetooth check, and the null test comes first so that getMaterial is never called on a
	 * null device type.
	 */
	public void getEnvironmentData(final int timeout) {
		if(null == deviceType || deviceType != DeviceType.DEVICE_TYPE_Z4 || deviceType.getMaterial() != 3){
			CallbackData<Object> callbackData = new CallbackData<Object>();
			callbackData.setCallbackType(METHOD_ENVIRONMENT_DATA_GET);
			callbackData.setStatus((short) -5);
			dataCallback(callbackData);
			return;
		}
		if(!checkBluetoothState(METHOD_ENVIRONMENT_DATA_GET)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<Object> callbackData = requestDevice(HeartBreathDevicePacket.PacketMsgType.MSG_GET_ENVIRONMENT_DATA, timeout);
				callbackData.setCallbackType(METHOD_ENVIRONMENT_DATA_GET);
				if(callbackData.isSuccess()){
					DataPacket.BaseEnvironmentPacket packet = (DataPacket.BaseEnvironmentPacket) callbackData.getResult();
					EnvironmentData environmentData = new EnvironmentData();
					environmentData.setTemperature(packet.eTemperature);
					environmentData.setHumidity(packet.eHumidity);
					callbackData.setResult(environmentData);
				}
				dataCallback(callbackData);
				
			}
		});
		
	}
	

	@Override
	public void getDeviceInfo(int timeout) {
		
	}

	@Override
	public BleManager getMaster() {
		return this;
	}
	
}
