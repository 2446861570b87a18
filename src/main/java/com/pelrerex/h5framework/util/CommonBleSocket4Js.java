/*
 * Gives page script one object through which Bluetooth, Wi-Fi, network and socket requests reach
 * native code. Each annotated instance method passes the page's JSON string, or nothing, unchanged
 * to the matching method of one of two callback interfaces fixed in the constructor.
 * IBleJsCallback handles the Bluetooth calls and ISocketJsCallback handles the rest. When the
 * needed callback is null, a call does nothing or returns a fixed fallback: an empty string, the
 * boxed integer 0, or 20 for the MTU. The static debug and logging methods at the end have empty
 * bodies.
 */
package com.pelrerex.h5framework.util;

import android.webkit.JavascriptInterface;

/**
 * 蓝牙及socket操作,供Js调用类
 */
public class CommonBleSocket4Js {
    /**
     * Tag string for this class; nothing reads it.
     */
    private static final String TAG = "CommonBleSocket4Js";

    /**
     * Native side of every Bluetooth call the facade forwards; whatever an implementation returns
     * goes back to the page unchanged, so return formats are decided entirely by the
     * implementation.
     */
    public interface IBleJsCallback {
        @JavascriptInterface
        public void initializeBluetoothAdapter(String json);

        @JavascriptInterface
        public void openBluetoothAdapter(String json);

        /**
         * The facade never calls this no-argument form: its own no-argument method routes to the
         * String overload below with null, so that overload must accept a null json.
         */
        @JavascriptInterface
        public void closeBluetoothAdapter();

        @JavascriptInterface
        public void closeBluetoothAdapter(String json);

        @JavascriptInterface
        public void onBluetoothAdapterStateChange(String json);

        /**
         * Synchronous queries like this one hand their String straight back to the page; the
         * facade only substitutes an empty string when no callback is set.
         */
        @JavascriptInterface
        public String getBluetoothAdapterState();

        @JavascriptInterface
        public String getSystemInfoSync();

        /**
         * @param json {"services":[],"allowDuplicatesKey":true,"interval":0,"callbackId":"11"}
         */
        @JavascriptInterface
        public String startBluetoothDevicesDiscovery(String json);


        @JavascriptInterface
        public void onBluetoothDeviceFound(String json);

        @JavascriptInterface
        public String stopBluetoothDevicesDiscovery();

        /**
         * 获取设备上所有搜到的bluetooth
         */
        @JavascriptInterface
        public String getBluetoothDevices();

        @JavascriptInterface
        public String getConnectedBluetoothDevices();

        /**
         * @param json {"timeout":0,"callbackId":"13","deviceId":"..."}
         * @return  {"connState":1}// 0：连接  1：不连接
         */
        @JavascriptInterface
        public String createBLEConnection(String json);


        /**
         * @param json {"deviceId":"..."}
         * @return {"connState":0} // 0：断开连接  1：无需操作
         */
        @JavascriptInterface
        public String closeBLEConnection(String json);

        /**
         * 开发者需要长期监听状态
         * @param json
         */
        @JavascriptInterface
        public void onBLEConnectionStateChange(String json);

        /**
         * 根据成功回调服务UUID和特征UUID进行后续操作
         * @param json   {"deviceId":"...","callbackId":"15"}
         */
        @JavascriptInterface
        public String discoverBLEServerAndCharacteristic(String json);

        /**
         * @param json {"deviceId":"...","serviceId":"0000FEE9-0000-1000-8000-00805F9B34FB","characteristicId":"D44BC439-ABFD-45A2-B575-925416129600","notifyOn":true,"recieveType":"APP","callbackId":"15"}
         */
        @JavascriptInterface
        public String notifyBLECharacteristicValueChange(String json);

        /**
         * @param json {"deviceId":"...","serviceId":"0000CC70-0000-1000-8000-00805F9B34FB","characteristicId":"0000CC71-0000-1000-8000-00805F9B34FB","packageData":"<Buffer 28 20 14 21 07 09 28 A9 02 00 00 00 00 00 00 00>","callbackId":"18"}
         */
        @JavascriptInterface
        public String writeBLECharacteristicValue(String json);

