/*
 * Bridges a hybrid web page and the native side. Base64-encoded JSON action packets from the page
 * enter through dataReceived and are routed by operation (subscribe, unsubscribe, publish), then
 * by topic prefix, to handlers for pages, Bluetooth devices, network, files, key/value storage,
 * sleep reports, audio, push, sleep-aid timing and images. Every reply or event becomes a
 * JsResponsePacket passed to publish, which caches packets needing acknowledgement and sends a
 * packet back only when its topic matches a subscription. One shared instance holds the device
 * manager, scan results, the pending connect request and the pending image request, and
 * getInstance(IWebPage) must run before anything touches webPage. Slow work runs on a cached
 * thread pool, and history and firmware transfers block a worker on a shared lock until each
 * device reply arrives.
 */
package com.pelrerex.hrbrid.topic;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.h5framework.interfs.IDataStream;
import com.pelrerex.h5framework.interfs.ITopicBle;
import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.hrbrid.AppService;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.ImageCropActivity;
import com.pelrerex.hrbrid.MainActivity;
import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.bean.Music;
import com.pelrerex.hrbrid.common.bean.SleepReport;
import com.pelrerex.hrbrid.common.interfs.IProgressListener;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.BluetoothState;
import com.pelrerex.hrbrid.constant.MsgLevel;
import com.pelrerex.hrbrid.constant.UrlType;
import com.pelrerex.hrbrid.db.PushDao;
import com.pelrerex.hrbrid.db.ReportDao;
import com.pelrerex.hrbrid.splash.SplashActivity;
import com.pelrerex.hrbrid.topic.bean.JsActionPacket;
import com.pelrerex.hrbrid.topic.bean.JsBasePacket;
import com.pelrerex.hrbrid.topic.bean.KeyValue;
import com.pelrerex.hrbrid.topic.bean.req.AnalysisOriginalDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.AnalysisReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.CheckFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.ConnectDeviceReqData;
import com.pelrerex.hrbrid.topic.bean.req.ControlTabOrBackReqData;
import com.pelrerex.hrbrid.topic.bean.req.DeviceOperReqData;
import com.pelrerex.hrbrid.topic.bean.req.DeviceUpgradeReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownLoadFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownloadHistoryDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.DownloadUpgradePacketReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetImageReqData;
import com.pelrerex.hrbrid.topic.bean.req.GetReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.JsRequestPacket;
import com.pelrerex.hrbrid.topic.bean.req.JumpPageReqData;
import com.pelrerex.hrbrid.topic.bean.req.LastReportTimeReqData;
import com.pelrerex.hrbrid.topic.bean.req.LogConfigReqData;
import com.pelrerex.hrbrid.topic.bean.req.LogReqData;
import com.pelrerex.hrbrid.topic.bean.req.LoginVerifyReqData;
import com.pelrerex.hrbrid.topic.bean.req.MoveFileReqData;
import com.pelrerex.hrbrid.topic.bean.req.MusicPlayReqData;
import com.pelrerex.hrbrid.topic.bean.req.NetworkDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.PushMessageReqData;
import com.pelrerex.hrbrid.topic.bean.req.QueryPermissionReqData;
import com.pelrerex.hrbrid.topic.bean.req.SaveDataReqData;
import com.pelrerex.hrbrid.topic.bean.req.SaveReportReqData;
import com.pelrerex.hrbrid.topic.bean.req.ScanDeviceReqData;
import com.pelrerex.hrbrid.topic.bean.req.SecurityCodeReqData;
import com.pelrerex.hrbrid.topic.bean.req.SetJpushAlias;
import com.pelrerex.hrbrid.topic.bean.req.SetMainUrlReqData;
import com.pelrerex.hrbrid.topic.bean.req.SleepAidTimerReqData;
import com.pelrerex.hrbrid.topic.bean.req.UploadFileReqData;
import com.pelrerex.hrbrid.topic.bean.rsp.AnalysisOriginalDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.AnalysisReportRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.CheckFileExistRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DeviceOperRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DevicePostData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadHistoryDataProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadProgressResData;
import com.pelrerex.hrbrid.topic.bean.rsp.DownloadUpgradePacketRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.GetDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.GetReportRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.topic.bean.rsp.LastReportTimeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.LoginVerifyRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.MusicModeReqData;
import com.pelrerex.hrbrid.topic.bean.rsp.MusicStatusRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.NetworkDataRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.ProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.QueryPermissionRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.ScanResultRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.SecurityCodeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusNewVersionRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.StatusRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.TimeModeRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UUIDRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UploadFileProgressRspData;
import com.pelrerex.hrbrid.topic.bean.rsp.UploadFileRspData;
import com.pelrerex.hrbrid.util.AppUtil;
import com.pelrerex.hrbrid.util.Base64Utils;
import com.pelrerex.hrbrid.util.BleDeviceNameUtil;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.JsonParser;
import com.pelrerex.hrbrid.util.LanguageUtil;
import com.pelrerex.hrbrid.util.LogUtil;
import com.pelrerex.hrbrid.util.MusicPlayerService;
import com.pelrerex.hrbrid.util.NetUtils;
import com.pelrerex.hrbrid.util.ProtocolManager;
import com.pelrerex.hrbrid.util.StringUtil;
import com.pelrerex.hrbrid.util.TimeUtils;
import com.pelrerex.hrbrid.util.UrlUtil;
import com.pelrerex.hrbrid.util.ZipCompress;
import com.pelrerex.sdk.core.heartbreath.domain.Analysis;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.core.heartbreath.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleHelper;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TopicManager implements IDataStream, ITopicBle {

	/**
	 * Custom broadcast action fired by the alarm from startTimeTick and caught by
	 * smartSleepAidReceiver; arming and cancelling build the PendingIntent from this same action,
	 * which is what lets cancelTimeTick find the armed alarm.
	 */
	private static String ACTION_SELF_TIME_TICK = "time_tick";
	/**
	 * Name of the private SharedPreferences file behind request/data/put, get and delete, and also
	 * holding the key_log_config flag.
	 */
	public static final String FILE_H5_DATA = "h5_data";

	private static final String TAG = TopicManager.class.getSimpleName();
	/**
	 * Mixed into both ends of the MD5 input for the request/data/verify replies, so changing it
	 * changes every digest the page receives.
	 */
	private static final String PASSWORD = "YOUR_API_SECRET";

	/**
	 * Topics the page has subscribed to, checked by isNeedReturn2Js; entries containing '*' act as
	 * prefix wildcards. subscribe appends without checking for duplicates, and unsubscribing an
	 * exact topic removes only its first occurrence.
	 */
	private ArrayList<String> topics = new ArrayList<String>();

	/**
	 * Set by connectDevice, getManager or handleBleData and null until one of them runs, which is
	 * why the device handlers check it before use.
	 */
	private IDeviceManager deviceManager;
	/**
	 * Request waiting for the outcome of a connection attempt; the shared callback answers it on
	 * the first connected or disconnected state and then clears it.
	 */
	private JsBasePacket connectReqPacket;
	/**
	 * Copied from the last connect request and stamped on device posts and history progress
	 * packets; deviceName is also the key looked up in cachedBleDevice.
	 */
	private short deviceType;
	private String deviceName;
	/**
	 * Packets published with level NEED_RECEIVER, keyed by message ID. They are replayed on every
	 * subscribe until the page acks them with status 0; being static they outlive any one page
	 * binding, and a later packet with the same ID replaces the earlier one.
	 */
	private static final HashMap<String, JsResponsePacket> CACHED_RESPONSE_PACKET = new HashMap<String, JsResponsePacket>();
	/**
	 * Replaced on every getInstance(IWebPage) call, so replies and activity launches go to
	 * whichever page most recently asked for the instance.
	 */
	private IWebPage webPage;
	/**
	 * Route prefixes set by request/other/setMainUrl and matched by isMainPageUrl; null until the
	 * page sets them, which makes every URL count as non-main.
	 */
	private List<String> mainPageUrls;
	/**
	 * Maps an advertised device name to its Bluetooth address; filled by scans and consulted by
	 * connectDevice to connect without scanning again.
	 */
	private HashMap<String, String> cachedBleDevice = new HashMap<>();

	/**
	 * Shared pool for network, file, report and device-transfer work; handlers running here
	 * publish from a worker thread rather than the caller's thread.
	 */
	private static ExecutorService mExecutor = Executors.newCachedThreadPool();
	private static TopicManager instance;

	/**
	 * Request codes given to startActivityForResult and requestPermissions; onActivityResult and
	 * onRequestPermissionsResult compare against them to route each result to the image flow.
	 */
	private static final int REQCODE_SELECT_PHOTO = 200;
	private static final int REQCODE_TAKE_PHOTO = 201;
	private static final int REQCODE_CROP_PHOTO = 202;
	private static final int REQCODE_PERMISSION_READ_WRITE = 100;
	private static final int REQCODE_PERMISSION_CAMERA = 101;

	/**
	 * Zero-length array used only as a monitor: it guards lazy creation in getInstance and is the
	 * wait/notify object for downloadReport and upgradeDevice, so a notifyAll from either wakes
	 * waiters of both, which then recheck their own loop condition.
	 */
	private static final byte[] mLock = new byte[0];

	/**
	 * Built with the no-argument constructor, so its tasks run on the looper of the thread that
	 * created this object; stopMusicTask is always scheduled through it, whatever thread the
	 * trigger came from.
	 */
	private final Handler handler = new Handler();
	/**
	 * Ends a sleep-aid session: stops playback, cancels the alarm chain and clears sleepAidConfig
	 * so the smart check in the device callback stops firing. Runs after the timer delay, or at
	 * once when real-time data reports sleep.
	 */
	private Runnable stopMusicTask = new Runnable() {

		@Override
		public void run() {
			LogUtil.eThrowable(TAG, "停止音乐");
			MusicPlayerService.getsInstance(webPage.getContext()).stop();
			cancelTimeTick();
			sleepAidConfig = null;
		}
	};

	/**
	 * Forwards each player state change to the page on post/audioPlay/changed with the numeric
	 * state, the current track ID and its list ID.
	 */
	private MusicPlayerService.OnStateChangedListener musicStateChangedListener = new MusicPlayerService.OnStateChangedListener() {

		@Override
		public void onStateChanged(MusicPlayerService.PlayState newState) {
			MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
			LogUtil.eThrowable(TAG, "推送音乐状态：" + newState + "推送音乐id:" + musicPlayerService.getMusic().getId() + "===音乐列表==：" + musicPlayerService.getMusic().getAudioListID());
			MusicStatusRspData musicStatus = new MusicStatusRspData();
			musicStatus.setState(newState.getState());
			musicStatus.setId(musicPlayerService.getMusic().getId());
			musicStatus.setAudioListID(musicPlayerService.getMusic().getAudioListID());
			JsResponsePacket packet = JsResponsePacket.getJsPacket(TopicManager.getPostTopic("/audioPlay/changed"), musicStatus);
			publish(packet);
		}
	};

	/**
	 * Delegate for connect(); set through registerITopicBle, and while it is null connect() does
	 * nothing.
	 */
	private ITopicBle iTopicBle;


	/**
	 * State of the one image request in flight: the parsed request, the file path the camera
	 * writes to and its URI. returnGetImage clears getImageReqData, after which late activity or
	 * permission results are ignored.
	 */
	private JsRequestPacket<GetImageReqData> getImageReqData;
	private String photoPath;
	private Uri takePhotoUri;

	/**
	 * Shared device callback registered on every device manager this class obtains.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			LogUtil.log(TAG + " onStateChanged state:" + state);
			// A pending connect request is answered on CONNECTED with a default reply and on
			// DISCONNECT with status -3; other states leave it pending. Clearing it afterwards
			// means only the first such transition answers the request.
			if (connectReqPacket != null) {
				JsResponsePacket packet = null;
				if (state == CONNECTION_STATE.CONNECTED) {
					packet = JsResponsePacket.getJsResponsePacket(connectReqPacket);
				} else if (state == CONNECTION_STATE.DISCONNECT) {
					packet = JsResponsePacket.getJsResponsePacket(connectReqPacket, (short) -3);
				}
				if (packet != null) {
					publish(packet);
					connectReqPacket = null;
				}
			}
			// Apart from any pending request, every state change is broadcast as a post packet on
			// post/ble/deviceConnectStatusChanged carrying the state value.
			StatusRspData data = new StatusRspData((short) state.getValue());
			JsResponsePacket packet = JsResponsePacket.getJsPacket(getPostTopic("/ble/deviceConnectStatusChanged"), data);
			publish(packet);

		}

		@Override
		public void onResultCallback(CallbackData cd) {
			if (cd.isSuccess()) {
				// Only successful frames of type 1 are forwarded; they go to post/ble/postByDevice
				// with the device type and name saved by the last connect request and the raw
				// frame data.
				if (cd.getFrameType() == 1) {
					String topic = getNoticeTopic("/ble/postByDevice");
					DevicePostData postData = new DevicePostData();
					postData.setDeviceType(deviceType);
					postData.setDeviceName(deviceName);
					postData.setMessageType(cd.getMsgType());
					postData.setData(cd.getData());
					JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, postData);
					publish(packet);
					LogUtil.log(TAG + " callback data:" + Arrays.toString(cd.getData()));
					if (cd.getCallbackType() == IMonitorManager.METHOD_REALTIME_DATA) {
						RealTimeData realTimeData = (RealTimeData) cd.getResult();
						// In smart sleep-aid mode (smart == 1), real-time data with sleepFlag 1
						// stops playback early: the pending timed stop is removed and the stop
						// task is posted to run now on the handler's thread.
						if (sleepAidConfig != null && sleepAidConfig.getSmart() == 1 && (realTimeData.getSleepFlag() == 1)) {
							handler.removeCallbacks(stopMusicTask);
							handler.post(stopMusicTask);
						}
					} else if (cd.getCallbackType() == IMonitorManager.METHOD_SLEEP_STATUS) {

					}
				}
			}
		}
	};
	/**
	 * Settings of the current sleep-aid session; non-null only from request/assist/startTiming
	 * until the stop task runs or stopTiming arrives.
	 */
	private SleepAidTimerReqData sleepAidConfig;

	/**
	 * Registers the Bluetooth, connectivity and alarm-tick receivers on the given context and
	 * opens the h5_data preferences. getInstance builds the object once, so the receivers stay
	 * registered on the first page's context.
	 */
	public TopicManager(Context context) {

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(btReceiver, iFilter);

		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(netReceiver, netFilter);

		IntentFilter timeTickFilter = new IntentFilter();
		timeTickFilter.addAction(ACTION_SELF_TIME_TICK);
		context.registerReceiver(smartSleepAidReceiver, timeTickFilter);

		mDataHelper = context.getSharedPreferences(FILE_H5_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the shared instance lazily with double-checked locking on mLock, then rebinds
	 * webPage to the caller's page on every call, including when the instance already existed.
	 */
	public static TopicManager getInstance(IWebPage webPage) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new TopicManager(webPage.getContext());
				}
			}
		}
		instance.webPage = webPage;
		return instance;
	}

	// 当前页面所用的实例(尚无页面时为 null)，供推送接收者使用
	public static TopicManager getInstance() {
		return instance;
	}

	@Override
	public void subscribe(String topic) {
		// Empty topics are not stored, yet the cache is still replayed: each subscribe resends
		// every unacknowledged NEED_RECEIVER packet that matches the current subscriptions.
		if (!TextUtils.isEmpty(topic)) {
			topics.add(topic);
		}
		returnCachedPacketIfNeed();
	}

	@Override
	public void unsubscribe(String topic) {
		if (!TextUtils.isEmpty(topic)) {
			if (topic.indexOf("*") != -1) {
				topic = topic.replace("*", "");
				Iterator<String> iterator = topics.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().startsWith(topic)) {
						iterator.remove();
					}
				}
			} else {
				topics.remove(topic);
			}
		}
	}

	@Override
	public void publish(String packet) {
		JsResponsePacket responsePacket = JsonParser.parseJsResponsePacket(packet);
		publish(responsePacket);
	}

	/**
	 * Caching comes before delivery, so a NEED_RECEIVER packet is kept for replay even when no
	 * subscription matches it yet.
	 */
	public void publish(JsResponsePacket packet) {
		checkPacketMsgLevel(packet);
		returnData2JsIfNeed(packet);
	}

	/**
	 * Delivers from a fresh list built from the cache rather than iterating the map itself.
	 */
	private void returnCachedPacketIfNeed() {
		ArrayList<JsResponsePacket> cachedPackets = getCachedJsResonpsePacket();
		for (JsResponsePacket packet : cachedPackets) {
			returnData2JsIfNeed(packet);
		}
	}

	private void returnData2JsIfNeed(JsResponsePacket packet) {
		// Wraps the packet in a publish action, serialises it and Base64-encodes the JSON bytes,
		// the reverse of the decoding done in dataReceived.
		if (isNeedReturn2Js(packet)) {
			JsActionPacket jsActionPacket = new JsActionPacket();
			jsActionPacket.setOper("publish");
			jsActionPacket.setPayload(packet);
			String json = JsonParser.getJson(jsActionPacket);
			LogUtil.log(TAG + " returnData2Js json:" + json);
			String encodeData = Base64Utils.encode(json.getBytes());
			webPage.returnData2Js(encodeData);
		}
	}

	/**
	 * Decodes one Base64 message from the page. The payload is re-serialised and parsed as a base
	 * packet only to read its topic; each handler gets payloadJson and parses it again into its
	 * own request type. A null result at any stage drops the message without a reply.
	 */
	public void dataReceived(String packet) {
		byte[] data = Base64Utils.decode(packet);
		String json = new String(data);
		LogUtil.log(TAG + " dataReceived========= json:" + json);
		JsActionPacket jsActionPacket = JsonParser.parseJsPacket(json);
		if (jsActionPacket == null) {
			return;
		}
		Object payload = jsActionPacket.getPayload();
		if (payload == null) {
			return;
		}
		String payloadJson = JsonParser.getJson(payload);
		JsBasePacket jsBasePacket = JsonParser.parseJsRequestBasePacket(payloadJson);
		if (jsBasePacket == null) {
			return;
		}
		String topic = jsBasePacket.getTopic();
		if ("subscribe".equals(jsActionPacket.getOper())) {
			subscribe(topic);
		} else if ("unsubscribe".equals(jsActionPacket.getOper())) {
			unsubscribe(topic);
		} else if ("publish".equals(jsActionPacket.getOper())) {
			// Publish topics are routed by their first segment: ack removes a cached packet, post
			// and request go to their parsers, and response reaches a method with an empty body.
			if (topic.startsWith("ack")) {
				parseAck(payloadJson);
			} else if (topic.startsWith("post")) {
				parsePost(jsBasePacket, payloadJson);
			} else if (topic.startsWith("request")) {
				parseRequest(jsBasePacket, payloadJson);
			} else if (topic.startsWith("response")) {
				parseResponse(jsBasePacket, payloadJson);
			}
		}
	}

	private void parseResponse(JsBasePacket jsBasePacket, String payload) {

	}

	/**
	 * Dispatches request topics by prefix and then by exact name. Most branches reply at once with
	 * a packet built from the request; branches that use mExecutor or wait for a device reply
	 * publish later from another thread, and unmatched names within a prefix get no reply except
	 * under request/page.
	 */
	private void parseRequest(JsBasePacket jsBasePacket, String payload) {
		String topic = jsBasePacket.getTopic();
		if (topic.startsWith("request/page")) {// 1.页面跳转
			Type type = new TypeToken<JsRequestPacket<JumpPageReqData>>() {
			}.getType();
			JsRequestPacket<JumpPageReqData> reqData = JsonParser.parseJsRequstPacket(payload, type);
			if (topic.equals("request/page/jumpToPage")) {//跳转页面
				JumpPageReqData postData = reqData.getData();
				// UrlUtil builds the target from type, url, router and query. Non-external types
				// open in the web container with the browser height appended as an extra query
				// parameter; the external type goes to the system viewer as an ACTION_VIEW intent.
				String url = UrlUtil.getPageUrl(webPage.getContext(), postData.getType(), postData.getUrl(), postData.getRouter(), postData.getQuery());
				if (postData.getType() != UrlType.REMOTE_OUTSIDE) {
					String destUrl = url + "&browsHeight=" + AppUtil.getBrowsHeight(webPage.getActivity());
					LogUtil.eThrowable(TAG, "不是远程外部链接地址:" + destUrl);
					webPage.openNewPage(destUrl);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webPage.getActivity().startActivity(intent);
				}
			} else if (topic.equals("request/page/toMainPage")) {// 进入主界面
				webPage.getActivity().startActivity(new Intent(webPage.getContext(), MainActivity.class));
			} else if (topic.equals("request/page/back")) {
				webPage.back();
			} else if (topic.equals("request/page/logoutToPage")) {// 退出当前页面
				webPage.closePage();
			} else if (topic.equals("request/page/updateApp")) {

				LogUtil.eThrowable(TAG, "跳转到升级页面");
				Intent intent = new Intent(webPage.getContext(), UpgradeActivity.class);
				webPage.getActivity().startActivity(intent);
			}
			// One success reply covers every page topic, including request/page names not matched
			// above.
			JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
			publish(responsePacket);
		} else if (topic.startsWith("request/ble")) {// ble相关
			if (topic.equals("request/ble/status")) {
				BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
				// Reports BluetoothState.ENABLE or DISABLE from whether BleHelper sees the adapter
				// open.
				int status = bleHelper.isBluetoothOpen() ? BluetoothState.ENABLE : BluetoothState.DISABLE;
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, new StatusRspData((short) status));
				publish(responsePacket);
			} else if (topic.equals("request/ble/enable")) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Asks the system to enable Bluetooth and replies right away without waiting for
				// the user's answer; the actual adapter change reaches the page later through
				// btReceiver.
				webPage.getActivity().startActivityForResult(enableBtIntent, 2457);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/ble/disable")) {
				BleHelper.getInstance(webPage.getContext()).closeBluetooth();
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/ble/scan")) {
				scanDevice(jsBasePacket, payload);
			} else if (topic.equals("request/ble/connect")) {
				connectDevice(jsBasePacket, payload);
			} else if (topic.equals("request/ble/disconnect")) {
				disconnectDevice(jsBasePacket);
			} else if (topic.equals("request/ble/deviceConnectStatus")) {
				getConnectStatus(jsBasePacket);
			} else if (topic.equals("request/ble/sendMsg")) {
				sendMsg2Device(jsBasePacket, payload);
			}
		} else if (topic.startsWith("request/network")) {// 网络相关
			if (topic.equals("request/network/status")) {
				// NetUtils supplies the state as a byte, widened into the short status field.
				byte state = NetUtils.getNetworkState(webPage.getContext());
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, new StatusRspData((short) state));
				publish(responsePacket);
			} else if (topic.equals("request/network/data")) {
				requestNetworkData(jsBasePacket, payload);
			} else if (topic.equals("request/network/updateFile")) {
				LogUtil.log(TAG + " uploadFile------------start");
				uploadFile(jsBasePacket, payload);
			} else if (topic.equals("request/network/uploadLog")) {
				uploadLog(jsBasePacket, payload);
			}
		} else if (topic.startsWith("request/device")) {
			if (topic.equals("request/device/downloadUpgradePacket")) {
				downloadUpgradePacket(jsBasePacket, payload);
			} else if (topic.equals("request/device/upgrade")) {
				upgradeDevice(jsBasePacket, payload);
			}
		} else if (topic.startsWith("request/data")) {
			if (topic.equals("request/data/put")) {
				saveData(jsBasePacket, payload);
			} else if (topic.equals("request/data/get")) {
				getData(jsBasePacket, payload);
			} else if (topic.equals("request/data/delete")) {
				deleteData(jsBasePacket, payload);
			} else if (topic.equals("request/data/cache")) {
				saveCacheData(jsBasePacket, payload);
			} else if (topic.equals("request/data/getCache")) {
				getCacheData(jsBasePacket, payload);
			} else if (topic.equals("request/data/deleteCache")) {
				deleteCacheData(jsBasePacket, payload);
			} else if (topic.equals("request/data/share")) {

			} else if (topic.equals("request/data/verify/login")) {
				Type type = new TypeToken<JsRequestPacket<LoginVerifyReqData>>() {
				}.getType();
				JsRequestPacket<LoginVerifyReqData> reqData = JsonParser.parseJsRequstPacket(payload, type);
				LoginVerifyReqData rd = reqData.getData();
				long timestamp = System.currentTimeMillis();
				String strTimestamp = StringUtil.base64(timestamp + "");
				// The digest covers PASSWORD, the page's data and the millisecond timestamp; the
				// reply carries the Base64 timestamp in S_MNJZI and the digest in S_QJXIQ, so both
				// travel with the same timestamp value.
				String md5Data = StringUtil.md5(PASSWORD + rd.getData() + timestamp + PASSWORD);
				LoginVerifyRspData data = new LoginVerifyRspData();
				data.setS_MNJZI(strTimestamp);
				data.setS_QJXIQ(md5Data);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, data);
				publish(responsePacket);
			} else if (topic.equals("request/data/verify/securityCode")) {
				Type type = new TypeToken<JsRequestPacket<SecurityCodeReqData>>() {
				}.getType();
				JsRequestPacket<SecurityCodeReqData> reqData = JsonParser.parseJsRequstPacket(payload, type);
				SecurityCodeReqData rd = reqData.getData();
				long timestamp = System.currentTimeMillis();
				String strTimestamp = StringUtil.base64(timestamp + "");
				String md5Data = StringUtil.md5(PASSWORD + rd.getData() + timestamp + PASSWORD);
				// Same digest scheme as login verification, plus the page's data itself
				// Base64-encoded in S_CTXOQ.
				String base64Data = StringUtil.base64(rd.getData());
				SecurityCodeRspData data = new SecurityCodeRspData();
				data.setS_MNJZI(strTimestamp);
				data.setS_QJXIQ(md5Data);
				data.setS_CTXOQ(base64Data);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, data);
				publish(responsePacket);
			} else if (topic.equals("request/data/log")) {
				Type type = new TypeToken<JsRequestPacket<LogReqData>>() {
				}.getType();
				JsRequestPacket<LogReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				LogReqData req = reqPacket.getData();
				String content = req.getData();
				String level = req.getLevel();
				String module = req.getModule();
				// Stores the page's log line locally through LogUtil with its level and module,
				// then sends a plain success reply.
				LogUtil.saveJsLog(webPage.getContext(), level, module, content);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/data/logConfig")) {
				String level = ((LogConfigReqData) (JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<LogConfigReqData>>() {
				}.getType()).getData())).getLevels();
				LogUtil.log(TAG + " H5 log config level:" + level);
				// Only the exact string "true" enables logging; any other value, including "TRUE",
				// is stored as "false" under key_log_config in the same preferences file as page
				// data.
				boolean enable = level.equals("true") ? true : false;
				SharedPreferences.Editor editor = mDataHelper.edit();
				editor.putString("key_log_config", enable + "").commit();
			} else if (topic.equals("request/data/history/download")) {
				downloadReport(jsBasePacket, payload);
			} else if (topic.equals("request/data/history/analysisHistoryReport")) {
				analysisReport(jsBasePacket, payload);
			} else if (topic.equals("request/data/history/saveHistoryReport")) {
				saveReport(jsBasePacket, payload);
			} else if (topic.equals("request/data/history/getAnalysisReport")) {
				getReport(jsBasePacket, payload);
			} else if (topic.equals("request/data/history/lastDataTime")) {
				getLastReportTime(jsBasePacket, payload);
			}

		} else if (topic.startsWith("request/file")) {// 文件操作
			if (topic.equals("request/file/exist")) {// 判断文件是否存在
				checkFile(jsBasePacket, payload);
			} else if (topic.equals("request/file/save")) {

			} else if (topic.equals("request/file/delete")) {

			} else if (topic.equals("request/file/move")) {// 移动文件
				moveFile(jsBasePacket, payload);
			} else if (topic.equals("request/file/download")) {// 下载文件
				downLoadFile(jsBasePacket, payload);

			} else if (topic.equals("request/file/downloadInfo")) {

			}
		} else if (topic.startsWith("request/audioPlay")) {
			MusicPlayerService musicPlayerService = MusicPlayerService.getsInstance(webPage.getContext());
			// Every audio topic registers the state listener first, so change events start flowing
			// once the page has made any audio request.
			musicPlayerService.addStateChangedListener(musicStateChangedListener);
			if (topic.equals("request/audioPlay/info")) {//获取当前正在播放的音乐信息
				Music music = musicPlayerService.getMusic();
				// With nothing loaded an empty Music is returned, still carrying the player's
				// current state.
				if (music == null) {
					music = new Music();
				}
				music.setState(musicPlayerService.getPlayState().getState());
				LogUtil.eThrowable(TAG, "获取当前正在播放的音乐:" + music);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, music);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/updateAudioPlayEnvironment")) {
				updateMusicContext(musicPlayerService, payload);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/mode")) {
				// 设置音乐的播放模式：列表循环 ,单曲播
				setMusicMode(musicPlayerService, payload);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/setVolume")) {
				musicPlayerService.setVolume(((MusicPlayReqData) JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<MusicPlayReqData>>() {
				}.getType()).getData()).getVolume());
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/play")) {//播放音乐
				LogUtil.eThrowable(TAG, "==播放音乐==:" + payload);
				playMusic(musicPlayerService, payload);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/pause")) {
				LogUtil.eThrowable(TAG, "==音乐暂停==");
				musicPlayerService.pause();
				Music music = musicPlayerService.getMusic();
				if (music != null) {
					music.setState(musicPlayerService.getPlayState().getState());
				}
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/resume")) {
				musicPlayerService.replay();
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/stop")) {
				musicPlayerService.stop();
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/playPrevious")) {
				LogUtil.eThrowable(TAG, "播放上一首");
				playPre(musicPlayerService, payload);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/audioPlay/playNext")) {
				LogUtil.eThrowable(TAG, "播放下一首");
				playNext(musicPlayerService, payload);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			}
		} else if (topic.startsWith("request/push")) {
			if (topic.equals("request/push/enable")) {//判断推送权限是否开启
				// Reports whether notifications are enabled for this app as enable 1 or 0.
				boolean isEnable = NotificationManagerCompat.from(webPage.getContext()).areNotificationsEnabled();
				StatusRspData statusRspData = new StatusRspData();
				statusRspData.setEnable((byte) (isEnable ? 1 : 0));
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, statusRspData);
				publish(responsePacket);
			} else if (topic.equals("request/push/addLocal")) {
				PushMessageReqData pushMessageReqData = ((PushMessageReqData) (JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<PushMessageReqData>>() {
				}.getType()).getData()));
				// The message is stored through PushDao and AppService is started; removeAllLocal
				// clears the store and stops the same service.
				PushDao.getInstance(webPage.getContext()).addMessage(pushMessageReqData.getTitle(), pushMessageReqData.getMessage(), pushMessageReqData.getAction(), pushMessageReqData.getTimestamp());
				Intent intent = new Intent(webPage.getContext(), AppService.class);
				webPage.getContext().startService(intent);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/push/removeAllLocal")) {
				PushDao.getInstance(webPage.getContext()).clearMessage();
				Intent intent = new Intent(webPage.getContext(), AppService.class);
				webPage.getContext().stopService(intent);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/push/setAlias")) {
				SetJpushAlias jpushAlias = (SetJpushAlias) (JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<SetJpushAlias>>() {
				}.getType()).getData());
				String userId = jpushAlias.getUserId();
				LogUtil.eThrowable(TAG, "当前用户userId:" + userId);

				// The language tag comes from LanguageUtil.languageAssign with '-' replaced by
				// '_', e.g. en-US becomes en_US, and is set as the only push tag before the alias
				// is set to the user ID; both calls pass sequence 0.
				String surffix = LanguageUtil.languageAssign.replace("-", "_");
                Set<String> set=new HashSet<>();
                set.add(surffix);
				JPushInterface.setTags(webPage.getContext(),0,set);
				JPushInterface.setAlias(webPage.getContext(), 0, userId);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) 0);
				publish(responsePacket);
			}
		} else if (topic.startsWith("request/assist")) {
			if (topic.equals("request/assist/startTiming")) {
				LogUtil.eThrowable(TAG, "开始助眠");
				sleepAidConfig = (SleepAidTimerReqData) (JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<SleepAidTimerReqData>>() {
				}.getType()).getData());
				// Removing any pending stop first means a second start restarts the timer instead
				// of adding another stop. getTime() is in seconds, so 1800 schedules the stop
				// 1,800,000 ms later.
				handler.removeCallbacks(stopMusicTask);
				handler.postDelayed(stopMusicTask, sleepAidConfig.getTime() * 1000);
				// Smart mode also arms the alarm chain that calls connect() about once a second
				// until the session ends.
				if (sleepAidConfig != null && sleepAidConfig.getSmart() == 1) {
					startTimeTick();
				}
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			} else if (topic.equals("request/assist/stopTiming")) {
				LogUtil.eThrowable(TAG, "结束助眠");
				// Same clean-up as the stop task except that playback is not stopped, so music
				// keeps playing when the page cancels the timer.
				cancelTimeTick();
				handler.removeCallbacks(stopMusicTask);
				sleepAidConfig = null;
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(responsePacket);
			}
		} else if (topic.startsWith("request/other")) {
			if (topic.equals("request/other/timeMode")) {
				// Mode 1 when the system uses 24-hour time, 0 otherwise.
				int mode = TimeUtils.is24HourMode(webPage.getContext()) ? 1 : 0;
				TimeModeRspData timeModeData = new TimeModeRspData();
				timeModeData.setMode((byte) mode);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, timeModeData);
				publish(responsePacket);
			} else if (topic.equals("request/other/getUUID")) {
				String strUUID = AppUtil.getUUID(webPage.getContext());
				UUIDRspData data = new UUIDRspData();
				data.setUUID(strUUID);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, data);
				publish(responsePacket);
			} else if (topic.equals("request/other/setMainUrl")) {// 设置主页url
				Type type = new TypeToken<JsRequestPacket<SetMainUrlReqData>>() {
				}.getType();
				JsRequestPacket<SetMainUrlReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				SetMainUrlReqData reqData = reqPacket.getData();
				List<String> urls = reqData.getUrls();
				setMainPageUrls(urls);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) 0);
				publish(responsePacket);
			} else if (topic.equals("request/other/openSystemSettingAboutPage")) {
				int sdkVersion = android.os.Build.VERSION.SDK_INT;
				// Below Android O the app notification settings page is opened with package name
				// and UID extras; on O and later the general settings screen opens instead.
				if (sdkVersion < Build.VERSION_CODES.O) {
					Intent intent = new Intent();
					intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
					intent.putExtra("app_package", webPage.getActivity().getPackageName());
					intent.putExtra("app_uid", webPage.getActivity().getApplicationInfo().uid);
					webPage.getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					webPage.getActivity().startActivity(intent);
				}
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, null);
				publish(responsePacket);
			} else if (topic.equals("request/other/analyzeOriginData")) {
				// Runs on mExecutor. The filter is initialised once, each sample is fed on its own
				// as a one-element array, and the two outputs are read as breath then heartbeat;
				// filterEnd runs after the loop, and the output list matches the input list index
				// for index.
				mExecutor.execute(new Runnable() {

					@Override
					public void run() {
						Type type = new TypeToken<JsRequestPacket<AnalysisOriginalDataReqData>>() {
						}.getType();
						JsRequestPacket<AnalysisOriginalDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
						AnalysisOriginalDataReqData reqData = reqPacket.getData();
						LogUtil.log(TAG + " analysis original data reqData:" + reqData);
						int len = reqData.getDataList().length;
						AnalysisOriginalDataRspData rspData = new AnalysisOriginalDataRspData();
						AnalysisOriginalDataRspData.WaveformData[] waveformData = new AnalysisOriginalDataRspData.WaveformData[len];
						AlgorithmUtils.filterInit();
						for (int i = 0; i < len; i++) {
							AnalysisOriginalDataReqData.OriginalData data = reqData.getDataList()[i];
							AnalysisOriginalDataRspData.WaveformData waveData = new AnalysisOriginalDataRspData.WaveformData();
							float[] result = AlgorithmUtils.filterParse(new int[]{data.getOriginData()}, 0);
							waveData.setBreath(result[0]);
							waveData.setHeartbeat(result[1]);
							waveformData[i] = waveData;
						}
						AlgorithmUtils.filterEnd();
						rspData.setDataList(waveformData);
						JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
						publish(responsePacket);
					}
				});
			} else if (topic.equals("request/other/checkAppVersion")) {
				// 1 when GlobalInfo.appVerInfo reports a newer version, 0 otherwise.
				int status = GlobalInfo.appVerInfo.hasNewVersion() ? 1 : 0;
				LogUtil.eThrowable(TAG, "检查是否有新版本:" + status);
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, new StatusNewVersionRspData(status));
				publish(responsePacket);
			} else if (topic.equals("request/other/openSystemBleSetting")) {
				// 跳转系统蓝牙界面
				Intent intent = new Intent();
				intent.setAction("android.settings.BLUETOOTH_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A failed launch is caught and the success reply is still sent.
				try {
					webPage.getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, null);
				publish(responsePacket);
			}
		} else if (topic.startsWith("request/imageRes")) {
			if (topic.equals("request/imageRes/permission")) {
				Type type = new TypeToken<JsRequestPacket<QueryPermissionReqData>>() {
				}.getType();
				JsRequestPacket<QueryPermissionReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				QueryPermissionReqData reqData = reqPacket.getData();
				int reqType = reqData.getType();
				QueryPermissionRspData rspData = new QueryPermissionRspData();
				// Type 1 checks the camera permission, any other type checks storage read and
				// write; the reply is 1 when granted, 0 otherwise.
				short rspPermission = (short) ((reqType == 1 ? checkCameraPermission() : checkReadWritePermission()) ? 1 : 0);
				rspData.setPermission(rspPermission);

				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
				publish(responsePacket);
			} else if (topic.equals("request/imageRes/get")) {
				Type type = new TypeToken<JsRequestPacket<GetImageReqData>>() {
				}.getType();
				getImageReqData = JsonParser.parseJsRequstPacket(payload, type);
				// The parsed request stays in getImageReqData for the later activity and
				// permission callbacks. It is answered with -5 when the request or its data is
				// missing, AppUtil.hasSdcard() is false, or the given path resolved against its
				// root directory lands outside it; a null path skips the path check.
				if (getImageReqData == null || getImageReqData.getData() == null || !AppUtil.hasSdcard()
						|| (getImageReqData.getData().getPath() != null && !isInsideDir(FileUtil.getCustomDir(getImageReqData.getData().getRootPathType()),
						new File(FileUtil.getCustomDir(getImageReqData.getData().getRootPathType()), getImageReqData.getData().getPath())))) {
					returnGetImage((short) -5, (short) 0);
				} else {
					getImage();
				}
			}
		}

	}

	/**
	 * Mode 1 maps to setPlayMode(true); every other value, including 0, maps to false.
	 */
	private void setMusicMode(MusicPlayerService musicPlayerService, String payload) {

		LogUtil.eThrowable(TAG, "===音乐播放模式===:" + payload);
		Type type = new TypeToken<JsRequestPacket<MusicModeReqData>>() {
		}.getType();
		JsRequestPacket<MusicModeReqData> musicModeReq = JsonParser.parseJsRequstPacket(payload, type);
		MusicModeReqData musicModeReqData = musicModeReq.getData();
		int modeValue = musicModeReqData.getMode();
		musicPlayerService.setPlayMode(modeValue == 1);
	}

	private void setMainPageUrls(List<String> urls) {
		LogUtil.log(TAG + " setMainPageUrls:" + urls);
		mainPageUrls = urls;
	}

	public boolean isMainPageUrl(String url) {
		if (mainPageUrls == null || url == null) {
			return false;
		}

		String router = getRouter(url);
		LogUtil.log(TAG + " isMainPageUrl router:" + router + ",mainPageUrls:" + mainPageUrls);
		for (String u : mainPageUrls) {
			if (router.startsWith(u)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text after the first '#/' up to the last '?', or to the end when that '?' is
	 * missing or sits before the marker. A missing marker, or one at index 0 as in #/home, gives
	 * an empty string because the index must be greater than 0.
	 */
	private String getRouter(String url) {
		if (!TextUtils.isEmpty(url)) {
			String flag = "#/";
			int index = url.indexOf(flag);
			if (index > 0) {
				int end = url.lastIndexOf("?");
				if (end <= index) {
					end = url.length();
				}
				return url.substring(index + flag.length(), end);
			}
		}
		return "";
	}

	/**
	 * Picks gallery (type 0) or camera (type 1); other types do nothing and leave the request
	 * stored. On Android M and later missing permissions are requested instead, and
	 * onRequestPermissionsResult calls back here once all are granted, so the request must stay
	 * stored across the dialog.
	 */
	private void getImage() {
		switch (getImageReqData.getData().getType()) {
			case 0:// 图库
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					selectPhoto();
				} else {
					if (checkReadWritePermission()) {
						LogUtil.log(TAG + " getImage select photo----------");
						selectPhoto();
					} else {
						ActivityCompat.requestPermissions(webPage.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQCODE_PERMISSION_READ_WRITE);
					}
				}
				break;

			case 1:// 照相
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					takePhoto();
				} else {
					String pkgName = webPage.getContext().getPackageName();
					if (checkCameraPermission() && checkReadWritePermission()) {
						LogUtil.log(TAG + " getImage take photo----------" + pkgName);
						takePhoto();
					} else {
						// Only the permissions still missing are requested, e.g. just the camera
						// when storage is already granted.
						List<String> missing = new ArrayList<>();
						if (!checkCameraPermission()) {
							missing.add(Manifest.permission.CAMERA);
						}
						if (!checkReadWritePermission()) {
							missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
							missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						ActivityCompat.requestPermissions(webPage.getActivity(), missing.toArray(new String[0]), REQCODE_PERMISSION_CAMERA);
					}
				}
				break;
		}
	}

	private boolean checkReadWritePermission() {
		return ContextCompat.checkSelfPermission(webPage.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(webPage.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean checkCameraPermission() {
		return ContextCompat.checkSelfPermission(webPage.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Compares canonical paths, so '..' and symbolic links are resolved first. The separator
	 * appended to the base stops a sibling like /data/app2 matching /data/app, while the directory
	 * itself still matches. A null dir is treated as an empty path, and an IOException yields
	 * false. Example: /data/app/../x becomes /data/x and fails.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = (dir == null ? new File("") : dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the image picker; on Android N and later URI read and write grants are added, and the
	 * result returns as REQCODE_SELECT_PHOTO.
	 */
	private void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setType("image/*");
		webPage.getActivity().startActivityForResult(intent, REQCODE_SELECT_PHOTO);
	}

	/**
	 * The camera writes to a new timestamped file from getTargetImageUri, whose path stays in
	 * photoPath for the copy or crop in onActivityResult.
	 */
	private void takePhoto() {
		Intent imageCaptureIntent = new Intent();
		imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoUri = getTargetImageUri(true);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
		webPage.getActivity().startActivityForResult(imageCaptureIntent, REQCODE_TAKE_PHOTO);
	}

	/**
	 * Builds the file under the request's root directory: the requested path for gallery use, or
	 * the current time in milliseconds plus .jpg for a photo. Sets photoPath as a side effect.
	 * Camera targets on Android N and later get a FileProvider URI with authority package name +
	 * .fileprovider; every other case gets a file URI.
	 */
	private Uri getTargetImageUri(boolean isTakePhoto) {
		File dir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());

		String path = getImageReqData.getData().getPath();
		if (isTakePhoto) {
			path = System.currentTimeMillis() + ".jpg";
		}
		File file = new File(dir, path);
		photoPath = file.getPath();
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isTakePhoto) {
			fileUri = FileProvider.getUriForFile(webPage.getContext(), webPage.getContext().getPackageName() + ".fileprovider", file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		return fileUri;
	}

	/**
	 * Finishes an image request in one of three steps, each only while getImageReqData is set:
	 * gallery pick, camera capture, and crop. Each step ends in returnGetImage or a crop launch
	 * whose result comes back here as REQCODE_CROP_PHOTO. Reply status 1 means an image was
	 * stored, 0 means it was not.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log(TAG + " onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
		if (requestCode == REQCODE_SELECT_PHOTO && getImageReqData != null) {// 图库
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				LogUtil.log(TAG + " onActivityResult select photo----------uri:" + uri);
				String imagePath = null;
				// On KitKat and later a picked URI may be a document URI. Media documents carry
				// IDs like image:42, whose part after ':' selects the row _id=42; download
				// documents carry numeric IDs appended to the public downloads URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (DocumentsContract.isDocumentUri(webPage.getContext(), uri)) {
						String docId = DocumentsContract.getDocumentId(uri);
						if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
							String id = docId.split(":")[1];
							String selection = MediaStore.Images.Media._ID + "=" + id;
							imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
						} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
							Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
							imagePath = getImagePath(contentUri, null);
						}
					} else if ("content".equalsIgnoreCase(uri.getScheme())) {
						imagePath = getImagePath(uri, null);
					} else if ("file".equalsIgnoreCase(uri.getScheme())) {
						imagePath = uri.getPath();
					}
				} else {
					imagePath = getImagePath(uri, null);
				}

				// A pick whose file path cannot be resolved is reported as a finished request with
				// status 0.
				if (imagePath == null) {
					returnGetImage((short) 0, (short) 0);
				} else {
					// Editing 1 crops into the requested path; otherwise the source is copied
					// there and the copy result becomes the status.
					if (getImageReqData.getData().getEditing() == 1) {// 裁剪
						File file = new File(FileUtil.getCustomDir(getImageReqData.getData().getRootPathType()), getImageReqData.getData().getPath());
						cropImage(imagePath, file.getPath());
					} else {
						File file = new File(FileUtil.getCustomDir(getImageReqData.getData().getRootPathType()), getImageReqData.getData().getPath());
						boolean isSuccess = FileUtil.copyFile(imagePath, file);
						returnGetImage((short) 0, (short) (isSuccess ? 1 : 0));
					}
				}
			} else {
				returnGetImage((short) 0, (short) 0);
			}
		} else if (requestCode == REQCODE_TAKE_PHOTO && getImageReqData != null) {// 拍照
			if (resultCode == Activity.RESULT_OK) {
				if (getImageReqData.getData().getEditing() == 1) {// 裁剪
					LogUtil.log(TAG + " take photo uri:" + takePhotoUri);

					// The camera image sits at the timestamped photoPath, and the crop or copy
					// places it at the path the page asked for.
					String orgPath = photoPath;
					LogUtil.log(TAG + " take photo uri:" + takePhotoUri + ",orgPath:" + orgPath);
					File dir = FileUtil.getCustomDir(getImageReqData.getData().getRootPathType());
					File desFile = new File(dir, getImageReqData.getData().getPath());
					String destPath = desFile.getPath();
					cropImage(orgPath, destPath);
				} else {
					File file = new File(FileUtil.getCustomDir(getImageReqData.getData().getRootPathType()), getImageReqData.getData().getPath());
					boolean isSuccess = FileUtil.copyFile(photoPath, file);
					returnGetImage((short) 0, (short) (isSuccess ? 1 : 0));
				}
			} else {
				returnGetImage((short) 0, (short) 0);
			}
		} else if (requestCode == REQCODE_CROP_PHOTO && getImageReqData != null) {// 裁剪
			if (resultCode == Activity.RESULT_OK) {
				returnGetImage((short) 0, (short) 1);
			} else {
				returnGetImage((short) 0, (short) 0);
			}
		}
	}

	/**
	 * Reads the DATA column of the first row the resolver returns and closes the cursor in every
	 * case; no row or a null cursor gives null.
	 */
	private String getImagePath(Uri uri, String selection) {
		Cursor cursor = webPage.getActivity().getContentResolver().query(uri, null, selection, null, null);
		String path = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			path = cursor.getString(columnIdx);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

	/**
	 * Replies on response/imageRes/get with the stored request's message ID, the given error code
	 * and the status value, then clears getImageReqData; since the reply reads the stored request,
	 * it must come before the clear.
	 */
	private void returnGetImage(short errorCode, short editing) {
		JsResponsePacket packet = JsResponsePacket.getJsPacket("response/imageRes/get", errorCode);
		packet.setMsgID(getImageReqData.getMsgID());
		StatusRspData data = new StatusRspData();
		data.setStatus(editing);
		packet.setData(data);
		publish(packet);
		getImageReqData = null;
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQCODE_PERMISSION_READ_WRITE || requestCode == REQCODE_PERMISSION_CAMERA) {
			// Every result must be granted, and an empty result array counts as denied. Denial
			// replies with status 2, while a grant reruns getImage with the stored request.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted = granted && result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				if (getImageReqData != null) {
					getImage();
				}
			} else {
				if (getImageReqData != null) {
					returnGetImage((short) 0, (short) 2);
				}
			}
		}
	}

	/**
	 * Hands both paths to ImageCropActivity; its result returns through onActivityResult as
	 * REQCODE_CROP_PHOTO, and only the result code decides the reply.
	 */
	public void cropImage(String orgPath, String destPath) {
		Intent intent = new Intent(webPage.getContext(), ImageCropActivity.class);
		intent.putExtra("orgPath", orgPath);
		intent.putExtra("destPath", destPath);
		webPage.getActivity().startActivityForResult(intent, REQCODE_CROP_PHOTO);
	}

	/**
	 * Answers -5 for a missing or empty list; otherwise returns one entry per requested file in
	 * order, echoing ID, root type and path, with exist set to 1 or 0 from
	 * FileUtil.checkFileIsExist.
	 */
	private void checkFile(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<CheckFileReqData>>() {
		}.getType();
		JsRequestPacket<CheckFileReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		CheckFileReqData reqData = reqPacket.getData();
		if (reqData == null || reqData.getData() == null || reqData.getData().size() == 0) {
			JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
			publish(responsePacket);
			return;
		}

		List<CheckFileReqData.DataBean> list = reqData.getData();
		int len = list.size();
		CheckFileExistRspData existRspData = new CheckFileExistRspData();
		CheckFileExistRspData.DataBean[] rspData = new CheckFileExistRspData.DataBean[len];
		for (int i = 0; i < len; i++) {
			CheckFileReqData.DataBean rd = list.get(i);
			String path = rd.getFilePath();
			int id = rd.getId();
			int pathType = rd.getRootPathType();
			int isExist = FileUtil.checkFileIsExist(id, pathType, path) ? 1 : 0;

			CheckFileExistRspData.DataBean data = new CheckFileExistRspData.DataBean();
			data.setExist(isExist);
			data.setRootPathType(pathType);
			data.setId(id);
			data.setFilePath(path);
			rspData[i] = data;
		}
		existRspData.setData(rspData);
		JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, existRspData);
		publish(responsePacket);
	}

	/**
	 * Moves by copy then delete, removing the source only after a successful copy. The source, and
	 * the destination's parent directory, must resolve inside their root directories or the reply
	 * is -5. A missing source or a failed copy replies -3, success replies 0.
	 */
	private void moveFile(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<MoveFileReqData>>() {
		}.getType();
		JsRequestPacket<MoveFileReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		MoveFileReqData reqData = reqPacket.getData();
		if (reqData == null) {
			JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
			publish(responsePacket);
			return;
		}
		String sourcePath = reqData.getSourceFilePath();
		int srcRootPathType = reqData.getSourceRootPathType();
		File srcDir = FileUtil.getCustomDir(srcRootPathType);
		File sourceFile = new File(srcDir, sourcePath);
		if (!isInsideDir(srcDir, sourceFile)) {
			JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
			publish(responsePacket);
			return;
		}

		boolean isSuccess = false;
		if (sourceFile.exists()) {
			File destDirObj = FileUtil.getCustomDir(reqData.getDestinationRootPathType());
			String destPath = reqData.getDestinationFilePath();
			String destRelative = null;
			// Example: destination music/a.mp3 checks the directory <root>/music; a name without
			// '/' checks the root directory itself.
			int index = destPath.lastIndexOf("/");
			if (index != -1) {
				destRelative = destPath.substring(0, index);
			}
			String destDir = destDirObj.getPath();
			if (destRelative != null) {
				destDir = destDir + File.separator + destRelative;
			}
			if (!isInsideDir(destDirObj, new File(destDir))) {
				JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
				publish(responsePacket);
				return;
			}

			isSuccess = FileUtil.copyFile(sourceFile.getPath(), new File(destDirObj, destPath));
			if (isSuccess) {
				sourceFile.delete();
			}
		}

		JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) (isSuccess ? 0 : -3));
		publish(responsePacket);
	}

	/**
	 * Checks the target directory on the calling thread, then downloads on mExecutor, publishing
	 * each progress value on post/file/download/progress with status 0, or -3 when progress is -1
	 * or the download throws.
	 */
	private void downLoadFile(final JsBasePacket jsBasePacket, String payload) {
		LogUtil.e(TAG, "==下载文件==：" + payload);
		JsRequestPacket<DownLoadFileReqData> requestPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<DownLoadFileReqData>>() {
		}.getType());
		DownLoadFileReqData downLoadFileReqData = requestPacket.getData();
		LogUtil.e(TAG, "下载参数url:" + downLoadFileReqData.getSourceURL() + "id:" + downLoadFileReqData.getId());
		final String url = downLoadFileReqData.getSourceURL();
		final DownloadProgressResData progressResData = new DownloadProgressResData();
		// 文件下载id
		final int id = downLoadFileReqData.getId();
		final String destinationPath = downLoadFileReqData.getDestinationPath();
		// 目的路径的父目录，即去掉最后一个"/"及其后的部分
		String relativePath = "";
		int lastIndex = destinationPath.lastIndexOf("/");
		if (lastIndex != -1) {
			relativePath = destinationPath.substring(0, lastIndex);
		}
		String baseDir = FileUtil.getCustomDirStr(downLoadFileReqData.getRootPathType());
		String dir = baseDir + relativePath;
		LogUtil.eThrowable(TAG, "===dir==:" + dir);
		// A null root string is treated as an empty path for the containment check; a directory
		// outside the root is refused with -5 before any download starts.
		if (!isInsideDir(new File(baseDir == null ? "" : baseDir), new File(dir))) {
			JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
			publish(responsePacket);
			return;
		}
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					NetUtils.downloadMusicFile(url, String.valueOf(id), dir, new IProgressListener() {
						@Override
						public void onProgressChanged(int progress) {
							LogUtil.e(TAG, "下载进度:" + progress);
							if (progress == 100) {
								JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
								publish(responsePacket);
							}
							progressResData.setId(id);
							progressResData.setProgress(progress);
							if (progress != -1) {
								progressResData.setStatus(0);
							} else {
								progressResData.setStatus(-3);
							}
							JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/file/download/progress"), progressResData);
							publish(packet);
							if (progress == 100) {
								JsResponsePacket responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
								publish(responsePacket);
							}
						}
					});
				} catch (Exception e) {
					progressResData.setStatus(-3);
					JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/file/download/progress"), progressResData);
					publish(packet);
				}
			}
		});
	}

	/**
	 * Replaces the playlist and volume without starting playback; the current track object is
	 * reused when present, keeping its ID while its list ID is updated.
	 */
	private void updateMusicContext(MusicPlayerService musicPlayerService, String payload) {
		JsRequestPacket<MusicPlayReqData> requestPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<MusicPlayReqData>>() {
		}.getType());
		MusicPlayReqData reqData = requestPacket.getData();
		if (reqData == null) {
			return;
		}

		List<MusicPlayReqData.DataBean> dataBeanList = reqData.getData();
		String audioListId = reqData.getAudioListID();
		float volumn = reqData.getVolume();
		int size = dataBeanList.size();
		Music music = musicPlayerService.getMusic() == null ? new Music() : musicPlayerService.getMusic();
		music.setAudioListID(audioListId);
		musicPlayerService.musicListSet(music, dataBeanList);
		musicPlayerService.setVolume(volumn);
	}

	/**
	 * Applies the optional mode string first ('1' passes true to setPlayMode), then, for a
	 * non-empty list, makes the first entry current, plays its URL and sets the volume. An empty
	 * list changes only the mode.
	 */
	private void playMusic(MusicPlayerService musicPlayerService, String payload) {
		JsRequestPacket<MusicPlayReqData> requestPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<MusicPlayReqData>>() {
		}.getType());
		MusicPlayReqData reqData = requestPacket.getData();
		if (reqData == null) {
			return;
		}

		List<MusicPlayReqData.DataBean> dataBeanList = reqData.getData();
		String audioListId = reqData.getAudioListID();
		float volumn = reqData.getVolume();
		if (!TextUtils.isEmpty(reqData.getMode())) {
			int mode = Integer.valueOf(reqData.getMode());
			musicPlayerService.setPlayMode(mode == 1);
		}
		int size = dataBeanList.size();
		if (size > 0) {
			Music music = new Music();
			music.setId(dataBeanList.get(0).getId());
			music.setAudioListID(audioListId);
			musicPlayerService.musicListSet(music, dataBeanList);
			musicPlayerService.play(dataBeanList.get(0).getUrl());
			musicPlayerService.setVolume(volumn);
		}
	}

	/**
	 * An ack with status 0 removes the cached packet with the same message ID; any other status
	 * leaves it for replay.
	 */
	private void parseAck(String payload) {
		removeCachedPacketIfNeed(payload);
	}

	private void playPre(MusicPlayerService musicPlayerService, String payload) {
		musicPlayerService.playPre();
	}

	private void playNext(MusicPlayerService musicPlayerService, String payload) {
		musicPlayerService.playNext();
	}

	/**
	 * Handles page notifications. Block and unblock pass colour, alpha and duration to the page
	 * and are acknowledged on an ack topic with status 0; startShowH5 broadcasts the splash-finish
	 * action before acknowledging.
	 */
	private void parsePost(JsBasePacket jsBasePacket, String payload) {
		String topic = jsBasePacket.getTopic();
		LogUtil.e(TAG, " parsePost topic:" + topic + ",otherTopic:post/other");
		if (topic.startsWith("post/other")) {
			Type type = new TypeToken<JsRequestPacket<ControlTabOrBackReqData>>() {
			}.getType();
			JsRequestPacket<ControlTabOrBackReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
			ControlTabOrBackReqData reqData = reqPacket.getData();
			if (topic.equals("post/other/blockUI")) {
				webPage.disableTabOrBack(reqData.getColor(), reqData.getAlpha(), reqData.getDuration());
			} else if (topic.equals("post/other/unblockUI")) {
				webPage.enableTabOrBack(reqData.getDuration());
			}
			JsResponsePacket responsePacket = JsResponsePacket.getJsPacket("ack", jsBasePacket, (short) 0, null);
			publish(responsePacket);
		} else if (topic.startsWith("post/page")) {
			if (topic.equals("post/page/startShowH5")) {
				LogUtil.log(TAG + " startShowH5---------------");
				webPage.getActivity().sendBroadcast(new Intent(SplashActivity.ACTION_FINISH_SPLASH));
				if (webPage.getActivity() instanceof WebActivity) {

				}
				JsResponsePacket responsePacket = JsResponsePacket.getJsPacket("ack", jsBasePacket, (short) 0, null);
				publish(responsePacket);
			}
		} else if (topic.startsWith("post/file/download/progress")) {

		}

	}

	/**
	 * With no connection the reply is -4 at once; otherwise the request runs on mExecutor.
	 * Non-http URLs get -5 with no request made, a successful response gets 0, a response with
	 * status -2 keeps -2, and any other failure gets -3, with the response data attached whenever
	 * a request was made.
	 */
	private void requestNetworkData(JsBasePacket jsBasePacket, String payload) {
		if (!NetUtils.isNetworkConnected(webPage.getContext())) {
			JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -4);
			publish(packet);
		} else {
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					Type type = new TypeToken<JsRequestPacket<NetworkDataReqData>>() {
					}.getType();
					JsRequestPacket<NetworkDataReqData> reqData = JsonParser.parseJsRequstPacket(payload, type);
					short code = -2;
					NetworkDataRspData rspData = null;
					boolean ishttpUrl = UrlUtil.checkHttpUrl(reqData.getData().getUrl());
					if (ishttpUrl) {
						rspData = NetUtils.request(reqData.getData().getMethod(), reqData.getData().getUrl(), reqData.getData().getContentType(), reqData.getData().getParam(), reqData.getData().getHeader(), reqData.getData().getTimeout());
						LogUtil.log(TAG + " requestNetworkData res:" + rspData);
						if (rspData.isSuccessful()) {
							code = 0;
						} else if (rspData.getStatus() == -2) {
							code = -2;
						} else {
							code = -3;
						}
					} else {
						code = -5;
					}
					JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, code, rspData);
					publish(packet);
				}
			});
		}
	}

	/**
	 * Scan listener for request/ble/scan that streams results as post packets tied to the original
	 * request. Each scan start clears cachedBleDevice, so connectDevice only knows addresses seen
	 * since the latest scan began.
	 */
	private class ScanTask implements IBleScanCallback {

		private JsRequestPacket reqPacket;

		ScanTask(JsRequestPacket reqPacket) {
			this.reqPacket = reqPacket;
		}

		@Override
		public void onStartScan() {
			cachedBleDevice.clear();
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String deviceName = BleDeviceNameUtil.getBleDeviceName(0xFF, scanRecord);
			// Names come from BleDeviceNameUtil reading the scan record with 0xFF; a valid name is
			// reported once per scan, so three advertisements from one device give a single type-0
			// packet.
			if (BleDeviceNameUtil.checkDeviceName(deviceName) && !cachedBleDevice.containsKey(deviceName)) {
				cachedBleDevice.put(deviceName, device.getAddress());
				ScanResultRspData data = new ScanResultRspData();
				data.setType((byte) 0);
				data.setDeviceName(deviceName);
				data.setTimestamp(System.currentTimeMillis());
				JsResponsePacket packet = JsResponsePacket.getJsPostPacket(reqPacket, data);
				publish(packet);
			}
		}

		@Override
		public void onStopScan() {
			// Type 1 marks the end of the scan and carries no device name.
			ScanResultRspData data = new ScanResultRspData();
			data.setType((byte) 1);
			data.setTimestamp(System.currentTimeMillis());
			JsResponsePacket packet = JsResponsePacket.getJsPostPacket(reqPacket, data);
			publish(packet);
		}
	}


	/**
	 * Needs a connected manager (-1 otherwise) and a parsed request (-5 otherwise). The page's
	 * timeout is in seconds and multiplied by 1000. Status -3 from the device is reported as 0,
	 * every other status passes through, and the reply carries the returned message type and
	 * payload.
	 */
	private void sendMsg2Device(final JsBasePacket jsBasePacket, String payload) {
		if (deviceManager == null || !deviceManager.isConnected()) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -1));
			return;
		}

		JsRequestPacket reqPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<DeviceOperReqData>>() {
		}.getType());
		if (reqPacket == null || reqPacket.getData() == null) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5));
			return;
		}
		DeviceOperReqData reqData = (DeviceOperReqData) reqPacket.getData();
		deviceManager.deviceOper(reqData.getFrameType(), reqData.getMessageType(), reqData.getPayload(), reqData.getTimeout() * 1000, new IResultCallback() {
			@Override
			public void onResultCallback(CallbackData result) {
				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				DeviceOperRspData rspdata = new DeviceOperRspData();
				rspdata.setMessageType(result.getMsgType());
				rspdata.setPayload(result.getData());
				packet.setData(rspdata);
				if (result.getStatus() == -3) {
					packet.setStatus((short) 0);
				} else {
					packet.setStatus(result.getStatus());
				}
				publish(packet);
			}
		});
	}

	/**
	 * Starts a timed scan when Bluetooth is on and replies at once, results following through
	 * ScanTask; the timeout is given in seconds. With Bluetooth off the same reply carries -4 and
	 * no scan starts.
	 */
	private void scanDevice(JsBasePacket jsBasePacket, String payload) {
		JsRequestPacket reqPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<ScanDeviceReqData>>() {
		}.getType());
		BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
		JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		if (bleHelper.isBluetoothOpen()) {
			bleHelper.scanBleDevice(((ScanDeviceReqData) reqPacket.getData()).getTimeout() * 1000, new ScanTask(reqPacket));
		} else {
			packet.setStatus((short) -4);
		}
		publish(packet);
	}


	/**
	 * Binds the protocol 0 device manager and attaches the shared callback; the payload is not
	 * read.
	 */
	public void getManager(String payload) {
		deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), (byte) 0);
		deviceManager.registCallBack(callback);
	}

	/**
	 * Checks the request (-5) and Bluetooth (-4), then stores it in connectReqPacket so the shared
	 * callback answers it on connect or disconnect. A name already in cachedBleDevice connects
	 * directly with its device type; otherwise a scan looks for the name first.
	 */
	private void connectDevice(final JsBasePacket jsBasePacket, String payload) {
		final JsRequestPacket reqPacket = JsonParser.parseJsRequstPacket(payload, new TypeToken<JsRequestPacket<ConnectDeviceReqData>>() {
		}.getType());
		if (reqPacket == null || reqPacket.getData() == null) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5));
			return;
		}
		final BleHelper bleHelper = BleHelper.getInstance(webPage.getContext());
		if (!bleHelper.isBluetoothOpen()) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -4));
			return;
		}
		connectReqPacket = jsBasePacket;
		deviceType = ((ConnectDeviceReqData) reqPacket.getData()).getDeviceType();
		deviceName = ((ConnectDeviceReqData) reqPacket.getData()).getDeviceName();
		deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), ((ConnectDeviceReqData) reqPacket.getData()).getProtocolType());
		deviceManager.registCallBack(callback);
		// With a known address any running scan is stopped before connecting; the timeout is given
		// in seconds.
		if (cachedBleDevice.containsKey(deviceName)) {
			bleHelper.stopScan();
			String address = cachedBleDevice.get(deviceName);
			deviceManager.connectDevice(address, DeviceType.getDeviceType((((ConnectDeviceReqData) reqPacket.getData()).getDeviceType())), ((ConnectDeviceReqData) reqPacket.getData()).getTimeout() * 1000);
		} else {
			IBleScanCallback scanCallback = new IBleScanCallback() {
				// Listener used when the address is unknown: the first advertisement with the
				// requested name stores its address in the cache and stops the scan, and
				// onStopScan then connects. A scan that ends without a match replies -3.
				boolean scaned = false;
				String address = null;

				@Override
				public void onStartScan() {
				}

				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					String deviceName = BleDeviceNameUtil.getBleDeviceName(0xFF, scanRecord);
					if (BleDeviceNameUtil.checkDeviceName(deviceName) && deviceName.equals(TopicManager.this.deviceName)) {
						scaned = true;
						address = device.getAddress();
						cachedBleDevice.put(TopicManager.this.deviceName, address);
						bleHelper.stopScan();
					}
				}

				@Override
				public void onStopScan() {
					if (scaned) {
						deviceManager.connectDevice(address, ((ConnectDeviceReqData) reqPacket.getData()).getTimeout() * 1000);
					} else {
						JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3);
						publish(packet);
					}
				}
			};
			bleHelper.scanBleDevice(scanCallback);
		}
	}

	/**
	 * Looks up each requested key in h5_data in request order; a missing key gives an empty
	 * string, and an empty or absent key list replies -5.
	 */
	private void getData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<GetDataReqData>>() {
		}.getType();
		JsRequestPacket<GetDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		GetDataReqData reqData = reqPacket.getData();
		int len = reqData.getData() == null ? 0 : reqData.getData().length;

		JsResponsePacket packet = null;
		if (len > 0) {
			GetDataRspData rspData = new GetDataRspData();
			KeyValue[] data = new KeyValue[len];
			for (int i = 0; i < len; i++) {
				KeyValue kv = new KeyValue();
				kv.setKey(reqData.getData()[i]);
				String value = mDataHelper.getString(kv.getKey(), "");
				kv.setValue(value);
				data[i] = kv;
			}
			rspData.setData(data);
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}

	/**
	 * The h5_data preferences opened in the constructor; holds page key/value data and
	 * key_log_config.
	 */
	private SharedPreferences mDataHelper;

	/**
	 * Writes all pairs through one editor and commits synchronously before replying, so a get that
	 * follows sees them; an empty list replies -5.
	 */
	private void saveData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<SaveDataReqData>>() {
		}.getType();
		JsRequestPacket<SaveDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		SaveDataReqData reqData = reqPacket.getData();
		JsResponsePacket packet = null;
		if (reqData.getData() != null && reqData.getData().length > 0) {
			SharedPreferences.Editor editor = mDataHelper.edit();
			for (KeyValue kv : reqData.getData()) {
				editor.putString(kv.getKey(), kv.getValue());
			}
			editor.commit();
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}

	/**
	 * Reuses the key-list request type of getData and removes every key in one commit; keys not
	 * present are no-ops.
	 */
	private void deleteData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<GetDataReqData>>() {
		}.getType();
		JsRequestPacket<GetDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		GetDataReqData reqData = reqPacket.getData();
		int len = reqData.getData() == null ? 0 : reqData.getData().length;

		JsResponsePacket packet = null;
		if (len > 0) {
			SharedPreferences.Editor editor = mDataHelper.edit();
			for (int i = 0; i < len; i++) {
				String key = reqData.getData()[i];
				editor.remove(key);
			}
			editor.commit();
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}

	/**
	 * In-memory counterpart of h5_data for the request/data cache topics; static, so it lasts as
	 * long as the process but is not written to disk.
	 */
	private static final HashMap<String, Object> H5_CACHE_DATA = new HashMap<String, Object>();

	/**
	 * Same rules as saveData but kept only in H5_CACHE_DATA; a later value for a key replaces the
	 * earlier one.
	 */
	private void saveCacheData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<SaveDataReqData>>() {
		}.getType();
		JsRequestPacket<SaveDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		SaveDataReqData reqData = reqPacket.getData();
		JsResponsePacket packet = null;
		if (reqData.getData() != null && reqData.getData().length > 0) {
			for (KeyValue kv : reqData.getData()) {
				H5_CACHE_DATA.put(kv.getKey(), kv.getValue());
			}
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}

	/**
	 * Values are returned through toString(), and a missing key gives an empty string.
	 */
	private void getCacheData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<GetDataReqData>>() {
		}.getType();
		JsRequestPacket<GetDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		GetDataReqData reqData = reqPacket.getData();
		int len = reqData.getData() == null ? 0 : reqData.getData().length;

		JsResponsePacket packet = null;
		if (len > 0) {
			GetDataRspData rspData = new GetDataRspData();
			KeyValue[] data = new KeyValue[len];
			for (int i = 0; i < len; i++) {
				KeyValue kv = new KeyValue();
				kv.setKey(reqData.getData()[i]);
				String value = "";
				if (H5_CACHE_DATA.containsKey(kv.getKey())) {
					value = H5_CACHE_DATA.get(kv.getKey()).toString();
				}
				kv.setValue(value);
				data[i] = kv;
			}
			rspData.setData(data);
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}

	/**
	 * Removes each listed key from H5_CACHE_DATA; absent keys are no-ops and an empty list replies
	 * -5.
	 */
	private void deleteCacheData(JsBasePacket jsBasePacket, String payload) {
		Type type = new TypeToken<JsRequestPacket<GetDataReqData>>() {
		}.getType();
		JsRequestPacket<GetDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
		GetDataReqData reqData = reqPacket.getData();
		int len = reqData.getData() == null ? 0 : reqData.getData().length;

		JsResponsePacket packet = null;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				String key = reqData.getData()[i];
				H5_CACHE_DATA.remove(key);
			}
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
		}
		publish(packet);
	}


	/**
	 * Needs a connected manager (-1 otherwise) and acknowledges at once; the download then runs on
	 * mExecutor. Within each report every chunk request goes to the device and the worker waits on
	 * mLock for its reply, so chunks are fetched one at a time in order. A progress packet follows
	 * each report, and any failed or empty reply sets mProgress to -1 and stops the run.
	 */
	private void downloadReport(final JsBasePacket jsBasePacket, final String payload) {

		if (deviceManager == null || !deviceManager.isConnected()) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -1));
			return;
		}
		JsResponsePacket rspPacket = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		publish(rspPacket);

		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<DownloadHistoryDataReqData>>() {
				}.getType();
				JsRequestPacket<DownloadHistoryDataReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				DownloadHistoryDataReqData reqData = reqPacket.getData();
				LogUtil.log(TAG + " downloadReport reqData:" + reqData);
				int len = reqData.getDatas().length;
				final DownloadHistoryDataProgressRspData progressRspData = new DownloadHistoryDataProgressRspData();
				progressRspData.setDeviceType(deviceType);
				progressRspData.setDeviceName(deviceName);
				progressRspData.setTotal(len);
				final DownloadHistoryDataProgressRspData.HistoryDataRspItem[] rspItems = new DownloadHistoryDataProgressRspData.HistoryDataRspItem[len];
				progressRspData.setDatas(rspItems);
				final AtomicInteger mProgress = new AtomicInteger(0);
				for (int index = 0; index < len; index++) {
					if (mProgress.get() < 0) {
						break;
					}
					DownloadHistoryDataReqData.HistoryDataReqItem reqItem = reqData.getDatas()[index];
					final short[][] reportData = new short[reqItem.getDatas().length][];
					for (int j = 0; j < reqItem.getDatas().length; j++) {
						if (mProgress.get() < 0) {
							break;
						}
						final int dataIdx = j;
						// Each chunk request has a fixed 5000 ms timeout, and its reply is stored
						// at its own index in reportData.
						deviceManager.deviceOper(reqData.getFrameType(), reqData.getMessageType(), reqItem.getDatas()[j], 5000, new IResultCallback() {
							@Override
							public void onResultCallback(CallbackData cd) {
								progressRspData.setStatus(cd.getStatus());
								LogUtil.log(TAG + " downloadReport idx:" + dataIdx + ",cd:" + cd + ",data:" + Arrays.toString(cd.getData()));
								// On failure the progress packet goes out with the failing status
								// before the run is marked stopped; the worker's wait loop sees -1
								// and exits.
								if (!cd.isSuccess() || cd.getData() == null) {
									JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/data/history/progress"), progressRspData);
									publish(packet);
									mProgress.set(-1);
								} else {
									reportData[dataIdx] = cd.getData();
								}
								synchronized (mLock) {
									mLock.notifyAll();
								}
							}
						});
						try {
							synchronized (mLock) {
								while (reportData[dataIdx] == null && mProgress.get() >= 0) {// 回复可能在wait之前已到
									mLock.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Items are filled only for reports read completely; after a failure a final
					// progress packet still goes out with that report's index and its item left
					// null.
					if (mProgress.get() >= 0) {
						rspItems[index] = new DownloadHistoryDataProgressRspData.HistoryDataRspItem();
						rspItems[index].setStartTime(reqItem.getStartTime());
						rspItems[index].setFinishMode(reqItem.getFinishMode());
						rspItems[index].setData(reportData);
					}
					progressRspData.setIndex(index);
					JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/data/history/progress"), progressRspData);
					publish(packet);
					if (mProgress.get() < 0) {
						break;
					}
				}

			}
		});
	}

	/**
	 * Builds a full history record per report on mExecutor: a Summary with 60-second steps, start
	 * time and stop mode, a Detail of per-record heart rate, breath rate, status and status value,
	 * and the SDK analysis for the given sex and device type. Reports are processed from last to
	 * first but stored at their own index, so output order matches input order.
	 */
	private void analysisReport(final JsBasePacket jsBasePacket, final String payload) {

		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<AnalysisReportReqData>>() {
				}.getType();
				JsRequestPacket<AnalysisReportReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				AnalysisReportReqData reqData = reqPacket.getData();
				int len = reqData.getData().length;
				LogUtil.log(TAG + " analysisReport reportCount:" + len);
				AnalysisReportRspData rspData = new AnalysisReportRspData();
				rspData.setDeviceName(reqData.getDeviceName());
				rspData.setDeviceType(reqData.getDeviceType());
				AnalysisReportRspData.AnalysisReportRspItem[] rspDatas = new AnalysisReportRspData.AnalysisReportRspItem[len];

				for (int index = len - 1; index >= 0; index--) {
					AnalysisReportReqData.AnalysisReportReqItem reqItem = reqData.getData()[index];
					int count = reqItem.getData().length;
					Summary summary = new Summary();
					summary.setDeviceId(reqData.getDeviceId());
					summary.setStartTime(reqItem.getStartTime());
					summary.setTimezone(TimeUtil.getTimeZoneSecond());
					summary.setTimeStep(60);
					summary.setRecordCount(count);
					summary.setStopMode(reqItem.getFinishMode());
					summary.setSource(reqData.getDeviceType());
					int[] mHeartRate = new int[count];
					int[] mBreathRate = new int[count];
					int[] mStatus = new int[count];
					int[] mStatusValue = new int[count];
					for (int i = 0; i < count; i++) {
						mHeartRate[i] = reqItem.getData()[i].getHr();
						mBreathRate[i] = reqItem.getData()[i].getBr();
						mStatus[i] = reqItem.getData()[i].getStatus();
						mStatusValue[i] = reqItem.getData()[i].getStatusValue();
					}

					Detail detail = new Detail();
					detail.setHeartRate(mHeartRate);
					detail.setBreathRate(mBreathRate);
					detail.setStatus(mStatus);
					detail.setStatusValue(mStatusValue);

					DeviceType deviceType = DeviceType.customType(reqData.getDeviceType());
					Analysis analysis = AnalysisUtil.analysData(summary, detail, reqData.getSex(), deviceType);
					// Start times are in seconds and multiplied by 1000 for Date, e.g. 3600
					// becomes 3,600,000 ms.
					analysis.setDate(StringUtil.SIMPLE_DATE_FORMAT.format(new Date(summary.getStartTime() * 1000L)));
					summary.setDeviceType(reqData.getDeviceType());
					summary.setReportFlag(analysis.getReportFlag());
					summary.setArithmeticVer(analysis.getAlgorithmVer());

					AnalysisReportRspData.AnalysisReportRspItem rspItem = new AnalysisReportRspData.AnalysisReportRspItem();
					rspItem.setStartTime(reqItem.getStartTime());

					Calendar ca = Calendar.getInstance();
					ca.setTime(new Date(((long) reqItem.getStartTime()) * 1000));
					analysis.setYear((short) (ca.get(Calendar.YEAR)));
					// Calendar months start at 0, hence the +1 for a 1-based month; year and month
					// follow the default time zone.
					analysis.setMonth((byte) (ca.get(Calendar.MONTH) + 1));
					HistoryData hd = new HistoryData();
					hd.setSummary(summary);
					hd.setDetail(detail);
					hd.setAnalysis(analysis);
					rspItem.setData(hd);
					rspDatas[index] = rspItem;
				}
				rspData.setDatas(rspDatas);
				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
				publish(packet);
			}
		});
	}

	/**
	 * Stores the reports through ReportDao on mExecutor; the reply is a plain success even when
	 * the list is empty and nothing is stored.
	 */
	private void saveReport(final JsBasePacket jsBasePacket, final String payload) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<SaveReportReqData>>() {
				}.getType();
				JsRequestPacket<SaveReportReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				SaveReportReqData reqData = reqPacket.getData();
				int len = reqData.getData() == null ? 0 : reqData.getData().length;
				if (len > 0) {
					ReportDao.getInstance(webPage.getContext()).addReport(reqData.getData());
				}

				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
				publish(packet);
			}
		});
	}

	/**
	 * Queries ReportDao by user ID and start and end time on mExecutor and returns the resulting
	 * list.
	 */
	private void getReport(final JsBasePacket jsBasePacket, final String payload) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<GetReportReqData>>() {
				}.getType();
				JsRequestPacket<GetReportReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				GetReportReqData reqData = reqPacket.getData();
				ArrayList<SleepReport> reportList = ReportDao.getInstance(webPage.getContext()).getReport(reqData.getUserID(), reqData.getStartTime(), reqData.getEndTime());
				GetReportRspData rspData = new GetReportRspData();
				rspData.setData(reportList);

				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
				publish(packet);
			}
		});
	}

	/**
	 * Returns user ID, start time and duration of the user's last stored report; with no report
	 * the reply carries no data.
	 */
	private void getLastReportTime(final JsBasePacket jsBasePacket, final String payload) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<LastReportTimeReqData>>() {
				}.getType();
				JsRequestPacket<LastReportTimeReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				LastReportTimeReqData reqData = reqPacket.getData();
				SleepReport report = ReportDao.getInstance(webPage.getContext()).getLastReport(reqData.getUserID());
				LastReportTimeRspData rspData = null;
				if (report != null) {
					rspData = new LastReportTimeRspData();
					rspData.setUserID(reqData.getUserID());
					rspData.setStartTime(report.getStartTime());
					rspData.setDuration(report.getDuration());
				}

				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
				publish(packet);
			}
		});
	}

	/**
	 * Replies -3 when no manager exists; otherwise calls disconnect and replies success without
	 * waiting for the state change.
	 */
	private void disconnectDevice(JsBasePacket jsBasePacket) {
		JsResponsePacket packet = null;
		if (deviceManager != null) {
			deviceManager.disconnect();
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3);
		}
		publish(packet);
	}

	/**
	 * Replies -3 when no manager exists; otherwise returns the manager's current connection state
	 * value.
	 */
	private void getConnectStatus(JsBasePacket jsBasePacket) {
		JsResponsePacket packet = null;
		if (deviceManager != null) {
			CONNECTION_STATE state = deviceManager.getConnectionState();
			StatusRspData data = new StatusRspData((short) state.getValue());
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket);
			packet.setData(data);
		} else {
			packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3);
		}
		publish(packet);
	}

	/**
	 * Uploads the page log on mExecutor: the text file is zipped beside itself (h5Log.txt to
	 * h5Log.zip) and sent with channel ID, user ID, app version code and a platform field. A
	 * missing file replies -6 and a failed zip -3. The user ID is the value of header S-userId, or
	 * empty.
	 */
	private void uploadLog(final JsBasePacket jsBasePacket, final String payload) {
		if (!(Environment.getExternalStorageState()).equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<UploadFileReqData>>() {
				}.getType();
				JsRequestPacket<UploadFileReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				UploadFileReqData reqData = reqPacket.getData();
				LogUtil.log(TAG + " reqData:" + reqData);
				File file = new File(BinatoneApplication.getInstance().getExternalFilesDir(null) + "/BabyNite/log/h5Log.txt");
				UploadFileRspData fileRspData = null;
				if (!file.exists()) {
					JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -6);
					publish(packet);
					return;
				}
				File zipFile = null;
				try {
					if (getFileSuffix(file).equals("zip")) {
						zipFile = file;
					} else {
						// The zip path keeps the absolute path up to the first .txt and appends
						// .zip.
						String zipPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().indexOf(".txt")) + ".zip";
						ZipCompress zip = new ZipCompress(zipPath, file.getAbsolutePath());
						try {
							zipFile = zip.zip();   //开始压缩
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					LogUtil.e(TAG, "压缩文件失败");

				}
				if (zipFile == null) {
					publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3));
					return;
				}


				String userId = "";
				Map authorization = reqData.getHeader();
				if (authorization != null && authorization.size() > 0) {
					Set<Map.Entry<String, String>> entries = authorization.entrySet();
					for (Map.Entry<String, String> entry : entries) {
						if (entry.getKey().equals("S-userId")) {
							userId = entry.getValue();
						}
					}
				}
				LogUtil.e(TAG, "当前userId:" + userId);

				Map<String, String> paramMap = new HashMap<>();
				paramMap.put("channelId", BinatoneConfig.CHANNELID);
				paramMap.put("userId", userId);
				paramMap.put("version", AppUtil.getVerCode(webPage.getContext()) + "");
                paramMap.put("mobileInfo","andorid");

				Object fileRes = NetUtils.uploadLog(reqData.getUrl(), zipFile, authorization, paramMap, "application/zip", reqData.getTimeout(), new IProgressListener() {
					@Override
					public void onProgressChanged(int progress) {
						LogUtil.log(TAG + " uploadFile progress:" + progress);
						String topic = getNoticeTopic("/network/progress/uploadFile");
						UploadFileProgressRspData rspData = new UploadFileProgressRspData();
						rspData.setProgress(progress);
						JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, rspData);
						publish(packet);
					}
				});
				LogUtil.log(TAG + " uploadFile result:" + fileRes);
				if (fileRes != null) {
					fileRspData = JsonParser.GSON.fromJson(fileRes.toString(), UploadFileRspData.class);
				}
				// 上传成功(status==0)后删除本地文件
				if (fileRspData != null && fileRspData.getStatus() == 0) {
					if (file.exists()) {
						file.delete();
					}
					if (zipFile.exists()) {
						zipFile.delete();
					}
				}
				// The reply status depends only on a non-null upload result; the parsed status
				// decides only whether the local files are deleted.
				boolean isOk = (fileRes == null ? false : true);
				LogUtil.log(TAG + " uploadFile result fileRspData:" + fileRspData);
				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) (isOk ? 0 : -3), fileRspData);
				LogUtil.log(TAG + " uploadFile result responsePacket:" + packet.toString());
				publish(packet);
			}
		});
	}

	//获取文件后缀
	private static String getFileSuffix(File file) {
		// Returns the text after the last dot; a name without a dot returns the whole name,
		// because lastIndexOf gives -1 and the substring starts at 0.
		String path = file.getName();
		String suffix = path.substring(path.lastIndexOf(".") + 1);
		System.out.println(suffix);
		return suffix;
	}


	/**
	 * Resolves the file under its root type on mExecutor and refuses paths outside it (-5) or
	 * missing files (-6). Progress goes to post/network/progress/uploadFile, and the reply is 0
	 * with the parsed response when the result is non-null, -3 otherwise.
	 */
	private void uploadFile(final JsBasePacket jsBasePacket, final String payload) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<UploadFileReqData>>() {
				}.getType();
				JsRequestPacket<UploadFileReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				UploadFileReqData reqData = reqPacket.getData();

				File fileDir = FileUtil.getCustomDir(reqData.getFilePathType());
				File file = new File(fileDir, reqData.getFilePath());
				if (!isInsideDir(fileDir, file)) {
					JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -5);
					publish(packet);
					return;
				}
				if (!file.exists()) {
					JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -6);
					publish(packet);
					return;
				}

				Object fileRes = NetUtils.uploadFile(reqData.getUrl(), file, reqData.getHeader(), reqData.getParam(), reqData.getContentType(), reqData.getTimeout(), new IProgressListener() {
					@Override
					public void onProgressChanged(int progress) {
						LogUtil.log(TAG + " uploadFile progress:" + progress);
						String topic = getNoticeTopic("/network/progress/uploadFile");
						UploadFileProgressRspData rspData = new UploadFileProgressRspData();
						rspData.setProgress(progress);
						JsResponsePacket packet = JsResponsePacket.getJsPacket(topic, rspData);
						publish(packet);
					}
				});
				LogUtil.log(TAG + " uploadFile result:" + fileRes);
				UploadFileRspData fileRspData = null;
				if (fileRes != null) {
					fileRspData = JsonParser.GSON.fromJson(fileRes.toString(), UploadFileRspData.class);
				}

				boolean isOk = (fileRes == null ? false : true);
				JsResponsePacket packet = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) (isOk ? 0 : -3), fileRspData);
				publish(packet);
			}
		});
	}

	/**
	 * Serves firmware from a cache keyed by URL: the file name is the URL-safe, unwrapped Base64
	 * of the URL bytes, so each URL maps to one file. A cached file is read into the reply;
	 * otherwise the bytes are downloaded, written to the cache and returned. An empty download or
	 * a read error replies -3.
	 */
	private void downloadUpgradePacket(final JsBasePacket jsBasePacket, final String payload) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<DownloadUpgradePacketReqData>>() {
				}.getType();
				JsRequestPacket<DownloadUpgradePacketReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				DownloadUpgradePacketReqData reqData = reqPacket.getData();
				String url = reqData.getUrl();
				String fileName = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
				JsResponsePacket responsePacket = null;
				File file = FileUtil.getFile(BinatoneConfig.FIRMWARE_DIR, fileName);
				if (file != null) {
					try (FileInputStream fis = new FileInputStream(file)) {
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						DownloadUpgradePacketRspData rspData = new DownloadUpgradePacketRspData();
						rspData.setData(buffer);
						responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
					} catch (Exception e) {
						e.printStackTrace();
						responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3);
					}
					publish(responsePacket);
				} else {
					byte[] fileData = NetUtils.downloadFile(url);
					int len = fileData == null ? 0 : fileData.length;
					if (len > 0) {
						FileUtil.write2File(BinatoneConfig.FIRMWARE_DIR, fileName, fileData);
						DownloadUpgradePacketRspData rspData = new DownloadUpgradePacketRspData();
						rspData.setData(fileData);
						responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, rspData);
					} else {
						responsePacket = JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -3);
					}
					publish(responsePacket);
				}
			}
		});
	}

	/**
	 * Sends firmware chunks one by one on mExecutor, waiting on mLock until the reply to chunk i
	 * has been counted before sending chunk i+1. Success progress is floor((i+1)/len*100),
	 * published only when it grows: for 3 chunks that gives 33, 66 and 100. A failure sets
	 * progress to 100 and publishes status -3 with the device status.
	 */
	private void upgradeDevice(final JsBasePacket jsBasePacket, final String payload) {
		if (deviceManager == null || !deviceManager.isConnected()) {
			publish(JsResponsePacket.getJsResponsePacket(jsBasePacket, (short) -1));
			return;
		}

		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Type type = new TypeToken<JsRequestPacket<DeviceUpgradeReqData>>() {
				}.getType();
				JsRequestPacket<DeviceUpgradeReqData> reqPacket = JsonParser.parseJsRequstPacket(payload, type);
				DeviceUpgradeReqData reqData = reqPacket.getData();
				int len = reqData.getDatas().length;
				final AtomicInteger mProgress = new AtomicInteger(-1);
				final AtomicInteger replies = new AtomicInteger(0);
				// The loop ends when every chunk is sent or progress reaches 100, whether through
				// success of the last chunk or through a failure.
				for (int i = 0; i < len && mProgress.get() < 100; i++) {
					final int curIdx = i;
					deviceManager.deviceOper(reqData.getFrameType(), reqData.getMessageType(), reqData.getDatas()[i], 6000, new IResultCallback() {

						@Override
						public void onResultCallback(CallbackData data) {
							if (!data.isSuccess()) {
								mProgress.set(100);
								int state = data.getStatus();
								ProgressRspData rspData = new ProgressRspData();
								rspData.setStatus(state);
								rspData.setProgress(mProgress.get());
								JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/device/upgrade/progress"), (short) -3, rspData);
								publish(packet);
							} else {
								int progress = (int) Math.floor((float) (curIdx + 1) / len * 100);
								if (progress > mProgress.get()) {
									mProgress.set(progress);
									ProgressRspData rspData = new ProgressRspData();
									rspData.setStatus(data.getStatus());
									rspData.setProgress(progress);
									JsResponsePacket packet = JsResponsePacket.getJsPacket(getNoticeTopic("/device/upgrade/progress"), rspData);
									publish(packet);
								}
							}
							// The reply counter is raised inside the lock before notifyAll, so the
							// waiting worker reads the new count when it wakes.
							synchronized (mLock) {
								replies.incrementAndGet();
								mLock.notifyAll();
							}
						}
					});

					try {
						synchronized (mLock) {
							while (replies.get() <= curIdx) {// 回复可能在wait之前已到
								mLock.wait();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Swaps the first segment for response: request/ble/status becomes response/ble/status.
	 */
	public static String getResponseTopic(String topic) {
		return getTopic("response", topic);
	}

	/**
	 * With a leading '/' nothing is cut, so /ble/statusChanged becomes post/ble/statusChanged;
	 * with a full topic the first segment is replaced.
	 */
	public static String getPostTopic(String topic) {
		return getTopic("post", topic);
	}

	/**
	 * Plain concatenation, so the argument must already start with '/': /file/download/progress
	 * becomes post/file/download/progress.
	 */
	public static String getNoticeTopic(String topic) {
		return "post" + topic;
	}

	/**
	 * Keeps everything from the first '/' onward after the method; a topic without '/' makes
	 * indexOf return -1 and substring throw.
	 */
	public static String getTopic(String method, String topic) {
		return method + topic.substring(topic.indexOf("/"));
	}

	/**
	 * Only NEED_RECEIVER packets are cached, keyed by message ID.
	 */
	private void checkPacketMsgLevel(JsResponsePacket packet) {
		if (packet != null && packet.getLevel() == MsgLevel.NEED_RECEIVER) {
			CACHED_RESPONSE_PACKET.put(packet.getMsgID(), packet);
		}
	}

	private boolean isNeedReturn2Js(JsResponsePacket packet) {
		if (packet == null) {
			return false;
		}

		String topic = packet.getTopic();
		if (TextUtils.isEmpty(topic)) {
			return false;
		}

		if (topics.contains(topic)) {
			return true;
		}

		// The loop stops at the first wildcard, so isContain ends true exactly when some stored
		// topic contains '*'.
		boolean isContain = false;
		for (String t : topics) {
			if (t.indexOf("*") != -1) {
				isContain = true;
			} else {
				isContain = false;
			}
			if (isContain) {
				break;
			}
		}
		if (isContain) {
			String[] ss = topic.split("/");
			int len = ss.length;
			for (int i = 0; i < len - 1; i++) {
				String t = "";
				for (int j = 0; j <= i; j++) {
					t = t + ss[j] + "/";
				}
				if (topics.contains(t + "*")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only a parsed ack with status 0 removes the cached packet with that message ID.
	 */
	private void removeCachedPacketIfNeed(String payload) {
		JsResponsePacket packet = JsonParser.parseJsResponsePacket(payload);
		if (packet != null && packet.getStatus() == 0) {
			String msgId = packet.getMsgID();
			if (CACHED_RESPONSE_PACKET.containsKey(msgId)) {
				CACHED_RESPONSE_PACKET.remove(msgId);
			}
		}
	}

	/**
	 * Returns a new list of the cached packets in HashMap iteration order, so replay order need
	 * not match publish order.
	 */
	public ArrayList<JsResponsePacket> getCachedJsResonpsePacket() {
		ArrayList<JsResponsePacket> packets = new ArrayList<JsResponsePacket>();
		Iterator<Map.Entry<String, JsResponsePacket>> iterator = CACHED_RESPONSE_PACKET.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, JsResponsePacket> entry = iterator.next();
			JsResponsePacket packet = entry.getValue();
			packets.add(packet);
		}
		return packets;
	}


	// 设置闹钟，间接的实现模拟时钟广播
	private void startTimeTick() {
		// Request code 0, FLAG_ONE_SHOT and the same action are repeated in cancelTimeTick so
		// cancel finds this PendingIntent. On KitKat and later setWindow fires once within a
		// one-second window starting one second from now and the receiver re-arms it; older
		// versions use a one-second repeating alarm.
		AlarmManager alarm = (AlarmManager) webPage.getContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_SELF_TIME_TICK);
		PendingIntent pIntent = PendingIntent.getBroadcast(webPage.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarm.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, 1000, pIntent);
		} else {
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, 0, 1000, pIntent);
		}
	}

	/**
	 * Cancels whatever alarm was armed with the matching PendingIntent; calling it with none armed
	 * does nothing.
	 */
	private void cancelTimeTick() {
		AlarmManager alarm = (AlarmManager) webPage.getContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_SELF_TIME_TICK);
		PendingIntent pIntent = PendingIntent.getBroadcast(webPage.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		alarm.cancel(pIntent);
	}

	/**
	 * Each tick re-arms the one-shot alarm on KitKat and later, then calls connect(), which passes
	 * on to the registered ITopicBle.
	 */
	private BroadcastReceiver smartSleepAidReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.eThrowable(TAG, "onReceive============ action" + action);
			if (action.equals(ACTION_SELF_TIME_TICK)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					startTimeTick();
				}
				connect();
			}
		}
	};

	/**
	 * Only the settled ON and OFF states reach the page on post/ble/statusChanged; turning states
	 * are ignored, and an intent without EXTRA_STATE defaults to 0 and matches no case.
	 */
	private BroadcastReceiver btReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (blueState) {
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						case BluetoothAdapter.STATE_ON:
							StatusRspData data = new StatusRspData(BluetoothState.ENABLE);
							JsResponsePacket packet = JsResponsePacket.getJsPacket(getPostTopic("/ble/statusChanged"), data);
							publish(packet);
							break;

						case BluetoothAdapter.STATE_TURNING_OFF:
							break;

						case BluetoothAdapter.STATE_OFF:
							data = new StatusRspData(BluetoothState.DISABLE);
							packet = JsResponsePacket.getJsPacket(getPostTopic("/ble/statusChanged"), data);
							publish(packet);
							break;
					}
					break;
			}
		}
	};

	/**
	 * Every connectivity broadcast publishes the current network state, so the page can receive
	 * the same state several times in a row.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte status = NetUtils.getNetworkState(context);
			StatusRspData data = new StatusRspData((short) status);
			JsResponsePacket packet = JsResponsePacket.getJsPacket(getPostTopic("/network/statusChanged"), data);
			LogUtil.log(TAG + " netReceiver packet:" + packet);
			publish(packet);
		}
	};

	/**
	 * Stores the delegate that connect() forwards to; passing null turns connect() into a no-op.
	 */
	public void registerITopicBle(ITopicBle iTopicBle) {
		this.iTopicBle = iTopicBle;
	}

	/**
	 * Feeds raw bytes from outside into the device layer, creating and registering a protocol 0
	 * manager on first use; the data is dropped when the manager is not a BleManager.
	 */
	@Override
	public void handleBleData(byte[] data) {
		LogUtil.e(TAG, "handleBLeData==========data:" + Arrays.toString(data));
		if (deviceManager == null) {
			deviceManager = ProtocolManager.getDeviceManager(webPage.getContext(), (byte) 0);
			deviceManager.registCallBack(callback);
		}
		if (deviceManager instanceof BleManager) {
			((BleManager) deviceManager).handleData(data);
		}
	}

	/**
	 * Forwards to the registered ITopicBle when one is set, otherwise does nothing.
	 */
	@Override
	public void connect() {
		if (iTopicBle != null) {
			iTopicBle.connect();
		}
	}

}
