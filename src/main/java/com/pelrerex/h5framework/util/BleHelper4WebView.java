/*
 * Bridges a page running in an Android WebView to the platform Bluetooth stack. JavaScript-exposed
 * methods take a Base64-encoded JSON request, parse it with Gson, and either return a
 * Base64-encoded JSON result or later call a named JavaScript function through
 * WebViewHelper.jsCallback. One shared instance holds all state: the current WebView, the scan
 * result list, the single active BLE GATT connection and the callback names the page registered.
 * Registration calls such as onBluetoothDeviceFound or onBLEConnectionStateChange must therefore
 * come before the events they should receive. BLE work follows scan, connect, discover, enable
 * notifications and write, with asynchronous outcomes arriving through the GATT callback object,
 * while classic pairing and an OBEX file push run on background threads.
 */
package com.pelrerex.h5framework.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pelrerex.h5framework.interfs.IProgressListener;
import com.pelrerex.h5framework.interfs.ITopicBle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Implements both the JavaScript callback contract and ITopicBle; every entry point is meant to be
 * reached through getInstance so that all of them share the fields below.
 */
public class BleHelper4WebView implements CommonBleSocket4Js.IBleJsCallback, ITopicBle {
	private static final String TAG = "BleHelper4WebView";
	/**
	 * Request code for the system enable-Bluetooth dialog; onActivityResult reacts only to this
	 * same code, so the host Activity must forward its results here.
	 */
	public static final int REQCODE_OPEN_BLUETOOTH = 8216;
	/**
	 * Lazily created singleton; later getInstance calls keep it but swap in the newest WebView and
	 * its context.
	 */
	private static BleHelper4WebView instance;
	private Context mContext;
	private BluetoothManager mBluetoothManager;
	private WebView webView;
	private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器
	/**
	 * True between a successful startBluetoothDevicesDiscovery and the matching stop; a second
	 * start while true is refused rather than restarting the scan.
	 */
	private boolean mScanning;
	private Gson gson = new Gson();
	/**
	 * Kept as a field so the result of the enable dialog, which arrives later in onActivityResult,
	 * goes to the same JavaScript function.
	 */
	private String openBluetoothCallback;// 打开蓝牙适配器回调方法
	private ParingReceived mReceiver;
	private String bluetoothAdapterStateChangeCallback;// 蓝牙适配器状态改变回调方法
	/**
	 * Static, so the flag set by filterInit and cleared by filterEnd is shared across instances.
	 */
	private static boolean FILTER_INIT; // 过滤数据

	/**
	 * Zero-length array used only as the monitor while creating the singleton.
	 */
	private static final byte[] mLock = new byte[0];

	private int interval;// The interval for reporting the search device, in
							// milliseconds. If this value is not passed into
							// the API, the default value is 0, which means the
							// above report will be returned each time the
							// device is found.
	private boolean allowDuplicatesKey;
	/**
	 * Index into scandedDevices of the first device not yet reported to the page; onLeScan
	 * advances it so each report carries only new devices.
	 */
	private int startPosition;
	/**
	 * Wall-clock time in milliseconds of the last device report; reset to 0 at scan start so the
	 * first discovered device is reported at once.
	 */
	private long lastReportTime;
	private String deviceFoundCallback;// startBluetoothDeviceDiscovery接口callback，用于设置onBluetoothDeviceFound监听

	/**
	 * Copy-on-write list because scan callbacks append from a Bluetooth thread while JavaScript
	 * calls read or clear it.
	 */
	private List<BleDevice> scandedDevices = new CopyOnWriteArrayList<BleDevice>();

	private BleDevice bleDevice;// 当前连接的BleDevice
	private String bleConnectionStateChangedCallback;// 蓝牙连接状态变化回调
	private String discoverServiceAndCharacteristicCallback;// discoverBLEServerAndCharacteristic接口callback，发现完所有的Server和characteristic后一次上传
	private String notifyBLECharacteristicValueChangeCallback;// notifyBLECharacteristicValueChange接口callback
	private String bleDataWriteCallback;// 蓝牙数据写入完成回调
	private String bleDataChangedCallback;// 蓝牙数据改变通知回调
	private String mtuCallback;// 设置MTU回调
	private int sendBleDataInterval;// 蓝牙数据接收相应间隔
	/**
	 * The only GATT client kept; the connection, discovery, notification and write handlers ignore
	 * callbacks from any other BluetoothGatt by comparing against this field.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Last connection state seen by the GATT callback, or forced to disconnected by
	 * closeBLEConnection; createBLEConnection uses it to return early for a device that is already
	 * connected.
	 */
	private int connectState;
	private BluetoothDevice bluetoothDevice;

	/**
	 * Usable payload bytes per write: starts at 20 and becomes the negotiated MTU minus 3 after a
	 * successful onMtuChanged.
	 */
	private int mtuSize = 20;
	private long lastSendBleDataTime = 0;
	/**
	 * Booleans are sent to JavaScript as the numbers 1 and 0 rather than JSON true and false.
	 */
	private static final byte TRUE = 1, FALSE = 0;
	private static final byte STATUS_SUCCESS = 0, STATUS_FAIL = 1;
	/**
	 * Template that turns a 4-character short id into a full 128-bit UUID string; see formatUUID.
	 */
	private static final String UUID_FORMATE = "0000%1$s-0000-1000-8000-00805f9b34fb";
	/**
	 * Descriptor that setCharacteristicNotification writes to switch remote notifications on or
	 * off.
	 */
	private static final UUID BLE_NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Advertising data type whose payloads parseScanRecord collects. As a signed byte it equals
	 * -1, which matches the signed value read from the scan record, so the comparison there works
	 * without masking.
	 */
	private static final byte TYPE_MANUFACTURER_CUSTOM_DATA = (byte) 0XFF;

	/**
	 * Fetches the system adapter and registers btReceiver on the application context, so the
	 * receiver outlives any single Activity; this happens once per process because the constructor
	 * runs only for the first getInstance.
	 */
	private BleHelper4WebView(final WebView webView) {
		this.webView = webView;
		mContext = webView.getContext();

		mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.getApplicationContext().registerReceiver(btReceiver, filter);
		LogUtil.log(TAG + " new instance regist receiver-----------");
	}