        /**
         * Returns a primitive int; any value other than the facade's no-callback fallback of 20
         * comes from the implementation.
         */
        @JavascriptInterface
        public int getBluetoothMTU();


        @JavascriptInterface
        public void onBLECharacteristicValueChange(String json);

        @JavascriptInterface
        public void setBluetoothRecieveInterval(String json);

        @JavascriptInterface
        public void setMTUSize(String json);

        /**
         * @param json  {"deviceId":"...","callbackId":"18"}
         */
        @JavascriptInterface
        public Object getBLEDeviceServices(String json);

        /**
         * @param json {"deviceId":"...","serviceId":"0000CC70-0000-1000-8000-00805F9B34FB","callbackId":"14"}
         */
        @JavascriptInterface
        public Object getBLEDeviceCharacteristics(String json);


        @JavascriptInterface
        public void onBLECharacteristicValueDidWrite(String json);

        @JavascriptInterface
        public void createBond(String json);

        @JavascriptInterface
        public void sendDataByTraditionalBT(String json);


        /**
         * filterInit, filterParse and filterEnd are forwarded independently; the facade enforces
         * no call order between them, so any sequencing lives in the implementation.
         */
        @JavascriptInterface
        public void filterInit(String json);

        @JavascriptInterface
        public void filterParse(String json);

        @JavascriptInterface
        public void filterEnd(String json);
    }

    /**
     * Native side of the Wi-Fi, network-state and socket calls, held in its own field so either
     * callback can be null while the other still works.
     */
    public interface ISocketJsCallback{

        @JavascriptInterface
        public void onNetworkStateChange(String json);

        @JavascriptInterface
        public void connectWiFi(String json);

        @JavascriptInterface
        public void onSocketStateChange(String json);

        @JavascriptInterface
        public void onMessage(String json);

        @JavascriptInterface
        public void sendSocketMessage(String json);

        @JavascriptInterface
        public void closeSocket(String json);

        @JavascriptInterface
        public void connectSocket(String json);

        @JavascriptInterface
        public String getWiFiConnectionInfo();

        @JavascriptInterface
        public void startWiFiScan(String json);

        /**
         * @return 1:在线  0：离线
         */
        @JavascriptInterface
        public String getNetworkState();

        /**
         * @param json {"socketType":"TCP"}
         */
        @JavascriptInterface
        public String getSocketState(String json);

        @JavascriptInterface
        public void sendMulticast(String json);

        void getUdpServerAddress(String json);

    }
    /**
     * Both callbacks are assigned only in the constructor; each forwarding method null-checks its
     * own field instead of the constructor rejecting null.
     */
    private IBleJsCallback iBleJsCallback;
    private ISocketJsCallback iSocketJsCallback;


    /**
     * Either argument may be null: a null iBleJsCallback turns every Bluetooth method into a no-op
     * or fallback, and a null iSocketJsCallback does the same for the network methods.
     */
    public CommonBleSocket4Js(IBleJsCallback iBleJsCallback, ISocketJsCallback iSocketJsCallback) {
        this.iBleJsCallback = iBleJsCallback;
        this.iSocketJsCallback = iSocketJsCallback;
    }

