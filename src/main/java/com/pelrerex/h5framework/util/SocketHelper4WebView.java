/*
 * Connects a WebView's JavaScript to native networking: TCP sockets, a UDP multicast device scan,
 * a native smart-connection broadcast with a UDP listener, Wi-Fi scanning and joining, and
 * network-state queries. Most bridge methods decode a Base64 JSON request with Gson, act on it,
 * and report back by building a JavaScript call string with getCallbackData and handing it to
 * WebViewHelper.jsCallback. Methods that return a value return Base64-encoded JSON. TCP
 * connections live in the static mConnections map, keyed by ip concatenated with port, and each is
 * owned by a SocketAdmin that connects, reads and writes on the shared cached thread pool.
 * Callback names registered earlier (message, socket state, network state, scan, Wi-Fi connect)
 * are kept in fields and used when later events arrive; the instance's BroadcastReceiver delivers
 * the network and scan events.
 */
package com.pelrerex.h5framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.mediatek.demo.smartconnection.JniLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single instance per process, obtained through getsInstance; it is both the JavaScript interface
 * and the receiver of connectivity and scan broadcasts.
 */
@SuppressWarnings("all")
public class SocketHelper4WebView implements CommonBleSocket4Js.ISocketJsCallback {

    /**
     * Runs a device scan over UDP multicast and reports the first reply with ret 0 as status 0
     * plus its info, or status 1. The request is {"func":"scan","param":{"devname":...}}. Setup
     * runs on the pool, and then two pool tasks share one socket and the respone field: a receiver
     * that listens for up to 20 s and a sender that repeats the request until respone is set.
     */
    @Override
    public void sendMulticast(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + " sendMulticast:" + data);
        if (!TextUtils.isEmpty(data)) {
            final Gson gson = new Gson();
            final SendMulticastReqData reqData = gson.fromJson(data, SendMulticastReqData.class);
            final String deviceName = reqData.getDeviceName();
            short devType = reqData.getDeviceType();
            final String udpIP = reqData.getIp();
            final int udpPort = reqData.getPort();
            final String callback = reqData.getCallback();
            // Cleared before the tasks start, so the sender's stop check and the receiver's final
            // status only see a reply parsed during this call.
            respone = null;
            SocketAdmin.sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MulticastSocket createdSocket = null;
                    try {
                        final UDPRequest request = new UDPRequest(deviceName);
                        final String msg = gson.toJson(request);
                        // getByName and joinGroup both throw IOException for a bad address or a
                        // non-multicast group; the catch below then reports status 1 without
                        // starting either task.
                        final InetAddress address = InetAddress.getByName(udpIP);
                        final MulticastSocket multicastSocket = new MulticastSocket();
                        createdSocket = multicastSocket;
                        LogUtil.log(TAG + " sendMulticast isConnect:" + multicastSocket.isConnected() + ",isClose:" + multicastSocket.isClosed());
                        multicastSocket.joinGroup(address);
                        multicastSocket.setLoopbackMode(false);
                        // receive blocks for at most 10 s and then throws SocketTimeoutException.
                        // The loop below catches it and re-checks its own 20 s deadline, so a
                        // silent network gives two timeouts and then the loop ends.
                        multicastSocket.setSoTimeout(10000);

                        SocketAdmin.sTheadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                // The deadline is checked only between receives, so the window can
                                // run a little past 20000 ms while a receive is still blocked.
                                while (System.currentTimeMillis() - startTime < 20000) {     //应答接收时间20s
                                    // A fresh buffer on each pass keeps bytes from an earlier,
                                    // longer packet out of the next parse.
                                    byte[] buf = new byte[1024];
                                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                                    try {
                                        multicastSocket.receive(packet);
                                        // getData returns the whole 1024-byte buffer. trim drops
                                        // the trailing NUL padding because NUL is below the space
                                        // character, which leaves only the JSON text for Gson.
                                        String rspData = new String(packet.getData()).trim();
                                        respone = gson.fromJson(rspData, UDPRespone.class);
                                        LogUtil.log(TAG + " sendMulticast receive----respone:" + respone);
                                        // Only ret 0 ends the wait early. Any other parsed reply
                                        // still sets respone, and that stops the sender loop.
                                        if (respone != null && respone.getRet() == 0) {
                                            break;
                                        }
                                        // Short pause before waiting again after a reply that was
                                        // not a success.
                                        SystemClock.sleep(100);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.log(TAG + " sendMulticast receive fail:" + e.getMessage());
                                    }
                                }

                                // A reply that never came, or whose ret is not 0, reports status 1
                                // and carries no data field value.
                                byte status = STATUS_SUCCESS;
                                if (respone == null || respone.getRet() != 0) {
                                    status = STATUS_FAIL;
                                }
                                UDPRespone.Info data = null;
                                if (status == STATUS_SUCCESS) {
                                    data = respone.getInfo();
                                }
                                String callbackStr = getCallbackData(callback, "status", status, "data", data);
                                WebViewHelper.jsCallback(mWebView, callbackStr);

                                //将组播关闭
                                multicastSocket.close();
                                multicastSocket.disconnect();
                            }
                        });

                        SocketAdmin.sTheadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Up to 10 sends spaced 3000 ms apart, so the request repeats for
                                // about 30 s unless respone is set first.
                                for (int i = 0; i < 10; i++) {
                                    if (respone != null) {
                                        break;
                                    }
                                    try {
                                        DatagramPacket pack = new DatagramPacket(msg.getBytes(), msg.getBytes().length, address, udpPort);
                                        // TTL 5 lets the datagram cross at most five router hops.
                                        multicastSocket.setTimeToLive(5);
                                        LogUtil.log(TAG + " sendMulticast----------i:" + i + ",connect:" + multicastSocket.isConnected() + ",close:" + multicastSocket.isClosed() + ",isBound:" + multicastSocket.isBound());
                                        multicastSocket.send(pack);
                                        SystemClock.sleep(3000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.log(TAG + " sendMulticast i:" + i + ",fail:" + e.getMessage() + ",respone:" + (respone == null));
                                    }
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Setup failed before either task was queued, so the socket is closed here
                        // and only a status 1 callback is sent.
                        e.printStackTrace();
                        if (createdSocket != null) {
                            createdSocket.close();
                        }
                        String callbackStr = getCallbackData(callback, "status", STATUS_FAIL);
                        WebViewHelper.jsCallback(mWebView, callbackStr);
                    }
                }
            });
        }
    }


    /**
     * Sends the ssid and password through the JniLoader smart-connection library and then listens
     * on UDP port 65531 for a datagram. The source address of the datagram is reported as data.ip.
     * udpDataReceiverTaskRun allows only one run at a time; a call made while a run is active gets
     * status 1 at once.
     */
    @Override
    public void getUdpServerAddress(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + " getUdpServerAddress:" + data);
        if (!TextUtils.isEmpty(data)) {
            UdpReqData reqData = mGson.fromJson(data, UdpReqData.class);
            String ssid = reqData.getSsid();
            String pwd = reqData.getPassword();
            final int timeout = reqData.getTimeout();
            final String callback = reqData.getCallback();
            if (udpDataReceiverTaskRun) {
                String callbackStr = getCallbackData(callback, "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, callbackStr);
                return;
            }
            // Set before the native calls, so every early return below must reset it, as the two
            // failure branches do.
            udpDataReceiverTaskRun = true;
            boolean result = JniLoader.LoadLib();
            final JniLoader jniLoader = new JniLoader();
            // The version string is only logged.
            String version = "V" + jniLoader.GetProtoVersion() + "." + jniLoader.GetLibVersion();
            LogUtil.log(TAG + " getUdpServerAddress LoadLib res:" + result + ",version:" + version);

            String key = "YOUR_SMART_CONNECTION_KEY";
            // A non-zero return means the library did not initialise; the flag is reset and status
            // 1 is reported.
            int retValue = jniLoader.InitSmartConnection(key, null, 0, 0, 1);
            LogUtil.log(TAG + " InitSmartConnection retValue:" + retValue);
            if (retValue != 0) {
                udpDataReceiverTaskRun = false;
                String callbackStr = getCallbackData(callback, "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, callbackStr);
                return;
            }

            jniLoader.SetSendInterval(0, 10.0F);
            final WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            final WifiInfo wifiInfo = wifi.getConnectionInfo();
            // The local IP is formatted only for the log line below.
            final String ipAddress = int2IP(wifiInfo.getIpAddress());

            String custom = "Z4TWP2A";
            retValue = jniLoader.StartSmartConnection(ssid, pwd, custom);
            LogUtil.log(TAG + " StartSmartConnection ssid:" + ssid + ",Custom:" + custom + ",ipAddress:" + ipAddress + ",retValue:" + retValue);
            // A failed start still calls StopSmartConnection before the flag is reset and status 1
            // is reported.
            if (retValue != 0) {
                udpDataReceiverTaskRun = false;
                jniLoader.StopSmartConnection();
                String callbackStr = getCallbackData(callback, "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, callbackStr);
                return;
            }

            // Local class that captures wifi, timeout, callback and jniLoader, and runs the listen
            // loop on its own thread.
            class UdpDataReceiver implements Runnable {
                /**
                 * Source address of the most recent datagram; it stays null if nothing arrives,
                 * and a null value turns into status 1.
                 */
                private String address = null;

                @Override
                public void run() {
                    DatagramSocket ds = null;
                    try {
                        byte[] data = new byte[100];
                        // Binding a fixed port throws if the port is already in use. The outer
                        // catch handles that case, the finally block stops the native broadcast,
                        // and address stays null, so status 1 is reported.
                        ds = new DatagramSocket(65531);
                        ds.setReceiveBufferSize(512);
                        ds.setBroadcast(true);
                        // The 2000 ms receive timeout makes the loop re-check the flag and the
                        // deadline at least every 2 s.
                        ds.setSoTimeout(2000);
                        final DatagramPacket dp = new DatagramPacket(data, data.length);
                        // The multicast lock lets the Wi-Fi stack deliver broadcast packets to
                        // this socket; it is held only for the duration of the loop.
                        WifiManager.MulticastLock wifiLock = wifi.createMulticastLock("UDPwifi");
                        wifiLock.acquire();
                        long startTime = System.currentTimeMillis();
                        // timeout is in seconds: 60 gives a 60000 ms window, and 0 ends the loop
                        // after at most one receive attempt.
                        while (udpDataReceiverTaskRun && System.currentTimeMillis() - startTime <= timeout * 1000) {
                            try {
                                ds.receive(dp);
                                address = dp.getAddress().getHostAddress();
                                LogUtil.log(TAG + " UdpDataReceiver address:" + address);
                                if (!TextUtils.isEmpty(address)) {
                                    if (!address.endsWith(".1")) {
                                        udpDataReceiverTaskRun = false;
                                        break;
                                    }
                                }
                            } catch (IOException e) {
                                // Receive timeouts land here, and the loop carries on until the
                                // deadline or until the flag is cleared.
                                LogUtil.log("UdpDataReceiver exception e:" + e.getMessage());
                            }
                        }
                        wifiLock.release();
                    } catch (IOException e) {
                        LogUtil.log("socet config err---------:" + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (ds != null) {
                            ds.close();
                            ds.disconnect();
                        }
                        // Runs on every exit path, so the native broadcast always stops once
                        // listening ends.
                        jniLoader.StopSmartConnection();
                    }
                    // Cleared after listening so that the next getUdpServerAddress call can start.
                    udpDataReceiverTaskRun = false;
                    // Success depends only on address being non-empty.
                    boolean result = !TextUtils.isEmpty(address);
                    UdpRspData udpRspData = new UdpRspData();
                    udpRspData.setIp(address);
                    String callbackStr = getCallbackData(callback, "status", result ? STATUS_SUCCESS : STATUS_FAIL, "data", udpRspData);
                    LogUtil.log(TAG + " socket address:" + address + ",data:" + callbackStr);
                    WebViewHelper.jsCallback(mWebView, callbackStr);
                }
            }
            // A dedicated thread rather than the shared pool; it blocks for up to the full
            // timeout.
            new Thread(new UdpDataReceiver()).start();
        }
    }

    /**
     * Owns one TCP connection to mIp:mPort, its streams, its read thread and the JavaScript
     * callback names for connect, state, received data and send. An instance removes itself from
     * mConnections in disConnect, so the next connectSocket for the same address creates a new
     * one.
     */
    public static class SocketAdmin {
        /**
         * Cached pool shared by every SocketAdmin and by the multicast code; it creates threads as
         * needed, so blocking tasks do not queue behind one another.
         */
        public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool();
        /**
         * True when no connect attempt is running. Every branch of the connect task sets it back
         * to true, which lets a later connect start.
         */
        private boolean connectTaskOver = true;
        private String mIp;
        private int mPort;
        private Socket mSocket;

        private InputStream mInputStream;
        private OutputStream mOutputStream;
        private String mConnectCallback;
        private String mSocketConnectStatusCallback;
        private String mReceiverDataCallback;
        private String mSendDataCallback;
        private BlockingQueue<ByteBuffer> mRecivedMsgQueue;
        /**
         * Volatile because the read thread polls it while disConnect clears it from another
         * thread.
         */
        private volatile boolean isReading;
        private Thread mReadThread;

        /**
         * Read loop run on mReadThread. It reads up to 1024 bytes at a time and forwards each
         * chunk as one data callback. End of stream (-1) or a missing stream disconnects and
         * exits.
         */
        private Runnable mReadRunnable = new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                int len;
                LogUtil.log(TAG + " mRead======== isReading:" + isReading);
                while (isReading) {
                    if (mInputStream != null) {
                        try {
                            len = mInputStream.read(buffer);
                            LogUtil.log(TAG + " mReadRunnable length:" + len);
                            if (len == -1) {
                                //服务器断开连接
                                LogUtil.log(TAG + " 断开TCP连接");
                                disConnect();
                                break;
                            } else if (len > 0) {          //正常读取到数据
                                byte[] data = new byte[len];
                                System.arraycopy(buffer, 0, data, 0, len);
                                LogUtil.log(TAG + " socket read len:" + len + ",data:" + Arrays.toString(data));
                                // Chunks follow the TCP reads, not any message framing: a
                                // 3000-byte reply can arrive as three callbacks, and two small
                                // replies can arrive as one.
                                onSocketCallback(data);
                            }
                        } catch (IOException e) {
                            LogUtil.log(TAG + " mReadRunnable exception msg:" + e.getMessage());
                            e.printStackTrace();
                            // When disConnect closes the socket, the blocked read throws, but
                            // isReading is already false, so no second disConnect runs and the
                            // loop exits.
                            if (isReading) {
                                disConnect();
                            }
                        }
                    } else {
                        LogUtil.log(TAG + " mReadRunnable inputStream null");
                        disConnect();
                        break;
                    }
                }
            }
        };

        /**
         * Only stores the address and callback name; no socket is opened until connect.
         */
        public SocketAdmin(String ip, int port, String callback) {
            mIp = ip;
            mPort = port;
            mConnectCallback = callback;
            mRecivedMsgQueue = new ArrayBlockingQueue<>(20);
        }

        /**
         * The synchronized flag check keeps a second call from starting another attempt while one
         * is in flight; that second call returns with no callback. The attempt itself runs on the
         * pool, so the caller never blocks.
         */
        public synchronized void connect(final String ip, final int port) {
            LogUtil.log(TAG + "  连接地址：" + ip + "  端口：" + port + ",connectTaskOver:" + connectTaskOver);
            if (!connectTaskOver) {
                return;
            }
            connectTaskOver = false;
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty ip sends status 1 to both the state callback and the connect
                        // callback.
                        if (TextUtils.isEmpty(ip)) {
                            LogUtil.log(TAG + "创建Socket连接=====ip地址为空");
                            String statusCallback = getCallbackData(mSocketConnectStatusCallback, "ip", mIp, "port", mPort, "status", STATUS_FAIL);
                            WebViewHelper.jsCallback(mWebView, statusCallback);
                            String connectCallback = getCallbackData(mConnectCallback, "ip", mIp, "port", mPort, "status", STATUS_FAIL);
                            WebViewHelper.jsCallback(mWebView, connectCallback);

                            connectTaskOver = true;
                            return;
                        }
                        // An existing socket is reused: both callbacks report status 0 and no new
                        // connection is made.
                        if (mSocket != null && mSocket.isConnected()) {
                            String addr = mSocket.getInetAddress().getHostAddress();
                            int p = mSocket.getPort();
                            LogUtil.log(TAG + "Socket 还有缓存----------cache addr:" + addr + ",p:" + p + ",mSocketConnectStatusCallback:" + mSocketConnectStatusCallback);

                            String statusCallback = getCallbackData(mSocketConnectStatusCallback, "ip", mIp, "port", mPort, "status", STATUS_SUCCESS);
                            WebViewHelper.jsCallback(mWebView, statusCallback);
                            String connectCallback = getCallbackData(mConnectCallback, "ip", mIp, "port", mPort, "status", STATUS_SUCCESS);
                            WebViewHelper.jsCallback(mWebView, connectCallback);

                            connectTaskOver = true;
                            return;
                        }
                        // 10000 ms connect timeout; a timeout, a refusal or an unknown host all
                        // end in the catch below with status 1.
                        mSocket = new Socket();
                        InetSocketAddress remoteAddress = new InetSocketAddress(ip, port);
                        mSocket.connect(remoteAddress, 10000);
                        mSocket.setKeepAlive(true);
                        LogUtil.log(TAG + "连接Socket成功，ip:" + ip + ",端口:" + port + ",mSocketConnectStatusCallback:" + mSocketConnectStatusCallback);

                        mInputStream = mSocket.getInputStream();
                        mOutputStream = mSocket.getOutputStream();
                        // Set before the read thread starts so that its while check does not exit
                        // at once.
                        isReading = true;
                        mReadThread = new Thread(mReadRunnable);
                        mReadThread.start();
                        // The state callback is always sent before the connect callback.
                        String statusCallback = getCallbackData(mSocketConnectStatusCallback, "ip", mIp, "port", mPort, "status", STATUS_SUCCESS);
                        WebViewHelper.jsCallback(mWebView, statusCallback);

                        String connectCallback = getCallbackData(mConnectCallback, "ip", mIp, "port", mPort, "status", STATUS_SUCCESS);
                        WebViewHelper.jsCallback(mWebView, connectCallback);
                        connectTaskOver = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.log(TAG + "创建Socket连接失败========== ip:" + mIp + ",端口:" + mPort + ",err:" + e.getMessage());
                        String statusCallback = getCallbackData(mSocketConnectStatusCallback, "ip", mIp, "port", mPort, "status", STATUS_FAIL);
                        WebViewHelper.jsCallback(mWebView, statusCallback);
                        String connectCallback = getCallbackData(mConnectCallback, "ip", mIp, "port", mPort, "status", STATUS_FAIL);
                        WebViewHelper.jsCallback(mWebView, connectCallback);

                        connectTaskOver = true;
                    }
                }
            });
        }

        /**
         * Socket.isConnected stays true once a socket has connected, so this reports the live
         * state only because disConnect sets mSocket to null.
         */
        public boolean isSocketConnected() {
            boolean isConnected = false;
            if (mSocket != null) {
                isConnected = mSocket.isConnected();
            }
            LogUtil.log(TAG + "判断Socket是否连接:" + isConnected);
            return isConnected;
        }

        public synchronized void disConnect() {
            String key = mIp + mPort;
            LogUtil.log(TAG + "TCP断开-------ip:" + mIp + ",port:" + mPort + ",cache:" + mConnections.containsKey(key));
            isReading = false;
            mRecivedMsgQueue.clear();
            if (mReadThread != null && mReadThread.isAlive()) {
                // interrupt alone does not unblock a socket read; the close below makes the
                // blocked read throw.
                mReadThread.interrupt();
            }
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
            String statusCallback = getCallbackData(mSocketConnectStatusCallback, "ip", mIp, "port", mPort, "status", STATUS_FAIL);
            WebViewHelper.jsCallback(mWebView, statusCallback);

            mConnections.remove(key);
        }

        /**
         * Gson writes the byte array as a JSON array of signed numbers, so the byte 0xFF arrives
         * in JavaScript as -1.
         */
        public void onSocketCallback(byte[] res) {
            String callback = getCallbackData(mReceiverDataCallback, "ip", mIp, "port", mPort, "value", res);
            WebViewHelper.jsCallback(mWebView, callback);
        }

        public void onRecevieMessageCallback(String messageCallback) {
            LogUtil.log(TAG + "注册接收数据监听到socketHelper:" + messageCallback);
            mReceiverDataCallback = messageCallback;
        }

        /**
         * A null or empty payload returns without any callback. Otherwise the write runs on the
         * pool and reports status 0 or 1 to sendDataCallback.
         */
        public void writeBytes(final byte[] bytes, final String sendDataCallback) {
            if (bytes == null || bytes.length < 1) {
                return;
            }
            sTheadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mOutputStream != null) {
                        LogUtil.log(TAG + "   TCP发送：" + Arrays.toString(bytes) + "  长度：" + (bytes != null ? bytes.length : 0) + "   mReadRunnable是否为空：" + (mReadRunnable == null));
                        try {
                            mOutputStream.write(bytes);

                            String statusCallback = getCallbackData(sendDataCallback, "status", STATUS_SUCCESS);
                            WebViewHelper.jsCallback(mWebView, statusCallback);

                            LogUtil.log(TAG + "   TCP发送 success");
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.log(TAG + "   TCP发送 fail:" + e.getMessage());
                            String statusCallback = getCallbackData(sendDataCallback, "status", STATUS_FAIL);
                            WebViewHelper.jsCallback(mWebView, statusCallback);
                        }
                    } else {
                        // A null output stream means connect never succeeded, so the send fails
                        // and the admin disconnects.
                        LogUtil.log(TAG + "发数据，输出流为空，接下来断开Socket连接-------");
                        String statusCallback = getCallbackData(sendDataCallback, "status", STATUS_FAIL);
                        WebViewHelper.jsCallback(mWebView, statusCallback);
                        disConnect();
                    }
                }
            });
        }

        /**
         * Sets the callback name used for connect status and for disconnect notices.
         */
        public void onSocketStateChange(String callback) {
            LogUtil.log(TAG + " SocketAdmin========= onSocketStateChange:" + callback);
            mSocketConnectStatusCallback = callback;
        }
    }

    private static final String TAG = "SocketHelper4WebView";

    private static SocketHelper4WebView sInstance;
    /**
     * Static and replaced on each getsInstance call, so every callback goes to the most recently
     * passed WebView.
     */
    private static WebView mWebView;
    private static Gson mGson = new Gson();

    private Context mContext;
    /**
     * Concurrent because JavaScript bridge threads, pool threads and read threads all get, put or
     * remove entries.
     */
    private static final Map<String, SocketAdmin> mConnections = new ConcurrentHashMap<>();

    private static final int NONE = 0;
    private static final int WAP = 1;

    /**
     * Filled once per scan. The receiver adds entries only while this list is empty, and
     * startWiFiScan clears it.
     */
    private List<WifiScanResultResData> mScanResults = new ArrayList<>();
    private WifiManager mWifiManager;

    /**
     * Bound to the looper of the thread that builds the instance; the scan timeout and the Wi-Fi
     * connect check run there.
     */
    private Handler mHandler = new Handler();

    private String mNetworkStatusChangeCallback;
    private String mWiFiScanCallback;
    private String mConnectWifiCallback;
    private String mSocketStateChangeCallback;
    private String mOnReceiveMessageCallback;
    /**
     * SSID of the last accepted connectWiFi request; mConnectWifiTimeoutTask compares against it.
     */
    private String mSsid;

    /**
     * Status codes sent to JavaScript: 0 means success and 1 means failure.
     */
    private static final byte STATUS_SUCCESS = 0;
    private static final byte STATUS_FAIL = 1;
    /**
     * Connectivity changes send the NetworkStatus ordinal (0 none, 1 mobile, 2 Wi-Fi) to the
     * network callback. Scan results are turned into WifiScanResultResData entries and sent to the
     * scan callback.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkStatus networkStatus = getNetworkStatus(mContext);
                LogUtil.log(TAG + "网络状态变化=====当前状态:" + networkStatus + "mNetworkStatusChangeCallback:" + mNetworkStatusChangeCallback);

                String callback = getCallbackData(mNetworkStatusChangeCallback, "status", networkStatus.ordinal());
                WebViewHelper.jsCallback(mWebView, callback);
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Cancels the 6 s scan timeout so that it does not send a second callback for the
                // same scan.
                mHandler.removeCallbacks(scanWifiTimeoutTask);
                List<ScanResult> list = mWifiManager.getScanResults();
                LogUtil.log(TAG + "扫描wifi结果:" + list);
                if (mScanResults.size() == 0) {
                    List<ScanResult> cleanList = removeHideWiFiAndSort(list);
                    for (int i = 0; i < cleanList.size(); i++) {
                        ScanResult sr = cleanList.get(i);
                        WifiScanResultResData wifi = new WifiScanResultResData();
                        wifi.setBssid(sr.BSSID);
                        wifi.setSsid(sr.SSID);
                        wifi.setFrequency(sr.frequency);
                        wifi.setTimestamp(sr.timestamp);
                        wifi.setLevel(sr.level);
                        wifi.setEncrypted(isEncrypted(sr.capabilities));
                        wifi.setSsidRaw(getWifiSsidRawData(sr));
                        mScanResults.add(wifi);
                    }

                    String callback = getCallbackData(mWiFiScanCallback, "scanResults", mScanResults);
                    WebViewHelper.jsCallback(mWebView, callback);
                }
            }
        }
    };

    /**
     * Removes entries with an empty SSID in place, then sorts strongest signal first. A null or
     * empty list is returned as given.
     */
    private List<ScanResult> removeHideWiFiAndSort(List<ScanResult> scanResults) {
        int scanResultSize = (scanResults == null ? 0 : scanResults.size());
        if (scanResultSize > 0) {
            Iterator<ScanResult> it = scanResults.iterator();
            while (it.hasNext()) {
                ScanResult scanResult = it.next();
                if (TextUtils.isEmpty(scanResult.SSID)) {  //删除隐藏wifi
                    it.remove();
                }
            }
            Collections.sort(scanResults, comparator);
        }
        return scanResults;
    }

    /**
     * Orders by level from high to low, so -40 dBm comes before -70 dBm; equal levels compare as
     * 0.
     */
    private Comparator<ScanResult> comparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult o1, ScanResult o2) {
            if (o1.level < o2.level) {
                return 1;
            } else if (o1.level > o2.level) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Case-insensitive search of the capabilities string: "[WPA2-PSK-CCMP][ESS]" contains "wpa"
     * and gives true, while "[ESS]" gives false.
     */
    private boolean isEncrypted(String result) {
        if (!TextUtils.isEmpty(result)) {
            result = result.toLowerCase();
            if (result.contains("wpa") || result.contains("wep")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after the requested connect timeout. It reports status 0 only if the active network is
     * Wi-Fi and the current SSID, with its quotes stripped ("\"Home\"" becomes Home), equals
     * mSsid.
     */
    private Runnable mConnectWifiTimeoutTask = new Runnable() {
        @Override
        public void run() {
            NetworkStatus networkStatus = getNetworkStatus(mContext);
            boolean wifiConnect = networkStatus == NetworkStatus.NETWORK_WIFI ? true : false;
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            String currentSsid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
            String targetSsid = mSsid;
            boolean res = wifiConnect;
            if (wifiConnect) {
                res = currentSsid.equals(targetSsid);
            }
            LogUtil.log(TAG + "connect wifi ssid1:" + currentSsid + ",ssid2:" + targetSsid + ",networkStatus:" + networkStatus + ",res:" + res + ",mConnectWifiCallback:" + mConnectWifiCallback);
            String callback = getCallbackData(mConnectWifiCallback, "status", res ? STATUS_SUCCESS : STATUS_FAIL);
            WebViewHelper.jsCallback(mWebView, callback);
        }
    };

    /**
     * Uses the application context so the receiver registration does not hold the WebView's
     * context.
     */
    private SocketHelper4WebView(WebView wb) {
        mWebView = wb;
        mContext = wb.getContext().getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }

    private static final byte[] mLock = new byte[]{};

    /**
     * Double-checked creation on mLock builds the instance once. Later calls with another WebView
     * replace only mWebView; the context, the WifiManager and the receiver still come from the
     * first call.
     */
    public static SocketHelper4WebView getsInstance(WebView wb) {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new SocketHelper4WebView(wb);
                }
            }
        }

        mWebView = wb;
        return sInstance;
    }

    /**
     * Gson target for requests that carry only a callback name.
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
            return "BaseReqData{" +
                    "callback='" + callback + '\'' +
                    '}';
        }
    }

    /**
     * Adds ip and port; their concatenation is the key into mConnections.
     */
    private static class CommonIpPortCallbackReqData extends BaseReqData {
        private String ip;
        private int port;


        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    private static class SocketConnectCallback extends CommonIpPortCallbackReqData {
        private String callback;

        @Override
        public String getCallback() {
            return callback;
        }

        @Override
        public void setCallback(String callback) {
            this.callback = callback;
        }
    }

    /**
     * value is read from a JSON array of numbers and written to the socket as given.
     */
    private static class SendDataReqData extends CommonIpPortCallbackReqData {
        private byte[] value;

        public byte[] getValue() {
            return value;
        }

        public void setValue(byte[] value) {
            this.value = value;
        }
    }

    /**
     * timeout here is in milliseconds, because connectWiFi passes it directly to postDelayed.
     */
    private static class ConnectWiFiReqData {
        private String ssid;
        private String originalSsid;
        private String password;
        private int safeType;
        private int timeout;
        private String callback;

        public String getOriginalSsid() {
            return originalSsid;
        }

        public void setOriginalSsid(String originalSsid) {
            this.originalSsid = originalSsid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getSafeType() {
            return safeType;
        }

        public void setSafeType(int safeType) {
            this.safeType = safeType;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getCallback() {
            return callback;
        }

        public void setCallback(String callback) {
            this.callback = callback;
        }
    }

    /**
     * Only the ordinal crosses to JavaScript, so the declaration order (0, 1, 2) is part of the
     * contract.
     */
    public enum NetworkStatus {
        NETWORK_NONE, NETWORK_MOBILE, NETWORK_WIFI
    }

    /**
     * Any connected type other than Wi-Fi or mobile, such as Ethernet, is reported as
     * NETWORK_NONE, as is no connection at all.
     */
    private static NetworkStatus getNetworkStatus(Context context) {
        NetworkStatus netWorkState = NetworkStatus.NETWORK_NONE;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            // 判断当前是否正在使用WIFI网络
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = NetworkStatus.NETWORK_WIFI;
            }
            // 判断当前是否正在使用移动网络
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkState = NetworkStatus.NETWORK_MOBILE;
            } else {
                netWorkState = NetworkStatus.NETWORK_NONE;
            }
        }
        return netWorkState;
    }

    @JavascriptInterface
    @Override
    public void sendSocketMessage(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "发送数据===========参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            SendDataReqData sendDataReqData = mGson.fromJson(data, SendDataReqData.class);
            String key = sendDataReqData.getIp() + sendDataReqData.getPort();
            SocketAdmin admin = mConnections.get(key);
            if (admin != null) {
                admin.writeBytes(sendDataReqData.getValue(), sendDataReqData.getCallback());
            } else {
                String sendCallback = getCallbackData(sendDataReqData.getCallback(), "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, sendCallback);

                String statusCallback = getCallbackData(mSocketStateChangeCallback, "ip", sendDataReqData.getIp(), "port", sendDataReqData.getPort(), "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, statusCallback);
            }
        }
    }

    @JavascriptInterface
    @Override
    public void onMessage(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "注册服务器返回数据监听==========参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            BaseReqData baseReqData = mGson.fromJson(data, BaseReqData.class);
            mOnReceiveMessageCallback = baseReqData.getCallback();
            for (Map.Entry<String, SocketAdmin> entry : mConnections.entrySet()) {
                entry.getValue().onRecevieMessageCallback(mOnReceiveMessageCallback);
            }
        }
    }

    @JavascriptInterface
    @Override
    public void onSocketStateChange(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "注册socket连接状态监听=======参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            BaseReqData baseReqData = mGson.fromJson(data, BaseReqData.class);
            mSocketStateChangeCallback = baseReqData.getCallback();
            for (Map.Entry<String, SocketAdmin> entry : mConnections.entrySet()) {
                entry.getValue().onSocketStateChange(mSocketStateChangeCallback);
            }
        }
    }

    @JavascriptInterface
    @Override
    public void connectSocket(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "创建Socket连接=======参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            CommonIpPortCallbackReqData reqData = mGson.fromJson(data, CommonIpPortCallbackReqData.class);
            String ip = reqData.getIp();
            int port = reqData.getPort();
            String key = ip + port;
            SocketAdmin admin = mConnections.get(key);
            if (admin == null) {
                admin = new SocketAdmin(ip, port, reqData.getCallback());
                mConnections.put(key, admin);
            }
            // Overwritten even for a reused admin, so the connect result goes to the latest
            // caller's callback.
            admin.mConnectCallback = reqData.getCallback();

            admin.onRecevieMessageCallback(mOnReceiveMessageCallback);
            admin.onSocketStateChange(mSocketStateChangeCallback);
            admin.connect(ip, port);
        }
    }

    @JavascriptInterface
    @Override
    public void closeSocket(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "断开Socket连接========参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            CommonIpPortCallbackReqData sendDataReqData = mGson.fromJson(data, CommonIpPortCallbackReqData.class);
            String key = sendDataReqData.getIp() + sendDataReqData.getPort();
            SocketAdmin admin = mConnections.get(key);
            if (admin != null) {
                admin.disConnect();
            }
        }
    }

    /**
     * True only when the Wi-Fi radio is enabled and the Wi-Fi network is connected; availability
     * is only logged.
     */
    public boolean isWifiEnabled() {
        int wifiState = mWifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifiConnect = wifiInfo.isConnected();
            boolean wifiAvailable = wifiInfo.isAvailable();
            LogUtil.log(TAG + "isWifiEnabled wifiConnect:" + wifiConnect + ",wifiAvailable:" + wifiAvailable);
            return wifiConnect;
        } else {
            LogUtil.log(TAG + "isWifiEnabled not enable-----");
            return false;
        }
    }

    @JavascriptInterface
    @Override
    public String getWiFiConnectionInfo() {     //获取设备当前连接的Wifi信息
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        LogUtil.log(TAG + "获取WiFi连接信息:" + wifiInfo + ",isWifiEnabled:" + isWifiEnabled());
        if (isWifiEnabled() && wifiInfo != null && wifiInfo.getSSID() != null) {
            // getFrequency needs API 21, so older devices always report is5G as false.
            boolean is5G = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? is5GHzWifi(wifiInfo.getFrequency()) : false;
            WifiInfoResData data = new WifiInfoResData();
            data.setIs5G(is5G);
            data.setBssid(wifiInfo.getBSSID());
            data.setNetworkId(wifiInfo.getNetworkId());
            String ssid = wifiInfo.getSSID();
            // The platform wraps UTF-8 SSIDs in double quotes, and these are removed.
            if (!TextUtils.isEmpty(ssid)) {
                ssid = ssid.replace("\"", "");
            }
            // Fallback for API 26 and above: when the SSID comes back empty, the Wi-Fi NetworkInfo
            // extra info is used instead, with its quotes stripped.
            if (TextUtils.isEmpty(ssid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null) {
                        ssid = networkInfo.getExtraInfo();
                        LogUtil.log(TAG + "获取高版本WiFi连接信息ssid:" + ssid);
                        if (!TextUtils.isEmpty(ssid)) {
                            ssid = ssid.replace("\"", "");
                        }
                    }
                }
            }
            data.setSsid(ssid);
            String ip = int2IP(wifiInfo.getIpAddress());
            DhcpInfo dhcp = mWifiManager.getDhcpInfo();
            // The DHCP gateway uses the same packed int format as the address, so int2IP formats
            // both.
            String gatewayIp = int2IP(dhcp.gateway);
            data.setMacAddress(getLocalMacAddressFromIp(ip));
            data.setIpAddress(ip);
            data.setGatewayIp(gatewayIp);
            byte[] rawSsid = getWifiSsidRawData(wifiInfo);
            data.setSsidRaw(rawSsid);
            LogUtil.log(TAG + "获取WiFi连接信息:" + ssid + ",ip:" + ip + ",gatwayIp:" + gatewayIp + ",rawSsid:" + Arrays.toString(rawSsid));
            return encodeToBase64(mGson.toJson(data));
        }
        return "";
    }

    /**
     * Gets the SSID octets from WifiInfo by reflection, calling getWifiSsid and then getOctets.
     * Any failure, including a missing method or a null result, is logged and returns null.
     */
    private byte[] getWifiSsidRawData(WifiInfo wifiInfo) {
        byte[] rawSsid = null;
        try {
            Method getWifiSsidMethod = wifiInfo.getClass().getMethod("getWifiSsid");
            getWifiSsidMethod.setAccessible(true);
            Object wifiSsidObj = getWifiSsidMethod.invoke(wifiInfo);
            LogUtil.log(TAG + " getWifiSsidRawData wifiSsid:" + wifiSsidObj);

            Method getOctetsMethod = wifiSsidObj.getClass().getMethod("getOctets");
            getOctetsMethod.setAccessible(true);
            rawSsid = (byte[]) getOctetsMethod.invoke(wifiSsidObj);
            LogUtil.log(TAG + " getWifiSsidRawData rawSsid:" + Arrays.toString(rawSsid));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG + " getWifiSsidRawData err:" + e.getMessage());
        }
        return rawSsid;
    }

    /**
     * Same as above for ScanResult, but it reads the declared field wifiSsid instead of calling a
     * method.
     */
    private byte[] getWifiSsidRawData(ScanResult sr) {
        byte[] rawSsid = null;
        try {
            Field wifiSsidField = sr.getClass().getDeclaredField("wifiSsid");
            wifiSsidField.setAccessible(true);
            Object wifiSsidObj = wifiSsidField.get(sr);
            LogUtil.log(TAG + " getWifiSsidRawData sr wifiSsid:" + wifiSsidObj);

            Method getOctetsMethod = wifiSsidObj.getClass().getMethod("getOctets");
            getOctetsMethod.setAccessible(true);
            rawSsid = (byte[]) getOctetsMethod.invoke(wifiSsidObj);
            LogUtil.log(TAG + " getWifiSsidRawData sr rawSsid:" + Arrays.toString(rawSsid));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(TAG + " getWifiSsidRawData sr err:" + e.getMessage());
        }
        return rawSsid;
    }

    /**
     * 根据WLAN IP获取本机MAC地址
     */
    public static String getLocalMacAddressFromIp(String wlanIP) {
        // Each byte becomes two uppercase hex digits joined by colons; for example 0x0a becomes
        // "a", then "0a", then "0A". Any failure, such as no interface for the IP or a null
        // hardware address, leaves the result null.
        String result = null;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(wlanIP));
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < hardwareAddress.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                String s = Integer.toHexString(hardwareAddress[i] & 0xff);
                // 0 + s is int-plus-String concatenation, which puts a leading "0" in front of a
                // single hex digit.
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            result = buf.toString().toUpperCase();
        } catch (Exception e) {
        }

        return result;
    }


    @JavascriptInterface
    @Override
    public void startWiFiScan(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "开始扫描WiFi========参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            BaseReqData baseReqData = mGson.fromJson(data, BaseReqData.class);
            mWiFiScanCallback = baseReqData.getCallback();
            mScanResults.clear();
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
            mWifiManager.startScan();
            mHandler.postDelayed(scanWifiTimeoutTask, 6000);
        }
    }

    @JavascriptInterface
    @Override
    public void onNetworkStateChange(String data) {
        data = decodeFromBase64(data);
        if (!TextUtils.isEmpty(data)) {
            BaseReqData baseReqData = mGson.fromJson(data, BaseReqData.class);
            mNetworkStatusChangeCallback = baseReqData.getCallback();
        }
    }

    @JavascriptInterface
    @Override
    public String getNetworkState() {
        NetworkStatus networkStatus = getNetworkStatus(mContext);
        LogUtil.log(TAG + "获取=====当前状态:" + networkStatus + ",ordianl:" + networkStatus.ordinal());
        return encodeToBase64(mGson.toJson(networkStatus.ordinal()));
    }


    @JavascriptInterface
    @Override
    public void connectWiFi(String data) {
        //连接WiFi热点
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "连接WiFi热点==========参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            ConnectWiFiReqData reqData = mGson.fromJson(data, ConnectWiFiReqData.class);
            mConnectWifiCallback = reqData.getCallback();
            if (TextUtils.isEmpty(reqData.getSsid())) {
                String callback = getCallbackData(mConnectWifiCallback, "status", STATUS_FAIL);
                WebViewHelper.jsCallback(mWebView, callback);
            } else {
                boolean rst = connectWiFi(reqData.getSsid(), reqData.getOriginalSsid(), reqData.getPassword(), reqData.getSafeType());
                LogUtil.log(TAG + "连接Wifi热点======== result:" + rst);
                if (!rst) {
                    String callback = getCallbackData(mConnectWifiCallback, "status", STATUS_FAIL);
                    WebViewHelper.jsCallback(mWebView, callback);
                } else {
                    mSsid = reqData.getSsid();
                    mHandler.postDelayed(mConnectWifiTimeoutTask, reqData.getTimeout());
                }
            }
        }
    }

    /**
     * Reuses a saved config for the SSID: it disables the current network and then enables the
     * saved one. With no saved config it adds a new one and, on one device model, disables the
     * config saved under originalSsid.
     */
    private boolean connectWiFi1(String ssid, String originalSsid, String password, int safeType) {
        boolean disableOthers = true;
        int netID = 0;

        WifiConfiguration tempConfig = isWiFiExsits(ssid);
        LogUtil.log(TAG + " connectWiFi isWiFiExsits tempConfig:" + (tempConfig == null));
        if (tempConfig != null) {   //wifi已经存在
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // -2 stands for "no connection info". getNetworkId returns -1 when there is no
            // network, so the >= 0 check skips both cases.
            int curNetworkId = (wifiInfo == null ? -2 : wifiInfo.getNetworkId());
            int tempNetworkId = tempConfig.networkId;
            LogUtil.log(TAG + " connectWiFi curNetId:" + curNetworkId + ",connect netId:" + tempNetworkId);
            if (curNetworkId >= 0) {
                mWifiManager.disableNetwork(curNetworkId);
            }

            netID = tempNetworkId;
            disableOthers = needDisableOthers();
            return mWifiManager.enableNetwork(netID, disableOthers);
        } else {
            WifiConfiguration wifiConfig = createWifiInfo(ssid, password, safeType);
            netID = mWifiManager.addNetwork(wifiConfig);

            if (!TextUtils.isEmpty(originalSsid)) {
                originalSsid = originalSsid.replace("\"", "");
            }
            tempConfig = isWiFiExsits(originalSsid);
            if (tempConfig != null && isMeizuM1()) {
                mWifiManager.disableNetwork(tempConfig.networkId);
            }

            disableOthers = needDisableOthers();
            LogUtil.log(TAG + " connectWiFi netID:" + netID + ",original2 SSID:" + originalSsid + ",temp:" + (tempConfig == null) + ",disableOthers:" + disableOthers);
            return mWifiManager.enableNetwork(netID, disableOthers);
        }
    }

    /**
     * Always replaces any saved config for the SSID with a new one built from the request. It then
     * disables the config saved under originalSsid so that the device does not fall back to it,
     * and enables the new network id.
     */
    private boolean connectWiFi(String ssid, String originalSsid, String password, int safeType) {
        WifiConfiguration wifiConfig = createWifiInfo(ssid, password, safeType);
        WifiConfiguration tempConfig = isWiFiExsits(ssid);
        LogUtil.log(TAG + " connectWiFi isWiFiExsits tempConfig:" + (tempConfig == null));
        if (tempConfig != null) {   //wifi已经存在,移除之前保存的配置
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        int netID = mWifiManager.addNetwork(wifiConfig);

        if (!TextUtils.isEmpty(originalSsid)) {
            originalSsid = originalSsid.replace("\"", "");
        }
        WifiConfiguration originalConfig = isWiFiExsits(originalSsid);
        if (originalConfig != null) {
            mWifiManager.disableNetwork(originalConfig.networkId);
        }

        // If addNetwork fails with -1, the id of the earlier config is used instead.
        if (netID == -1 && tempConfig != null) {
            netID = tempConfig.networkId;
        }
        // The boolean passed to enableNetwork is true on every device except one model, and true
        // asks the system to disable all other networks.
        boolean disableOthers = needDisableOthers();
        LogUtil.log(TAG + " connectWiFi netID:" + netID + ",original2 SSID:" + originalSsid + ",temp:" + (originalConfig == null) + ",disableOthers:" + disableOthers);
        return netID >= 0 ? mWifiManager.enableNetwork(netID, disableOthers) : true;
    }

    /**
     * Matches the quoted form exactly: "Home" finds a config whose SSID is "\"Home\"". A null ssid
     * is searched for as "\"null\"". It returns the first match, or null when nothing matches or
     * the list is null.
     */
    private WifiConfiguration isWiFiExsits(String ssid) {
        List<WifiConfiguration> configlist = mWifiManager.getConfiguredNetworks();
        if (configlist != null) {
            for (WifiConfiguration wifiConfig : configlist) {
                if (wifiConfig.SSID != null && wifiConfig.SSID.equals("\"" + ssid + "\"")) {
                    return wifiConfig;
                }
            }
        }
        return null;
    }

    /**
     * Type 0 builds an open network with key management NONE; any other value builds a WPA-PSK
     * network with TKIP and CCMP ciphers. The SSID and the password are wrapped in quotes, which
     * marks them as text rather than hex.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, int Type) {
        //注意品牌型号
        LogUtil.log(TAG + " createWifiInfo brand:" + Build.BRAND + ",model:" + Build.MODEL + ",ver:" + Build.VERSION.SDK_INT);
        WifiConfiguration wifiConfig = new WifiConfiguration();
        if (Type == 0) { // WIFICIPHER_NOPASS
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedProtocols.clear();
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedGroupCiphers.clear();

            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.SSID = "\"" + SSID + "\"";

            // On API 24 and above, and on several specific models, an open network also gets an
            // empty WEP key at index 0.
            if (isSamsungSMC5000() || isGoogleNexus6() || isHuaWeiSTFAL00() || isHuaWeiEVAAL00() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wifiConfig.wepKeys[0] = "\"" + "\"";
                wifiConfig.wepTxKeyIndex = 0;
            }
        } else {
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);//开放系统认证
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            // The RSN protocol bit is left out on one device model only.
            if (!isGoogleNexus6()) {
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }

            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.SSID = "\"" + SSID + "\"";
            wifiConfig.preSharedKey = "\"" + Password + "\"";
        }
        return wifiConfig;
    }

    @JavascriptInterface
    @Override
    public String getSocketState(String data) {
        data = decodeFromBase64(data);
        LogUtil.log(TAG + "查询socket连接状态===参数:" + data);
        if (!TextUtils.isEmpty(data)) {
            CommonIpPortCallbackReqData reqData = mGson.fromJson(data, CommonIpPortCallbackReqData.class);
            String key = reqData.getIp() + reqData.getPort();
            SocketAdmin socketHelper = mConnections.get(key);
            boolean connect = false;
            if (socketHelper != null) {
                connect = socketHelper.isSocketConnected();
            }
            LogUtil.log(TAG + "getSocketState:" + data + ",socketHelper:" + (socketHelper == null) + ",connected:" + connect);
            return encodeToBase64(mGson.toJson(connect ? STATUS_SUCCESS : STATUS_FAIL));
        } else {
            return encodeToBase64(mGson.toJson(STATUS_FAIL));
        }
    }

    /**
     * Gson serialises this as {"func":"scan","param":{"devname":...}}.
     */
    class UDPRequest {
        private String func = "scan";
        private Param param;

        public UDPRequest(String devname) {
            param = new Param();
            // Hyphens are removed from the name: "AB-12-CD" is sent as "AB12CD".
            param.devname = devname.replace("-", "");
        }

        public Param getParam() {
            return param;
        }

        public void setParam(Param param) {
            this.param = param;
        }

        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        class Param {
            String devname;
        }
    }

    //设备对组播扫描的应答
    static class UDPRespone {
        /**
         * Defaults to -1, so a reply without a ret field counts as a failure; only 0 is treated as
         * success.
         */
        private int ret = -1;
        private String msg;
        private Info info;

        public int getRet() {
            return ret;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        @Override
        public String toString() {
            return "UDPRespone{" +
                    "ret=" + ret +
                    ", msg='" + msg + '\'' +
                    ", info=" + info +
                    '}';
        }

        public static class Info {
            private String devname;
            private String devid;
            private String ip;
            private String mac;
            private String ver;

            public String getVer() {
                return ver;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }

            public String getDevname() {
                return devname;
            }

            public void setDevname(String devname) {
                this.devname = devname;
            }

            public String getDevid() {
                return devid;
            }

            public void setDevid(String devid) {
                this.devid = devid;
            }

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public String getMac() {
                return mac;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            @Override
            public String toString() {
                return "Info{" +
                        "devname='" + devname + '\'' +
                        ", devid='" + devid + '\'' +
                        ", ip='" + ip + '\'' +
                        ", mac='" + mac + '\'' +
                        ", ver='" + ver + '\'' +
                        '}';
            }

        }
    }

    /**
     * ip is the multicast group that is joined and sent to, and port is the destination port.
     */
    private static class SendMulticastReqData extends CommonIpPortCallbackReqData {
        private String deviceName;
        private short deviceType;

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public short getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(short deviceType) {
            this.deviceType = deviceType;
        }
    }


    /**
     * Shared between the sender and receiver tasks of sendMulticast: the sender stops once it is
     * non-null, and the receiver sets it and reads it for the final status.
     */
    private UDPRespone respone = null;


    private static class UdpReqData extends BaseReqData {
        private String ssid;
        private String password;
        /**
         * In seconds; the listen loop multiplies it by 1000.
         */
        private int timeout;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    private static class UdpRspData {
        private String ip;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

    /**
     * True while a getUdpServerAddress run is active. It is cleared by the receiver thread when it
     * finishes or finds a sender, and by the early failure branches.
     */
    private boolean udpDataReceiverTaskRun = false;

    /**
     * One scan entry as sent to JavaScript; level is the RSSI in dBm, frequency is in MHz, and
     * ssidRaw is null when reflection fails.
     */
    private static class WifiScanResultResData {
        private String bssid;
        private String ssid;
        private long timestamp;
        private int frequency;
        private int level;
        private boolean isEncrypted;
        private byte[] ssidRaw;

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isEncrypted() {
            return isEncrypted;
        }

        public void setEncrypted(boolean encrypted) {
            isEncrypted = encrypted;
        }

        public byte[] getSsidRaw() {
            return ssidRaw;
        }

        public void setSsidRaw(byte[] ssidRaw) {
            this.ssidRaw = ssidRaw;
        }
    }

    /**
     * Payload of getWiFiConnectionInfo; macAddress is null when no interface matches the IP.
     */
    private static class WifiInfoResData {
        private String bssid;
        private String ssid;
        private int networkId;
        private String macAddress;
        private String ipAddress;
        private String gatewayIp;
        private boolean is5G;
        private byte[] ssidRaw;

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getNetworkId() {
            return networkId;
        }

        public void setNetworkId(int networkId) {
            this.networkId = networkId;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getGatewayIp() {
            return gatewayIp;
        }

        public void setGatewayIp(String gatewayIp) {
            this.gatewayIp = gatewayIp;
        }

        public boolean is5G() {
            return is5G;
        }

        public void setIs5G(boolean is5G) {
            this.is5G = is5G;
        }

        public byte[] getSsidRaw() {
            return ssidRaw;
        }

        public void setSsidRaw(byte[] ssidRaw) {
            this.ssidRaw = ssidRaw;
        }

        @Override
        public String toString() {
            return "WifiInfoResData{" +
                    "bssid='" + bssid + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", networkId=" + networkId +
                    ", macAddress='" + macAddress + '\'' +
                    ", ipAddress='" + ipAddress + '\'' +
                    ", is5G=" + is5G +
                    ", ssidRaw=" + Arrays.toString(ssidRaw) +
                    '}';
        }
    }

    /**
     * Sends whatever mScanResults holds if no scan broadcast arrives within 6000 ms.
     */
    private Runnable scanWifiTimeoutTask = new Runnable() {
        @Override
        public void run() {
            String callback = getCallbackData(mWiFiScanCallback, "scanResults", mScanResults);
            WebViewHelper.jsCallback(mWebView, callback);
        }
    };


    /**
     * The lowest byte comes first, so 0x0501A8C0 gives 192.168.1.5. The & 0xFF mask keeps each
     * part in 0-255 even when the shift keeps the sign.
     */
    public static String int2IP(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    /**
     * Decodes with Base64Utils and builds the string with the platform default charset. A null or
     * empty input is returned unchanged.
     */
    private String decodeFromBase64(String data) {
        if (!TextUtils.isEmpty(data)) { //解码
            byte[] decodeData = Base64Utils.decode(data);
            data = new String(decodeData);
        }
        return data;
    }

    /**
     * A null or empty input gives "", not an encoded value.
     */
    private static String encodeToBase64(String data) {
        if (!TextUtils.isEmpty(data)) { //编码
            return Base64Utils.encode(data.getBytes());
        }
        return "";
    }

    /**
     * Builds callback('<Base64 JSON>') for WebViewHelper, or returns null when the callback name
     * is empty.
     */
    public static String getCallbackData(String callback, Object... values) {
        if (!TextUtils.isEmpty(callback)) {
            int paramLen = (values == null ? 0 : values.length);
            StringBuilder sb = new StringBuilder();
            sb.append(callback);
            sb.append("(");
            // With one or two values only the last is sent: ("cb","status",0) gives cb('<Base64 of
            // 0>'), and the key is dropped.
            if (paramLen == 1 || paramLen == 2) {    //一个或两个参数时只序列化最后一个值
                sb.append("'" + encodeToBase64(mGson.toJson(values[paramLen - 1])) + "'");
            } else {    //构造JOSNObject
                Map<Object, Object> contentMap = new HashMap<Object, Object>();
                for (int i = 0; i < paramLen; i += 2) {
                    contentMap.put(values[i], values[i + 1]);
                }
                sb.append("'" + encodeToBase64(mGson.toJson(contentMap)) + "'");
            }
            sb.append(")");
            return sb.toString();
        }
        return null;
    }

    /**
     * These model checks compare Build.BRAND and Build.MODEL exactly and case-sensitively, so a
     * differently cased brand string does not match.
     */
    public static boolean isGoogleNexus6() {
        return Build.BRAND.equals("google") && Build.MODEL.equals("Nexus 6");
    }

    public static boolean isHuaWeiSTFAL00() {
        return Build.BRAND.equals("HONOR") && Build.MODEL.equals("STF-AL00");
    }

    public static boolean isHuaWeiEVAAL00() {
        return Build.BRAND.equals("HUAWEI") && Build.MODEL.equals("EVA-AL00");
    }

    /**
     * Returns false only on the single model matched by isGoogleNexus6; every other device
     * disables the other networks.
     */
    public static boolean needDisableOthers() {
        return !isGoogleNexus6();
    }


    public static boolean isMeizuM1() {
        return Build.BRAND.equals("Meizu") && Build.MODEL.equals("m1");
    }

    public static boolean isSamsungSMC5000() {
        return Build.BRAND.equals("samsung") && Build.MODEL.equals("SM-C5000");
    }

    /**
     * Exclusive bounds in MHz: 2412 is inside the band, while 2400 and 2500 are not.
     */
    public boolean is24GHzWifi(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * Exclusive bounds in MHz: 5180 is inside the band, while 5900 is not.
     */
    public boolean is5GHzWifi(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

}