	/**
	 * Creation is double-checked under mLock. A non-null webView always replaces the stored one,
	 * so callbacks from scan and GATT handlers, which read webView when they fire, go to the page
	 * that called most recently; passing null keeps the previous WebView.
	 */
	public static BleHelper4WebView getInstance(final WebView webView) {
		LogUtil.log(TAG + " getInstance-----------cache:" + (instance != null));
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new BleHelper4WebView(webView);
				}
			}
		}

		if (webView != null) {
			instance.webView = webView;
			instance.mContext = webView.getContext();
		}
		return instance;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Tears down the current BLE link. closeBLEConnection expects Base64 input and only checks
	 * that it is non-empty, so the raw id is encoded first; the GATT object itself is closed later
	 * by the disconnect callback.
	 */
	public void releaseResource() {
		String deviceId = bleDevice == null ? "" : bleDevice.deviceId;
		LogUtil.log(TAG + " releaseResource deviceId:" + deviceId);
		if (!TextUtils.isEmpty(deviceId)) {
			closeBLEConnection(encodeToBase64(deviceId));
		}
	}

	private ITopicBle iTopicBle;

	/**
	 * Sets the listener that receives raw notification bytes on the UI thread from
	 * onCharacteristicChanged; a new call replaces the previous listener.
	 */
	public void registerITopicBle(ITopicBle iTopicBle) {
		this.iTopicBle = iTopicBle;
	}

	/**
	 * 解码
	 * 
	 * @param data
	 * @return
	 */
	public static String decodeFromBase64(String data) {
		// Empty or null input is returned unchanged. Decoded bytes become a String with the
		// platform default charset, the same charset encodeToBase64 uses for getBytes.
		if (!TextUtils.isEmpty(data)) {
			byte[] b = Base64Utils.decode(data);
			data = new String(b);
		}
		return data;
	}

	/**
	 * 编码
	 * 
	 * @param data
	 * @return
	 */
	public static String encodeToBase64(String data) {
		// Returns an empty string, never null, for empty input, so callers can always concatenate
		// or send the result.
		if (!TextUtils.isEmpty(data)) {
			return Base64Utils.encode(data.getBytes());
		}
		return "";
	}

	/**
	 * 初始化蓝牙adapter
	 */
	@JavascriptInterface
	public void initializeBluetoothAdapter() {
		// Overload for pages that pass no argument; with null nothing is reported back.
		initializeBluetoothAdapter(null);
	}

	/**
	 * Only echoes success to the page's callback; no adapter state is checked or changed here.
	 */
	@Override
	@JavascriptInterface
	public void initializeBluetoothAdapter(String data) {
		LogUtil.log("initializeBluetoothAdapter==========args:" + data);
		if (!TextUtils.isEmpty(data)) {
			String str = decodeFromBase64(data);
			if (!TextUtils.isEmpty(str)) {
				BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
				String callback = reqData.getCallback();
				String resultData = getCallbackData(callback, "status", STATUS_SUCCESS);
				WebViewHelper.jsCallback(webView, resultData);
			}
		}
	}

	/**
	 * 打开蓝牙适配器
	 */
	@JavascriptInterface
	public void openBluetoothAdapter() {
		openBluetoothAdapter(null);
	}

	/**
	 * Reports success at once when Bluetooth is already on. Otherwise, if the context is an
	 * Activity, it launches the system enable dialog and the outcome arrives later through
	 * onActivityResult; without an Activity context no dialog opens and no callback is sent.
	 */
	@Override
	@JavascriptInterface
	public void openBluetoothAdapter(String data) {
		String str = decodeFromBase64(data);
		LogUtil.log("openBluetoothAdapter=========args:" + str + ",isOpen:" + isBluetoothOpen());
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			// A field, not a local, because the answer for the dialog case is sent from
			// onActivityResult.
			openBluetoothCallback = reqData.getCallback();
		}

		if (isBluetoothOpen()) {
			String resultData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, resultData);
		} else {
			if (mContext instanceof Activity) {
				((Activity) mContext).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQCODE_OPEN_BLUETOOTH);
			}
		}
	}

	/**
	 * 关闭蓝牙适配器
	 */
	@Override
	@JavascriptInterface
	public void closeBluetoothAdapter() {
		closeBluetoothAdapter(null);
	}

	@Override
	@JavascriptInterface
	public void closeBluetoothAdapter(String data) {
		// Turns the adapter off before parsing, so it runs even with an empty argument; the
		// callback reports success as soon as disable is requested, not when the adapter has
		// actually turned off.
		mBluetoothAdapter.disable();
		String str = decodeFromBase64(data);
		LogUtil.log("closeBluetoothAdapter===========args:" + str);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			String callback = reqData.getCallback();
			String resultData = getCallbackData(callback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, resultData);
		}
	}

	/**
	 * 监听蓝牙适配器状态改变
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public void onBluetoothAdapterStateChange(String data) {
		// Registers the function btReceiver calls with 1 or 0 for available; an empty callback
		// leaves the earlier registration in place.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " onBluetoothAdapterStateChange str:" + str);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			String callback = reqData.getCallback();
			if (!TextUtils.isEmpty(callback)) {
				bluetoothAdapterStateChangeCallback = callback;
			}
		}
	}

	/**
	 * 获取蓝牙适配器状态
	 * 
	 * @return 蓝牙状态： 0：开启 1：关闭 2：未授权 3：不支持 4：未初始化(ios支持)
	 */
	@Override
	@JavascriptInterface
	public String getBluetoothAdapterState() {
		// Checks BLE support first, so an unsupported device reports UNSUPPORT even if Bluetooth
		// is on; only ENABLE, DISABLE and UNSUPPORT can be returned here.
		if (!isSupportBle()) {
			return encodeToBase64(gson.toJson(BluetoothState.UNSUPPORT));
		}
		if (isBluetoothOpen()) {
			return encodeToBase64(gson.toJson(BluetoothState.ENABLE));
		} else {
			return encodeToBase64(gson.toJson(BluetoothState.DISABLE));
		}
	}

	/**
	 * 获取系统信息
	 */
	@Override
	@JavascriptInterface
	public String getSystemInfoSync() {
		// Window size is reported equal to the full screen size, and platform 0 marks Android per
		// the SystemInfo field comment.
		SystemInfo systemInfo = new SystemInfo();
		systemInfo.setBrand(Build.BRAND);
		systemInfo.setModel(Build.MODEL);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		systemInfo.setPixelRatio(dm.density);
		systemInfo.setScreenWidth(screenWidth);
		systemInfo.setScreenHeight(screenHeight);
		systemInfo.setWindowWidth(screenWidth);
		systemInfo.setWindowHeight(screenHeight);
		systemInfo.setStatusBarHeight(getStatusBarHeight(mContext));
		systemInfo.setSystem(Build.VERSION.RELEASE);
		systemInfo.setPlatform(0);
		systemInfo.setSDKVersion(1.0F);

		return encodeToBase64(gson.toJson(systemInfo));
	}

	@Override
	public void filterInit(String data) {
		// Sets the static flag and, if a callback was supplied, reports success; repeated calls do
		// nothing extra because the flag is only ever set to true here.
		String str = decodeFromBase64(data);
		String callback = null;
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			callback = reqData.getCallback();
		}
		if (!FILTER_INIT) {
			FILTER_INIT = true;
		}
		if (!TextUtils.isEmpty(callback)) {
			String resultData = getCallbackData(callback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, resultData);
		}
	}

	@Override
	public void filterParse(String data) {
		// Only decodes and logs the argument.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " filterParse str:" + str);
	}

	@Override
	public void filterEnd(String data) {
		// Clears the flag set by filterInit and reports success to the optional callback.
		String str = decodeFromBase64(data);
		String callback = null;
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			callback = reqData.getCallback();
		}
		if (FILTER_INIT) {
			FILTER_INIT = false;
		}
		if (!TextUtils.isEmpty(callback)) {
			String resultData = getCallbackData(callback, "status", STATUS_SUCCESS);
			WebViewHelper.jsCallback(webView, resultData);
		}
	}

	@Override
	public void createBond(String data) {
		// Bonds with a classic device by address. Results go only to the callback: PARAM_ERROR for
		// a malformed address, NOT_AVAILABLE when Bluetooth is off, NO_DEVICE, OK at once if
		// already bonded, and otherwise OK or SYSTEM_ERROR from a background thread after polling.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " createBond str:" + str);
		if (!TextUtils.isEmpty(str)) {
			BTDeviceReqData reqData = gson.fromJson(str, BTDeviceReqData.class);
			LogUtil.log(TAG + " createBond reqData:" + reqData);
			final short deviceType = reqData.getDeviceType();
			final float newVerCode = reqData.getNewVerCode();
			final String callback = reqData.getCallback();
			// Uppercased because checkBluetoothAddress accepts only upper-case hex digits; a null
			// address becomes empty and fails the check.
			final String btAddress = reqData.getBtAddress() == null ? "" : reqData.getBtAddress().toUpperCase();
			if (!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
				LogUtil.log(TAG + " createBond param err");
				String resultData = getCallbackData(callback, "status", BluetoothErrorCode.PARAM_ERROR);
				WebViewHelper.jsCallback(webView, resultData);
				return;
			}
			LogUtil.log(TAG + " createBond isBluetoothOpen:" + isBluetoothOpen());
			if (isBluetoothOpen()) {
				final BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
				LogUtil.log(TAG + " createBond bluetoothDevice:" + bluetoothDevice);
				if (bluetoothDevice != null) {
					LogUtil.log(TAG + " createBond device state----------" + bluetoothDevice.getBondState());
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						String resultData = getCallbackData(callback, "status", BluetoothErrorCode.OK);
						WebViewHelper.jsCallback(webView, resultData);
						LogUtil.log(TAG + " check bound----------ok");
					} else {
						// Bonding blocks while it polls, so it runs off the JavaScript bridge
						// thread.
						new Thread() {
							@Override
							public void run() {
								super.run();

								// Only for the device types and version thresholds in this
								// condition is a pairing-request receiver installed to answer the
								// PIN prompt automatically.
								if ((deviceType == 11 && newVerCode >= 1.13f) || (deviceType == 24 && newVerCode >= 0.33f)) {
									mReceiver = new ParingReceived(bluetoothDevice);
									IntentFilter filter = new IntentFilter();
									filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
									// Highest priority so ParingReceived sees the ordered
									// broadcast first and can abort it.
									filter.setPriority(Integer.MAX_VALUE);
									mContext.registerReceiver(mReceiver, filter);
								}

								try {
									boolean bondRes = false;
									// A bond already in progress is left alone; only a device with
									// no bond gets a new createBond request.
									if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
										bondRes = BluetoothUtil.createBond(bluetoothDevice);
									}
									LogUtil.log(TAG + " bound----------bondRes:" + bondRes);
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.log(TAG + " bound fail----------" + e.getMessage());
								}

								LogUtil.log(TAG + " wait bound state----------:" + bluetoothDevice.getBondState());
								// Poll budget of 600 steps of 100 ms, about 60 seconds. At counts
								// 600, 500, ..., 0 the state is logged and a bond that fell back
								// to none is requested again, giving up to seven retries about 10
								// seconds apart.
								int count = 600;
								while (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
									if (count < 0) {
										break;
									}

									if (count % 100 == 0) {
										LogUtil.log(TAG + " check bound count:" + count + ",state:" + bluetoothDevice.getBondState());
										if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
											boolean bondRes = false;
											try {
												bondRes = BluetoothUtil.createBond(bluetoothDevice);
											} catch (Exception e) {
												e.printStackTrace();
											}
											LogUtil.log(TAG + " check bound----------bondRes:" + bondRes);
										}
									}
									SystemClock.sleep(100);
									count--;
								}
								// The final bond state, not the reason the loop ended, decides
								// which code is reported.
								if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
									String resultData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
									WebViewHelper.jsCallback(webView, resultData);
									LogUtil.log(TAG + " bound fail-------");
								} else {
									String resultData = getCallbackData(callback, "status", BluetoothErrorCode.OK);
									WebViewHelper.jsCallback(webView, resultData);
									LogUtil.log(TAG + " bound succ-------");
								}

								// Unregistered whether bonding succeeded or not, so the pairing
								// receiver lives only for this attempt.
								if (mReceiver != null) {
									mContext.unregisterReceiver(mReceiver);
									mReceiver = null;
								}
							}
						}.start();
					}
				} else {
					String resultData = getCallbackData(callback, "status", BluetoothErrorCode.NO_DEVICE);
					WebViewHelper.jsCallback(webView, resultData);
				}
			} else {
				String resultData = getCallbackData(callback, "status", BluetoothErrorCode.NOT_AVAILABLE);
				WebViewHelper.jsCallback(webView, resultData);
			}
		}
	}

	@Override
	public void sendDataByTraditionalBT(String data) {
		// Pushes a byte array to a bonded classic device over an insecure RFCOMM socket on the
		// service UUID given in fileUUID, with ObexUtil doing the transfer. Each progress step
		// reports status OK with a progress value; a successful send reports only through those
		// progress callbacks, and any failure reports SYSTEM_ERROR.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " sendDataByTraditionalBT str:" + str);
		if (!TextUtils.isEmpty(str)) {
			FirmwareReqData reqData = gson.fromJson(str, FirmwareReqData.class);
			final String fileName = reqData.getFileName();
			final String btAddress = reqData.getBtAddress() == null ? "" : reqData.getBtAddress().toUpperCase();
			final String fileUUID = reqData.getFileUUID();
			final byte[] dataBytes = reqData.getData();
			final String callback = reqData.getCallback();

			if (isBluetoothOpen()) {
				// Checked only after the adapter is confirmed on, so a bad address while Bluetooth
				// is off is reported as NOT_AVAILABLE.
				if (!BluetoothAdapter.checkBluetoothAddress(btAddress) || (TextUtils.isEmpty(fileUUID))) {
					String resultData = getCallbackData(callback, "status", BluetoothErrorCode.PARAM_ERROR);
					WebViewHelper.jsCallback(webView, resultData);
					return;
				}

				final BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
				if (bluetoothDevice != null) {
					// Unbonded devices are refused with NO_CONNECTION, so createBond has to
					// succeed first.
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						new Thread() {
							@Override
							public void run() {
								super.run();
								BluetoothSocket socket = null;
								try {
									socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(fileUUID));
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.log(TAG + " open system bt socket fail");
								}
								LogUtil.log(TAG + " socket:" + (socket == null));
								if (socket != null) {
									try {
										LogUtil.log(TAG + " system bt socket connect suc");
										// Connect and transfer both block, hence the background
										// thread.
										socket.connect();
										OutputStream os = socket.getOutputStream();
										InputStream is = socket.getInputStream();
										ObexUtil obexUtil = new ObexUtil(is, os);
										boolean sendRes = obexUtil.sendData(fileName, dataBytes, new IProgressListener() {
											@Override
											public void onProgressChanged(int progress) {
												String resultData = getCallbackData(callback, "status", BluetoothErrorCode.OK, "progress", progress);
												WebViewHelper.jsCallback(webView, resultData);
											}
										});
										LogUtil.log(TAG + " send file sendRes-------" + sendRes);
										is.close();
										os.close();
										socket.close();
										if (!sendRes) {
											String resultData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
											WebViewHelper.jsCallback(webView, resultData);
										}
									} catch (Exception e) {
										e.printStackTrace();
										LogUtil.log(TAG + " socket connect fail-------e:" + e.getMessage());
										// The socket is closed on any failure before SYSTEM_ERROR
										// is reported; an error from close itself is only printed.
										try {
											socket.close();
										} catch (Exception ce) {
											ce.printStackTrace();
										}

										String resultData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
										WebViewHelper.jsCallback(webView, resultData);
									}
								} else {
									String resultData = getCallbackData(callback, "status", BluetoothErrorCode.SYSTEM_ERROR);
									WebViewHelper.jsCallback(webView, resultData);
								}
							}
						}.start();
					} else {
						String resultData = getCallbackData(callback, "status", BluetoothErrorCode.NO_CONNECTION);
						WebViewHelper.jsCallback(webView, resultData);
					}
				} else {
					String resultData = getCallbackData(callback, "status", BluetoothErrorCode.NO_DEVICE);
					WebViewHelper.jsCallback(webView, resultData);
				}
			} else {
				String resultData = getCallbackData(callback, "status", BluetoothErrorCode.NOT_AVAILABLE);
				WebViewHelper.jsCallback(webView, resultData);
			}
		}
	}

	/**
	 * Checks the package manager feature flag, which does not depend on whether Bluetooth is on.
	 */
	private boolean isSupportBle() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * False when the device has no adapter at all, since getAdapter can return null.
	 */
	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * Called for every advertisement during a scan. A device is added once, keyed by address, with
	 * the name, RSSI and manufacturer data of its first advertisement; later sightings do not
	 * update it.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = device.getName();

			BleDevice reqDevice = null;
			for (BleDevice item : scandedDevices) {
				if (item.getDeviceId().equals(device.getAddress())) {
					reqDevice = item;
					break;
				}
			}
			if (reqDevice == null) {
				reqDevice = new BleDevice();
				reqDevice.setName(name);
				reqDevice.setDeviceId(device.getAddress());
				reqDevice.setRSSI(rssi);
				parseScanRecord(reqDevice, scanRecord, 0);
				scandedDevices.add(reqDevice);
			}

			// Throttles reports to at most one per interval milliseconds. With interval 1000 and
			// devices first seen 0, 300 and 1200 ms into the scan: the first is reported at once
			// because lastReportTime was reset to 0, nothing is sent at 300, and at 1200 the
			// second and third go out together since startPosition still points at the second.
			long nowTime = System.currentTimeMillis();
			if ((nowTime - lastReportTime) > interval) {
				lastReportTime = nowTime;
				List<BleDevice> reportList = new ArrayList<BleDevice>();
				while (startPosition < scandedDevices.size()) {
					BleDevice bleDevice = scandedDevices.get(startPosition);
					reportList.add(bleDevice);
					startPosition++;
				}
				// Nothing is sent when no new device arrived since the last report, even if the
				// interval has passed.
				if (reportList.size() > 0) {
					String data = getCallbackData(deviceFoundCallback, "devices", reportList);
					LogUtil.log(TAG + " onLeScan--------deviceFoundCallback-------" + data);
					WebViewHelper.jsCallback(webView, data);
				}
			}

		}
	};

	/**
	 * 开始蓝牙搜索
	 */
	@Override
	@JavascriptInterface
	public String startBluetoothDevicesDiscovery(String data) {
		// Returns ScanDeviceRsp with bleState 1 when Bluetooth is off and status 1 when the start
		// is refused. The request's interval is stored before those checks, so a refused start
		// while scanning still changes the throttle of the running scan.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " startBluetoothDevicesDiscovery str:" + str + ",mScanning:" + mScanning + ",bleOpen:" + isBluetoothOpen());
		LogUtil.log(TAG + " startBluetoothDevicesDiscovery brand:" + Build.BRAND + ",model:" + Build.MODEL + ",sdkLevel:" + Build.VERSION.SDK_INT + ",release:" + Build.VERSION.RELEASE + ",appVerCode:1000003,locationServiceOpen:" + isLocationEnabled());
		List<String> services = null;
		if (!TextUtils.isEmpty(str)) {
			DeviceDiscoveryReqData reqData = gson.fromJson(str, DeviceDiscoveryReqData.class);
			services = reqData.getServices();
			allowDuplicatesKey = reqData.isAllowDuplicatesKey();
			interval = reqData.getInterval();
		}

		ScanDeviceRsp rsp = new ScanDeviceRsp();
		if (!isBluetoothOpen()) {
			rsp.setBleState((byte) 1);
			rsp.setStatus((byte) 1);
			return encodeToBase64(gson.toJson(rsp));
		}
		if (mScanning) {
			rsp.setBleState((byte) 0);
			rsp.setStatus((byte) 1);
			return encodeToBase64(gson.toJson(rsp));
		}
		// Each new scan begins with an empty device list, so devices from earlier scans cannot be
		// connected by createBLEConnection until seen again.
		mScanning = true;
		scandedDevices.clear();
		lastReportTime = 0;
		startPosition = 0;

		// Short 4-character service ids are expanded by formatUUID; an empty or absent list
		// becomes a null filter, which scans for all devices.
		int serviceCount = services == null ? 0 : services.size();
		UUID[] uuids = new UUID[serviceCount];
		for (int i = 0; i < serviceCount; i++) {
			uuids[i] = UUID.fromString(formatUUID(services.get(i)));
		}
		mBluetoothAdapter.startLeScan(serviceCount > 0 ? uuids : null, scanCallback);
		rsp = new ScanDeviceRsp();
		rsp.setBleState((byte) 0);
		rsp.setStatus((byte) 0);
		return encodeToBase64(gson.toJson(rsp));
	}

	/**
	 * 监听寻找到新设备的事件
	 */
	@Override
	@JavascriptInterface
	public void onBluetoothDeviceFound(String data) {
		// Stores the function onLeScan calls with the new devices; without it getCallbackData
		// yields null for each report.
		String str = decodeFromBase64(data);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			deviceFoundCallback = reqData.getCallback();
		}
	}

	/**
	 * 停止蓝牙搜索
	 */
	@Override
	@JavascriptInterface
	public String stopBluetoothDevicesDiscovery() {
		// bleState reflects whether Bluetooth is on; status stays 0 when a scan was stopped and is
		// 1 when none was running.
		ScanDeviceRsp rsp = new ScanDeviceRsp();
		if (!isBluetoothOpen()) {
			rsp.setBleState((byte) 1);
		} else {
			rsp.setBleState((byte) 0);
		}
		LogUtil.log(TAG + " stopBluetoothDevicesDiscovery mScanning:" + mScanning + ",bleOpen:" + isBluetoothOpen());
		if (mScanning) {

			mScanning = false;
			mBluetoothAdapter.stopLeScan(scanCallback);
		} else {
			rsp.setStatus((byte) 1);
		}
		return encodeToBase64(gson.toJson(rsp));
	}

	@Override
	@JavascriptInterface
	public String getBluetoothDevices() {
		// Every device collected by the current or last scan, in discovery order.
		return encodeToBase64(gson.toJson(scandedDevices));
	}

	/**
	 * 已连接的设备
	 */
	@Override
	@JavascriptInterface
	public String getConnectedBluetoothDevices() {
		// Holds at most one entry because only one BLE device is tracked; it is listed as soon as
		// createBLEConnection selects it, before the link is up.
		List<BleDevice> list = new ArrayList<BleDevice>();
		if (bleDevice != null) {
			list.add(bleDevice);
		}
		return encodeToBase64(gson.toJson(list));
	}

	/**
	 * Last id passed to createBLEConnection; connect() reuses it to reconnect.
	 */
	String deviceId = null;

	/**
	 * 连接蓝牙低功耗设备
	 */
	@Override
	@JavascriptInterface
	public String createBLEConnection(String data) {
		// Returns a status code synchronously, but OK only means the GATT connection was
		// requested; the outcome arrives through bleConnectionStateChangedCallback. The device
		// must be in the current scan list.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " createBLEConnection args:" + str);
		if (!TextUtils.isEmpty(str)) {
			BaseDeviceReqData reqData = gson.fromJson(str, BaseDeviceReqData.class);
			// Stored even when a later check fails, so connect() retries the most recently
			// requested id.
			deviceId = reqData.getDeviceId();
			if (!isSupportBle()) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.SYSTEM_NOT_SUPPORT));
			}
			if (!isBluetoothOpen()) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.NOT_AVAILABLE));
			}
			// An already connected device returns OK without reconnecting.
			if (bleDevice != null && bleDevice.deviceId.equals(deviceId) && connectState == BluetoothGatt.STATE_CONNECTED) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
			}

			BleDevice scanedDevice = getScanedBleDevice(deviceId);
			if (scanedDevice == null) {
				return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_DEVICE));
			}
			// Any previous link is disconnected and closed first because only one GATT client is
			// tracked; its late callbacks are then dropped by the gatt == mBluetoothGatt checks.
			BluetoothGatt oldGatt = mBluetoothGatt;
			if (oldGatt != null) {
				oldGatt.disconnect();
				oldGatt.close();
			}
			bleDevice = scanedDevice;
			bluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceId);
			// autoConnect false requests a direct connection attempt rather than a background one.
			mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
			LogUtil.log(TAG + " createBLEConnection gatt:" + mBluetoothGatt);
			return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
		} else {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}
	}

	/**
	 * Linear search by address; null if the device was not seen in the current scan list.
	 */
	private BleDevice getScanedBleDevice(String deviceId) {
		for (BleDevice item : scandedDevices) {
			if (item.getDeviceId().equals(deviceId)) {
				return item;
			}
		}
		return null;
	}

	@Override
	@JavascriptInterface
	public String closeBLEConnection(String data) {
		// Only asks the link to disconnect; the GATT object is closed and bleDevice cleared in
		// onConnectionStateChange. Returns OK both when connected and when no link exists, since
		// NO_CONNECTION from checkBluetoothState is not treated as an error here.
		String str = decodeFromBase64(data);
		LogUtil.log(TAG + " closeBLEConnection str:" + str);
		if (!TextUtils.isEmpty(str)) {
			int bleState = checkBluetoothState();
			LogUtil.log(TAG + " closeBLEConnection state:" + bleState);
			if (bleState == BluetoothErrorCode.SYSTEM_NOT_SUPPORT || bleState == BluetoothErrorCode.NOT_AVAILABLE) {
				return encodeToBase64(gson.toJson(bleState));
			} else {
				LogUtil.log(TAG + " closeBLEConnection gatt:" + mBluetoothGatt);
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
				}
				// Set at once so createBLEConnection stops taking the already-connected shortcut
				// while the disconnect is pending.
				connectState = BluetoothGatt.STATE_DISCONNECTED;
				return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
			}
		} else {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}
	}

	/**
	 * 监听连接状态改变
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public void onBLEConnectionStateChange(String data) {
		// Stores the function that onConnectionStateChange calls with deviceId and connected as 1
		// or 0.
		String str = decodeFromBase64(data);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			bleConnectionStateChangedCallback = reqData.getCallback();
		}
	}

	/**
	 * 获取蓝牙低功耗设备所有服务
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public String discoverBLEServerAndCharacteristic(String data) {
		// Requests service discovery; services and characteristics go later to the stored callback
		// from onServicesDiscovered. Only the presence of a GATT object is checked, not that the
		// link is connected.
		String str = decodeFromBase64(data);
		LogUtil.log("discoverBLEServerAndCharacteristic=======args:" + str);
		if (!TextUtils.isEmpty(str)) {
			DiscoverServiceAndCharacteristicReqData reqData = gson.fromJson(str, DiscoverServiceAndCharacteristicReqData.class);
			discoverServiceAndCharacteristicCallback = reqData.getCallback();
		}

		int errCode = BluetoothErrorCode.OK;
		if (!isSupportBle()) {
			errCode = BluetoothErrorCode.SYSTEM_NOT_SUPPORT;
		} else if (!isBluetoothOpen()) {
			errCode = BluetoothErrorCode.NOT_AVAILABLE;
		} else if (mBluetoothGatt == null) {
			errCode = BluetoothErrorCode.NO_CONNECTION;
		}
		if (errCode != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(errCode));
		}
		mBluetoothGatt.discoverServices();
		return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
	}

	/**
	 * Checks support, adapter on, then connection, in that order, and returns the first failing
	 * code; most GATT operations below are gated on it.
	 */
	private int checkBluetoothState() {
		if (!isSupportBle()) {
			return BluetoothErrorCode.SYSTEM_NOT_SUPPORT;
		}
		if (!isBluetoothOpen()) {
			return BluetoothErrorCode.NOT_AVAILABLE;
		}
		if (!isConnected()) {
			return BluetoothErrorCode.NO_CONNECTION;
		}
		return BluetoothErrorCode.OK;
	}

	/**
	 * Asks BluetoothManager for the live GATT state of the last selected device instead of
	 * trusting the connectState field.
	 */
	public boolean isConnected() {
		return (bluetoothDevice != null && mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED);
	}

	/**
	 * Results arrive on a Bluetooth thread, not the UI thread; page callbacks are issued directly
	 * from here.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			LogUtil.log("onConnectionStateChange=======status:" + status + ",newState:" + newState);
			// A connected state with a non-success status is neither stored nor reported.
			if (gatt == mBluetoothGatt) {
				if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
					connectState = newState;
					String method = getCallbackData(bleConnectionStateChangedCallback, "deviceId", bleDevice.getDeviceId(), "connected", TRUE);
					WebViewHelper.jsCallback(webView, method);
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					connectState = newState;
					String method = getCallbackData(bleConnectionStateChangedCallback, "deviceId", gatt.getDevice().getAddress(), "connected", FALSE);
					WebViewHelper.jsCallback(webView, method);
					// Clears the current device and releases the GATT client so a later
					// createBLEConnection starts fresh; the reported deviceId was taken from
					// gatt's own device.
					bleDevice = null;
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
						mBluetoothGatt = null;
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed status, or a callback from an old GATT object, reports success 0 with no
			// data.
			if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
				LogUtil.log("onServicesDiscovered success android sdk:" + Build.VERSION.SDK_INT);
				// The result maps each service UUID to its characteristic UUIDs, for example
				// {"svc": ["char-a", "char-b"]}.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					HashMap<String, List<String>> data = new HashMap<String, List<String>>();
					List<BluetoothGattService> serviceList = gatt.getServices();
					int size = serviceList.size();
					for (int i = 0; i < size; i++) {
						BluetoothGattService service = serviceList.get(i);
						String serviceId = service.getUuid().toString();
						List<BluetoothGattCharacteristic> charactors = service.getCharacteristics();
						int charactorSize = charactors == null ? 0 : charactors.size();
						List<String> charactorIds = new ArrayList<String>();// TODO
																			// obtain
																			// charactor
																			// property
						for (int j = 0; j < charactorSize; j++) {
							BluetoothGattCharacteristic item = charactors.get(j);
							charactorIds.add(item.getUuid().toString());
						}
						data.put(serviceId, charactorIds);
					}
					String resultData = getCallbackData(discoverServiceAndCharacteristicCallback, "success", TRUE, "data", data);
					WebViewHelper.jsCallback(webView, resultData);
				} else {
					String resultData = getCallbackData(discoverServiceAndCharacteristicCallback, "success", TRUE);
					WebViewHelper.jsCallback(webView, resultData);
				}
			} else {
				String resultData = getCallbackData(discoverServiceAndCharacteristicCallback, "success", FALSE);
				WebViewHelper.jsCallback(webView, resultData);
				LogUtil.log("onServicesDiscovered==============fail");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == mBluetoothGatt) {
				// The same byte array goes to the page callback, serialized by Gson as a number
				// array, and to the ITopicBle listener.
				final byte[] data = characteristic.getValue();
				LogUtil.log("onCharacteristicChanged data:" + Arrays.toString(data));
				String method = getCallbackData(bleDataChangedCallback, "deviceId", bleDevice.getDeviceId(), "serviceId", characteristic.getService().getUuid(), "characteristicId", characteristic.getUuid(), "value", data);
				int interval = sendBleDataInterval;

				WebViewHelper.jsCallback(webView, method);

				// The listener runs on the UI thread, and only when the context is an Activity.
				if (mContext instanceof Activity) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (iTopicBle != null) {
								iTopicBle.handleBleData(data);
							}
						}
					});
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			LogUtil.log("onCharacteristicWrite=======status:" + status);
			if (gatt == mBluetoothGatt) {
				// Reports success 1 or 0, with errorMsg holding the numeric GATT status on failure
				// and null on success.
				boolean success = status == BluetoothGatt.GATT_SUCCESS ? true : false;
				String errMsg = success ? null : String.valueOf(status);
				String resultData = getCallbackData(bleDataWriteCallback, "deviceId", bleDevice.getDeviceId(), "serviceId", characteristic.getService().getUuid(), "characteristicId", characteristic.getUuid(), "success", success ? TRUE : FALSE, "errorMsg", errMsg);
				WebViewHelper.jsCallback(webView, resultData);

			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Subtracts the 3-byte ATT header to get the usable write payload, so a granted
				// MTU of 185 gives 182, and the default 23 would give the initial 20.
				mtuSize = mtu - 3;
				String resultData = getCallbackData(mtuCallback, "status", TRUE, "mtu", mtuSize);
				WebViewHelper.jsCallback(webView, resultData);
			} else {
				// A failed request reports mtu 0 but leaves mtuSize unchanged.
				String resultData = getCallbackData(mtuCallback, "status", FALSE, "mtu", 0);
				WebViewHelper.jsCallback(webView, resultData);
			}
		}

	};

	/**
	 * 启用或停用蓝牙低功耗设备某个特征值变化事件
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public String notifyBLECharacteristicValueChange(String data) {
		// Checks the connection before parsing. If the named characteristic cannot notify, the
		// first characteristic in the same service that can is used instead. OK means the request
		// was issued; the descriptor write result goes to the stored callback.
		int bleState = checkBluetoothState();
		if (bleState != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(bleState));
		}

		String str = decodeFromBase64(data);
		LogUtil.log("notifyBLECharacteristicValueChange========args:" + str);
		String serviceId = null, characteristicId = null;
		byte state = FALSE;
		if (!TextUtils.isEmpty(str)) {
			BleDeviceNotifyReqData reqData = gson.fromJson(str, BleDeviceNotifyReqData.class);
			String deviceId = reqData.getDeviceId();
			serviceId = formatUUID(reqData.getServiceId());
			characteristicId = formatUUID(reqData.getCharacteristicId());
			state = reqData.isState();
			notifyBLECharacteristicValueChangeCallback = reqData.getCallback();
		}
		if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(characteristicId)) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}

		UUID uuid = UUID.fromString(serviceId);
		BluetoothGattService notifyService = mBluetoothGatt.getService(uuid);
		LogUtil.log("notifyBLECharacteristicValueChange notifyService:" + (notifyService == null));
		if (notifyService == null) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_SERVICE));
		}
		BluetoothGattCharacteristic gcNotify = notifyService.getCharacteristic(UUID.fromString(characteristicId));
		LogUtil.log("notifyBLECharacteristicValueChange gcNotify:" + (gcNotify == null));
		if (gcNotify == null) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
		}
		int prop = gcNotify.getProperties();
		if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			LogUtil.log("notifyBLECharacteristicValueChange state:" + state);
			setCharacteristicNotification(gcNotify, state == TRUE);
			return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
		} else {
			List<BluetoothGattCharacteristic> chList = notifyService.getCharacteristics();
			int chSize = chList == null ? 0 : chList.size();
			LogUtil.log("notifyBLECharacteristicValueChange find character size:" + chSize);
			for (int i = 0; i < chSize; i++) {
				BluetoothGattCharacteristic item = chList.get(i);
				if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					LogUtil.log("notifyBLECharacteristicValueChange find suc---------");
					setCharacteristicNotification(item, state == TRUE);
					return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
				}
			}
			LogUtil.log("notifyBLECharacteristicValueChange find fail---------");
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
		}
	}

	/**
	 * Enables local delivery first, then writes the configuration descriptor so the remote device
	 * starts or stops sending. If the characteristic has no such descriptor, the callback reports
	 * failure even though local delivery was already changed.
	 */
	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}

		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_NOTIFY_DESCRIPTOR_UUID);
		boolean writeRes = false;
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			writeRes = mBluetoothGatt.writeDescriptor(descriptor);
		}
		String resultData = getCallbackData(notifyBLECharacteristicValueChangeCallback, "success", writeRes ? TRUE : FALSE);
		WebViewHelper.jsCallback(webView, resultData);
	}

	/**
	 * 获取蓝牙低功耗设备所有服务
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public Object getBLEDeviceServices(String data) {
		// Lists the UUIDs the GATT client already knows; it does not start discovery, so the list
		// is empty until discoverBLEServerAndCharacteristic has completed. The list goes to the
		// callback, and the return value carries only the status code.
		int bleState = checkBluetoothState();
		if (bleState != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(bleState));
		}

		String str = decodeFromBase64(data);
		// A missing argument leaves callback null, so the list is built but getCallbackData yields
		// no call string.
		String callback = TextUtils.isEmpty(str) ? null : gson.fromJson(str, DiscoverServiceAndCharacteristicReqData.class).getCallback();
		List<String> serviceIds = new ArrayList<String>();
		for (BluetoothGattService service : mBluetoothGatt.getServices()) {
			serviceIds.add(service.getUuid().toString());
		}
		String resultData = getCallbackData(callback, "success", TRUE, "data", serviceIds);
		WebViewHelper.jsCallback(webView, resultData);
		return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
	}

	/**
	 * 获取蓝牙低功耗设备某个服务中characteristic
	 * 
	 * @param data
	 */
	@JavascriptInterface
	@Override
	public Object getBLEDeviceCharacteristics(String data) {
		// Returns PARAM_ERROR without a serviceId and NO_SERVICE when the service is not among the
		// discovered ones; otherwise the characteristic UUIDs go to the callback.
		int bleState = checkBluetoothState();
		if (bleState != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(bleState));
		}

		String str = decodeFromBase64(data);
		String serviceId = null, callback = null;
		if (!TextUtils.isEmpty(str)) {
			DiscoverServiceAndCharacteristicReqData reqData = gson.fromJson(str, DiscoverServiceAndCharacteristicReqData.class);
			serviceId = formatUUID(reqData.getServiceId());
			callback = reqData.getCallback();
		}
		if (TextUtils.isEmpty(serviceId)) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}
		BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceId));
		if (service == null) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_SERVICE));
		}
		List<String> characteristicIds = new ArrayList<String>();
		for (BluetoothGattCharacteristic item : service.getCharacteristics()) {
			characteristicIds.add(item.getUuid().toString());
		}
		String resultData = getCallbackData(callback, "success", TRUE, "data", characteristicIds);
		WebViewHelper.jsCallback(webView, resultData);
		return encodeToBase64(gson.toJson(BluetoothErrorCode.OK));
	}

	/**
	 * 向蓝牙低功耗设备特征值中写入二进制数据
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public String writeBLECharacteristicValue(String data) {
		// Parses first, then checks the connection. The requested characteristic is switched to
		// write-without-response before its properties are checked; if it lacks the write
		// property, the first writable characteristic in the same service receives the data
		// instead. OK means the write was queued, and completion is reported to
		// bleDataWriteCallback from onCharacteristicWrite.
		String str = decodeFromBase64(data);
		LogUtil.log("write data args:" + str);
		String serviceId = null, characteristicId = null;
		byte[] sendData = null;
		if (!TextUtils.isEmpty(str)) {
			BleDeviceOperateReqData reqData = gson.fromJson(str, BleDeviceOperateReqData.class);
			String deviceId = reqData.getDeviceId();
			serviceId = formatUUID(reqData.getServiceId());
			characteristicId = formatUUID(reqData.getCharacteristicId());
			sendData = reqData.getValue();
		}

		int bleState = checkBluetoothState();
		LogUtil.log("write data:" + Arrays.toString(sendData) + ",len:" + (sendData == null ? 0 : sendData.length) + ",bleState:" + bleState);
		if (bleState != BluetoothErrorCode.OK) {
			return encodeToBase64(gson.toJson(bleState));
		}
		if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(characteristicId)) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.PARAM_ERROR));
		}

		BluetoothGattService notifyService = mBluetoothGatt.getService(UUID.fromString(serviceId));
		if (notifyService == null) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_SERVICE));
		}

		BluetoothGattCharacteristic gccharacteristic = notifyService.getCharacteristic(UUID.fromString(characteristicId));
		if (gccharacteristic == null) {
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
		}
		gccharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		if ((gccharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
			gccharacteristic.setValue(sendData);
			boolean writeRes = mBluetoothGatt.writeCharacteristic(gccharacteristic);
			LogUtil.log("write data res:" + writeRes);
			return encodeToBase64(gson.toJson(writeRes ? BluetoothErrorCode.OK : BluetoothErrorCode.SEND_DATA_FAILED));
		} else {
			List<BluetoothGattCharacteristic> chList = notifyService.getCharacteristics();
			int chSize = chList == null ? 0 : chList.size();
			LogUtil.log("write data find character------size:" + chSize);
			for (int i = 0; i < chSize; i++) {
				BluetoothGattCharacteristic item = chList.get(i);

				if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
					item.setValue(sendData);
					boolean writeRes = mBluetoothGatt.writeCharacteristic(item);
					LogUtil.log("write data find character suc res:" + writeRes);
					return encodeToBase64(gson.toJson(writeRes ? BluetoothErrorCode.OK : BluetoothErrorCode.SEND_DATA_FAILED));
				}
			}
			LogUtil.log("write data find character fail");
			return encodeToBase64(gson.toJson(BluetoothErrorCode.NO_CHARACTERISTIC));
		}

	}

	/**
	 * 蓝牙低功耗设备特征值写入数据完成回调
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public void onBLECharacteristicValueDidWrite(String data) {
		// Stores the function onCharacteristicWrite calls with deviceId, serviceId,
		// characteristicId, success and errorMsg.
		String str = decodeFromBase64(data);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			bleDataWriteCallback = reqData.getCallback();
		}
	}

	/**
	 * 蓝牙传输单次包最大长度，可以通过系统回调监听，也可以通过设置MTU的方式获取
	 */
	@Override
	@JavascriptInterface
	public int getBluetoothMTU() {
		// 20 until an MTU negotiation succeeds; see onMtuChanged.
		return mtuSize;
	}

	/**
	 * 特征值改变通知
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public void onBLECharacteristicValueChange(String data) {
		// Stores the function onCharacteristicChanged calls with deviceId, serviceId,
		// characteristicId and value.
		String str = decodeFromBase64(data);
		if (!TextUtils.isEmpty(str)) {
			BaseReqData reqData = gson.fromJson(str, BaseReqData.class);
			bleDataChangedCallback = reqData.getCallback();
		}
	}

	/**
	 * 蓝牙接收数据响应间隔，控制特征值改变通知接口的调用
	 * 
	 * @param data
	 */
	@Override
	@JavascriptInterface
	public void setBluetoothRecieveInterval(String data) {
		String str = decodeFromBase64(data);
		if (!TextUtils.isEmpty(str)) {
			BleDataRecieveIntervalReqData reqData = gson.fromJson(str, BleDataRecieveIntervalReqData.class);
			sendBleDataInterval = reqData.getInterval();
		}
	}

	/**
	 * 设置MTU大小
	 * 
	 * @param str
	 */
	@Override
	@JavascriptInterface
	public void setMTUSize(String str) {
		// requestMtu needs API 21 and an existing GATT object; otherwise the callback gets status
		// 0 with mtu 20 at once. When the request is made, the answer comes from onMtuChanged.
		LogUtil.log("setMTUSize============");
		str = decodeFromBase64(str);
		if (!TextUtils.isEmpty(str)) {
			SetMTUSizeReq req = gson.fromJson(str, SetMTUSizeReq.class);
			mtuCallback = req.getCallback();

			int size = req.getSize();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothGatt != null) {
				mBluetoothGatt.requestMtu(size);
			} else {
				String resultData = getCallbackData(mtuCallback, "status", FALSE, "mtu", 20);
				WebViewHelper.jsCallback(webView, resultData);
			}
		}
	}

	/**
	 * The host Activity must call this with its results. A refused enable dialog reports failure,
	 * except on devices matched by the brand and model check, where it is reported as success
	 * anyway.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.log("onActivityResult==========" + openBluetoothCallback);
		// Ignored unless openBluetoothAdapter registered a callback, even for the matching request
		// code.
		if (requestCode == REQCODE_OPEN_BLUETOOTH && !TextUtils.isEmpty(openBluetoothCallback)) {
			if (resultCode == Activity.RESULT_OK) {
				String resultData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
				WebViewHelper.jsCallback(webView, resultData);
			} else {
				if (isSamsungNote3()) {
					String resultData = getCallbackData(openBluetoothCallback, "status", STATUS_SUCCESS);
					WebViewHelper.jsCallback(webView, resultData);
				} else {
					String resultData = getCallbackData(openBluetoothCallback, "status", STATUS_FAIL);
					WebViewHelper.jsCallback(webView, resultData);
				}
			}
		}
	}

	/**
	 * Reads the platform status bar height resource; returns 0 when the resource id is not found.
	 */
	private static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Registered only for adapter state changes. STATE_ON and STATE_OFF are forwarded as available
	 * 1 or 0, and the intermediate turning-on and turning-off states fall through without a
	 * report.
	 */
	private BroadcastReceiver btReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				// Defaults to 0 when the extra is missing, which matches neither case.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					if (!TextUtils.isEmpty(bluetoothAdapterStateChangeCallback)) {
						String method = getCallbackData(bluetoothAdapterStateChangeCallback, "available", TRUE);
						LogUtil.log(TAG + " bluetooth on----------data:" + method);
						WebViewHelper.jsCallback(webView, method);
					}
					break;
				case BluetoothAdapter.STATE_OFF:
					if (!TextUtils.isEmpty(bluetoothAdapterStateChangeCallback)) {
						String method = getCallbackData(bluetoothAdapterStateChangeCallback, "available", FALSE);
						bleDevice = null;
						LogUtil.log(TAG + " bluetooth off----------data:" + method);
						WebViewHelper.jsCallback(webView, method);
					}
					break;
				}
				break;
			}
		}
	};

	@Override
	public void connect() {
		try {
			if (!TextUtils.isEmpty(deviceId)) {
				JSONObject json = new JSONObject();
				json.put("deviceId", deviceId);
				createBLEConnection(encodeToBase64(json.toString()));
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Codes returned to the page as bare JSON numbers or placed under status in callbacks.
	 */
	private final static class BluetoothErrorCode {
		public static final short OK = 0;
		public static final short NOT_INIT = 10000;// 未初始化蓝牙适配器
		public static final short NOT_AVAILABLE = 10001;// 当前蓝牙适配器不可用
		public static final short NO_DEVICE = 10002;// 没有找到指定设备
		public static final short CONNECTION_FAIL = 10003;// 连接失败
		public static final short NO_SERVICE = 10004;
		public static final short NO_CHARACTERISTIC = 10005;
		public static final short NO_CONNECTION = 10006;// 连接已断开
		public static final short PROPERTY_NOT_SUPPORT = 10007;// 当前特征值不支持此操作
		public static final short SYSTEM_ERROR = 10008;// 与系统相关。
		public static final short SYSTEM_NOT_SUPPORT = 10009;// 系统版本过低，不支持此功能
		public static final short SEND_DATA_FAILED = 10010;
		public static final short UNAUTHORIZED = 10011;// 用户未授权
		public static final short PARAM_ERROR = 10012;// 设备id和service、characteristicid不能为空
	}

	/**
	 * Codes returned by getBluetoothAdapterState.
	 */
	private final static class BluetoothState {
		public static final byte ENABLE = 0;
		public static final byte DISABLE = 1;
		public static final byte UNAUTHORIZE = 2;
		public static final byte UNSUPPORT = 3;
		public static final byte UNINITIALIZE = 4;
	}

	/**
	 * 从广播数据中提取ManufacturerData数据段
	 */
	private void parseScanRecord(BleDevice device, byte[] scanRecord, int rssi) {
		// Collects the payloads of all manufacturer-specific structures in the raw advertisement
		// into one array; other structure types are skipped.
		LogUtil.log("parseScanRecord=========deviceName:" + device.getName() + ",scanRecord:" + Arrays.toString(scanRecord));
		int len = scanRecord.length;
		byte[] tmpData = new byte[len];
		int iLength = 0;

		// Each structure is a length byte, a type byte and length minus 1 data bytes. For [3,
		// 0xFF, 0x0A, 0x0B, 2, 0x01, 0x06, 0]: at i=0 iLen is 3, bytes 0x0A and 0x0B are copied,
		// and i moves to 3 so the loop's i++ lands on 4; there type 0x01 is skipped and i reaches
		// 7, where the zero length is passed over. Result: [0x0A, 0x0B].
		for (int i = 0; i < len; i++) {
			int iLen = scanRecord[i];
			if (iLen > 0) {
				// Stops at a structure that would run past the end of the record.
				if (i + iLen >= len) {
					break;
				}
				// From here iLen is the data length without the type byte.
				iLen--;
				int iType = scanRecord[i + 1];
				if (iType == TYPE_MANUFACTURER_CUSTOM_DATA) {
					System.arraycopy(scanRecord, i + 1 + 1, tmpData, iLength, iLen);
					iLength += iLen;
				}
				i += iLen + 1;
			}
		}

		// Trims the oversized buffer to the bytes actually collected; with no manufacturer data
		// this is an empty array.
		byte[] advertisData = new byte[iLength];
		System.arraycopy(tmpData, 0, advertisData, 0, iLength);
		device.setAdvertisData(advertisData);
	}

	/**
	 * 拼接js回调：单个参数时直接传值，多个参数时按key、value组成对象
	 * 
	 * @param method
	 * @param values
	 * @return
	 */
	private String getCallbackData(String method, Object... values) {
		// Builds a JavaScript call string of the form method('<Base64 JSON>'). With one key/value
		// pair only the value is sent, so ("cb", "status", 0) encodes just 0; with more pairs they
		// form a JSON object, such as status and mtu becoming {"status":1,"mtu":244}, and with
		// none the object is {}. An odd argument count or an empty method yields null.
		if (!TextUtils.isEmpty(method)) {
			int count = values == null ? 0 : values.length;
			if (count % 2 != 0) {
				LogUtil.log("getCallbackData err---------method:" + method + ",args:" + values);
				return null;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(method).append("(");
			if (count == 2) {
				sb.append("'" + encodeToBase64(gson.toJson(values[1])) + "'");
			} else {
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				for (int i = 0; i < count; i += 2) {
					params.put(values[i], values[i + 1]);
				}
				sb.append("'" + encodeToBase64(gson.toJson(params)) + "'");
			}
			sb.append(")");
			return sb.toString();
		}
		return null;
	}

	/**
	 * This instance's own handler does nothing; notification bytes go to the listener set by
	 * registerITopicBle.
	 */
	@Override
	public void handleBleData(byte[] data) {
	}

	/**
	 * Serialized by Gson for getSystemInfoSync; field names become the JSON keys the page reads.
	 */
	private static class SystemInfo {
		String brand;
		String model;
		float pixelRatio;
		int screenWidth;
		int screenHeight;
		int windowWidth;
		int windowHeight;
		int statusBarHeight;

		String system;
		int platform = 0;// ios:1 android:0
		float SDKVersion;

		public String getBrand() {
			return brand;
		}

		public void setBrand(String brand) {
			this.brand = brand;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public float getPixelRatio() {
			return pixelRatio;
		}

		public void setPixelRatio(float pixelRatio) {
			this.pixelRatio = pixelRatio;
		}

		public int getScreenWidth() {
			return screenWidth;
		}

		public void setScreenWidth(int screenWidth) {
			this.screenWidth = screenWidth;
		}

		public int getScreenHeight() {
			return screenHeight;
		}

		public void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
		}

		public int getWindowWidth() {
			return windowWidth;
		}

		public void setWindowWidth(int windowWidth) {
			this.windowWidth = windowWidth;
		}

		public int getWindowHeight() {
			return windowHeight;
		}

		public void setWindowHeight(int windowHeight) {
			this.windowHeight = windowHeight;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}

		public void setStatusBarHeight(int statusBarHeight) {
			this.statusBarHeight = statusBarHeight;
		}

		public String getSystem() {
			return system;
		}

		public void setSystem(String system) {
			this.system = system;
		}

		public int getPlatform() {
			return platform;
		}

		public void setPlatform(int platform) {
			this.platform = platform;
		}

		public float getSDKVersion() {
			return SDKVersion;
		}

		public void setSDKVersion(float sDKVersion) {
			SDKVersion = sDKVersion;
		}

	}

	/**
	 * Scan result serialized by Gson into device lists; this class fills in only name, deviceId,
	 * RSSI and advertisData.
	 */
	private static final class BleDevice {
		private String name;// 设备名称
		private String deviceId;// 设备id
		private int RSSI;// 设备信号强度
		private byte[] advertisData;// 当前蓝牙设备的广播数据段中的ManufacturData数据段
		private String[] advertisServiceUUIDs;// 当前蓝牙设备的广播数据段中的ServiceUUIDs数据段
		private String localName;// 当前蓝牙设备的广播数据段中的LocalName数据段
		private byte[] serviceData;// 当前蓝牙设备的广播数据段中的ServiceData数据段

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public int getRSSI() {
			return RSSI;
		}

		public void setRSSI(int rSSI) {
			RSSI = rSSI;
		}

		public byte[] getAdvertisData() {
			return advertisData;
		}

		public void setAdvertisData(byte[] advertisData) {
			this.advertisData = advertisData;
		}

		public String[] getAdvertisServiceUUIDs() {
			return advertisServiceUUIDs;
		}

		public void setAdvertisServiceUUIDs(String[] advertisServiceUUIDs) {
			this.advertisServiceUUIDs = advertisServiceUUIDs;
		}

		public String getLocalName() {
			return localName;
		}

		public void setLocalName(String localName) {
			this.localName = localName;
		}

		public byte[] getServiceData() {
			return serviceData;
		}

		public void setServiceData(byte[] serviceData) {
			this.serviceData = serviceData;
		}

	}

	/**
	 * Request for startBluetoothDevicesDiscovery; interval is compared against elapsed wall-clock
	 * milliseconds in onLeScan.
	 */
	private static class DeviceDiscoveryReqData {
		private List<String> services;
		private boolean allowDuplicatesKey;
		private int interval;

		public List<String> getServices() {
			return services;
		}

		public void setServices(List<String> services) {
			this.services = services;
		}

		public boolean isAllowDuplicatesKey() {
			return allowDuplicatesKey;
		}

		public void setAllowDuplicatesKey(boolean allowDuplicatesKey) {
			this.allowDuplicatesKey = allowDuplicatesKey;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

	}

	/**
	 * status 0 means the start or stop took effect and 1 that it was refused; bleState 0 means
	 * Bluetooth is on and 1 off.
	 */
	private static final class ScanDeviceRsp {
		private byte status;
		private byte bleState;

		public byte getStatus() {
			return status;
		}

		public void setStatus(byte status) {
			this.status = status;
		}

		public byte getBleState() {
			return bleState;
		}

		public void setBleState(byte bleState) {
			this.bleState = bleState;
		}

	}

	private static class OriginalDataReqData extends BaseReqData {
		private int[] original;
		private int state;

		public void setOriginal(int[] original) {
			this.original = original;
		}

		public int[] getOriginal() {
			return original;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		@Override
		public String toString() {
			return "state:" + state + ",original:" + Arrays.toString(original);
		}

	}

	/**
	 * Request for createBond; deviceType and newVerCode decide whether automatic PIN entry is
	 * installed.
	 */
	private static class BTDeviceReqData extends BaseReqData {
		private short deviceType;
		private String btAddress;
		private float newVerCode;

		public short getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(short deviceType) {
			this.deviceType = deviceType;
		}

		public String getBtAddress() {
			return btAddress;
		}

		public void setBtAddress(String btAddress) {
			this.btAddress = btAddress;
		}

		public float getNewVerCode() {
			return newVerCode;
		}

		public void setNewVerCode(float newVerCode) {
			this.newVerCode = newVerCode;
		}

		@Override
		public String toString() {
			return "deviceType:" + deviceType + ",btAddress:" + btAddress + ",newVerCode:" + newVerCode;
		}

	}

	/**
	 * Request for sendDataByTraditionalBT; data arrives as a JSON number array that Gson turns
	 * into bytes, and fileUUID names the RFCOMM service to connect to.
	 */
	private static class FirmwareReqData extends BaseReqData {
		private String fileName;
		private String btAddress;
		private String fileUUID;
		private byte[] data;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getBtAddress() {
			return btAddress;
		}

		public void setBtAddress(String btAddress) {
			this.btAddress = btAddress;
		}

		public String getFileUUID() {
			return fileUUID;
		}

		public void setFileUUID(String fileUUID) {
			this.fileUUID = fileUUID;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

	}

	private static class SetMTUSizeReq extends BaseReqData {
		private int size;

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	private static class BaseDeviceReqData extends BaseReqData {
		private String deviceId;

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

	}

	private static class BleDataRecieveIntervalReqData extends BaseDeviceReqData {
		private int interval;

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

	}

	/**
	 * Shared by the discovery, service listing and characteristic listing requests; only callback
	 * and serviceId are read from it.
	 */
	private static class DiscoverServiceAndCharacteristicReqData extends BaseReqData {
		private String deviceId;
		private String serviceId;
		private String characteristicId;

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getServiceId() {
			return serviceId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public String getCharacteristicId() {
			return characteristicId;
		}

		public void setCharacteristicId(String characteristicId) {
			this.characteristicId = characteristicId;
		}

	}

	/**
	 * Write request; value is sent as one payload, without splitting by mtuSize.
	 */
	private static class BleDeviceOperateReqData extends BleDeviceCharacterReqData {
		private byte[] value;

		public byte[] getValue() {
			return value;
		}

		public void setValue(byte[] value) {
			this.value = value;
		}

	}

	private static class BleDeviceCharacterReqData extends BaseDeviceReqData {
		private String serviceId;
		private String characteristicId;

		public String getServiceId() {
			return serviceId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public String getCharacteristicId() {
			return characteristicId;
		}

		public void setCharacteristicId(String characteristicId) {
			this.characteristicId = characteristicId;
		}

	}

	/**
	 * A state of 1 enables notifications; any other value disables them.
	 */
	private static class BleDeviceNotifyReqData extends BleDeviceCharacterReqData {
		private byte state;

		public byte isState() {
			return state;
		}

		public void setState(byte state) {
			this.state = state;
		}

	}

	/**
	 * Every request carries the name of the JavaScript function that results are sent to.
	 */
	private static class BaseReqData {
		private String callback;

		public String getCallback() {
			return callback;
		}

		public void setCallback(String callback) {
			this.callback = callback;
		}

		@Override
		public String toString() {
			return "BaseReqData{" + "callback='" + callback + '\'' + '}';
		}
	}

	/**
	 * Answers the system pairing request for one device: when the broadcast names that device, it
	 * aborts the ordered broadcast so lower-priority receivers do not handle it, then sets the PIN
	 * through BluetoothUtil.
	 */
	class ParingReceived extends BroadcastReceiver {
		BluetoothDevice bluetoothDevice;

		ParingReceived(BluetoothDevice device) {
			this.bluetoothDevice = device;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (btDevice != null && btDevice.getAddress().equals(bluetoothDevice.getAddress())) {
					abortBroadcast();
					boolean isPiared = BluetoothUtil.setPin(bluetoothDevice.getClass(), bluetoothDevice, "1234");
					LogUtil.log(TAG + " ParingReceived onReceive-----------ok" + "---setPin:" + isPiared);
				} else {
					LogUtil.log(TAG + " ParingReceived onReceive-----other------curName:" + btDevice.getName() + ",preName:" + bluetoothDevice.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 对UUID正规化
	 * 
	 * @param str
	 * @return
	 */
	private static String formatUUID(String str) {
		// Only a 4-character id is expanded, so "abcd" becomes
		// "0000abcd-0000-1000-8000-00805f9b34fb"; any other string, including null and full UUIDs,
		// is returned unchanged.
		String res = str;
		if (!TextUtils.isEmpty(str) && str.length() == 4) {
			res = String.format(UUID_FORMATE, str);
		}
		return res;
	}

	/**
	 * On API 19 and above it reads the location mode setting and treats a missing setting as off;
	 * older versions check that any location provider is allowed.
	 */
	public boolean isLocationEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This is a new method provided in API 19
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			// This is Deprecated in API 19
			String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * True when Build.BRAND, lowercased, contains the brand string and Build.MODEL, uppercased,
	 * starts with the prefix; onActivityResult uses it to treat a refused enable dialog as
	 * success.
	 */
	private static boolean isSamsungNote3() {
		return Build.BRAND.toLowerCase().indexOf("samsung") != -1 && Build.MODEL.toUpperCase().startsWith("SM-N9");
	}
}