    /**
     * The void methods share one pattern: with a callback present the json, possibly null, is
     * passed on untouched; without one the call is dropped silently and the page sees no error.
     */
    @JavascriptInterface
    public void initializeBluetoothAdapter(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.initializeBluetoothAdapter(json);
        }
    }

    @JavascriptInterface
    public void openBluetoothAdapter(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.openBluetoothAdapter(json);
        }
    }

    /**
     * Resolves to the String overload with null, so both page-visible forms end in the callback's
     * closeBluetoothAdapter(String).
     */
    @JavascriptInterface
    public void closeBluetoothAdapter() {
        closeBluetoothAdapter(null);
    }

    @JavascriptInterface
    public void closeBluetoothAdapter(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.closeBluetoothAdapter(json);
        }
    }

    @JavascriptInterface
    public void onBluetoothAdapterStateChange(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBluetoothAdapterStateChange(json);
        }
    }

    /**
     * The callback's value is returned as is and may itself be null; the page cannot tell the
     * empty-string no-callback fallback from an implementation that returned an empty string.
     */
    @JavascriptInterface
    public String getBluetoothAdapterState() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBluetoothAdapterState();
        }
        return "";
    }

    @JavascriptInterface
    public String getSystemInfoSync() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getSystemInfoSync();
        }
        return "";
    }

    /**
     * The json options are not parsed here; any validation happens in the implementation.
     */
    @JavascriptInterface
    public String startBluetoothDevicesDiscovery(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.startBluetoothDevicesDiscovery(json);
        }
        return "";
    }


    @JavascriptInterface
    public void onBluetoothDeviceFound(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBluetoothDeviceFound(json);
        }
    }
    @JavascriptInterface
    public String stopBluetoothDevicesDiscovery() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.stopBluetoothDevicesDiscovery();
        }
        return "";
    }


    @JavascriptInterface
    public String getBluetoothDevices() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBluetoothDevices();
        }
        return "";
    }

    @JavascriptInterface
    public String getConnectedBluetoothDevices() {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getConnectedBluetoothDevices();
        }
        return "";
    }

    /**
     * The connState value comes entirely from the implementation; with no callback the page
     * receives an empty string instead of a JSON object, so page code has to handle both.
     */
    @JavascriptInterface
    public String createBLEConnection(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.createBLEConnection(json);
        }
        return "";
    }

    @JavascriptInterface
    public String closeBLEConnection(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.closeBLEConnection(json);
        }
        return "";
    }

    @JavascriptInterface
    public void onBLEConnectionStateChange(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLEConnectionStateChange(json);
        }
    }


    @JavascriptInterface
    public String discoverBLEServerAndCharacteristic(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.discoverBLEServerAndCharacteristic(json);
        }
        return "";
    }

    @JavascriptInterface
    public String notifyBLECharacteristicValueChange(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.notifyBLECharacteristicValueChange(json);
        }
        return "";
    }



    /**
     * Declared as Object, so the fallback 0 is autoboxed to an Integer rather than being a string
     * like the other query fallbacks.
     */
    @JavascriptInterface
    public Object getBLEDeviceServices(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBLEDeviceServices(json);
        }
        return 0;
    }

    /**
     * Same fallback as getBLEDeviceServices: the boxed Integer 0 when no Bluetooth callback is
     * set.
     */
    @JavascriptInterface
    public Object getBLEDeviceCharacteristics(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.getBLEDeviceCharacteristics(json);
        }
        return 0;
    }


    @JavascriptInterface
    public String writeBLECharacteristicValue(String json) {
        if (iBleJsCallback != null) {
            return iBleJsCallback.writeBLECharacteristicValue(json);
        }
        return "";
    }

    @JavascriptInterface
    public void onBLECharacteristicValueDidWrite(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLECharacteristicValueDidWrite(json);
        }
    }

    /**
     * Example: with iBleJsCallback null the page reads 20; otherwise it reads whatever the
     * implementation returns, with no range check here.
     */
    @JavascriptInterface
    public int getBluetoothMTU(){
        if(null != iBleJsCallback){
            return iBleJsCallback.getBluetoothMTU();
        }
        return 20;
    }

    @JavascriptInterface
    public void onBLECharacteristicValueChange(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.onBLECharacteristicValueChange(json);
        }
    }

    @JavascriptInterface
    public void setBluetoothRecieveInterval(String json){
        if(iBleJsCallback != null){
            iBleJsCallback.setBluetoothRecieveInterval(json);
        }
    }

    /**
     * Only forwards the request; this class stores no MTU, so getBluetoothMTU reports only what
     * the implementation tracks.
     */
    @JavascriptInterface
    public void setMTUSize(String json){
        if(iBleJsCallback != null){
            iBleJsCallback.setMTUSize(json);
        }
    }


    @JavascriptInterface
    public void createBond(String json){
        if(iBleJsCallback != null){
            iBleJsCallback.createBond(json);
        }
    }

    /**
     * Forwarded to the Bluetooth callback like the other calls, so a missing iBleJsCallback also
     * silences this method.
     */
    @JavascriptInterface
    public void sendDataByTraditionalBT(String json){
        if(iBleJsCallback != null){
            iBleJsCallback.sendDataByTraditionalBT(json);
        }
    }

    @JavascriptInterface
    public void filterInit(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterInit(json);
        }
    }

    @JavascriptInterface
    public void filterParse(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterParse(json);
        }
    }

    @JavascriptInterface
    public void filterEnd(String json) {
        if (iBleJsCallback != null) {
            iBleJsCallback.filterEnd(json);
        }
    }


    /**
     * From here on each method uses iSocketJsCallback; a null socket callback leaves the Bluetooth
     * methods above unaffected.
     */
    @JavascriptInterface
    public void onNetworkStateChange(String json){
        if(iSocketJsCallback != null){
            iSocketJsCallback.onNetworkStateChange(json);
        }
    }

    @JavascriptInterface
    public void connectWiFi(String json){
        if(iSocketJsCallback != null){
            iSocketJsCallback.connectWiFi(json);
        }
    }

    @JavascriptInterface
    public void onSocketStateChange(String json) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.onSocketStateChange(json);
        }
    }

    @JavascriptInterface
    public void onMessage(String json) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.onMessage(json);
        }
    }

    @JavascriptInterface
    public void sendSocketMessage(String json) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.sendSocketMessage(json);
        }
    }

    @JavascriptInterface
    public void closeSocket(String json) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.closeSocket(json);
        }
    }

    @JavascriptInterface
    public void connectSocket(String json) {
        if (iSocketJsCallback != null) {
            iSocketJsCallback.connectSocket(json);
        }
    }

    @JavascriptInterface
    public String getWiFiConnectionInfo(){
        if(iSocketJsCallback != null){
            return iSocketJsCallback.getWiFiConnectionInfo();
        }
        return "";
    }

    @JavascriptInterface
    public void startWiFiScan(String json){
        if(iSocketJsCallback != null){
            iSocketJsCallback.startWiFiScan(json);
        }
    }

    /**
     * The interface documents 1 for online and 0 for offline; the empty-string fallback returned
     * without a socket callback is neither value.
     */
    @JavascriptInterface
    public String getNetworkState() {
        if(iSocketJsCallback != null){
            return iSocketJsCallback.getNetworkState();
        }
        return "";
    }

    /**
     * The socketType in json is interpreted only by the implementation; this method passes it
     * through and falls back to an empty string.
     */
    @JavascriptInterface
    public String getSocketState(String json) {
        if(iSocketJsCallback != null){
            return iSocketJsCallback.getSocketState(json);
        }
        return "";
    }

    @JavascriptInterface
    public void sendMulticast(String json){
        if(iSocketJsCallback != null){
            iSocketJsCallback.sendMulticast(json);
        }
    }

    /**
     * Declared void, so any address the implementation finds cannot be returned from this call.
     */
    @JavascriptInterface
    public void getUdpServerAddress(String json){
        if(iSocketJsCallback != null){
            iSocketJsCallback.getUdpServerAddress(json);
        }
    }


    /**
     * This method and the log methods below have empty bodies: calling them from the page has no
     * effect, and they do not touch LogUtil.logEnable.
     */
    @JavascriptInterface
    public static void setIsDebuggable(boolean debug) {
    }

    /**
     * The parameter named TAG shadows the class's private TAG constant; neither is used, because
     * the body is empty.
     */
    @JavascriptInterface
    public static void logI(String TAG, String msg) {
    }

    @JavascriptInterface
    public static void logD(String TAG, String msg) {
    }

    @JavascriptInterface
    public static void logW(String TAG, String msg) {
    }

    @JavascriptInterface
    public static void logE(String TAG, String msg) {
    }
}
