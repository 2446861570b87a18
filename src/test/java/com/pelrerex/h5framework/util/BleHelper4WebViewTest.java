/*
 * Drives the page's Bluetooth functions as a page would: each call takes an argument built by arg
 * and returns a code read with json, and many also answer later through a named callback read with
 * await, with 0 for success and codes such as 10002, 10004, 10006, 10008 and 10012 for the
 * failures the tests expect. PeerSocket and Radio keep, in static fields, the RFCOMM sockets the
 * app connects and the services its last LE scan was filtered by. Sensor plays a GATT peripheral.
 * It must be built before the app connects, so that its interceptor captures the new
 * BluetoothGatt; accept then brings the link up. connect chains the scan, the connection and the
 * acceptance for the GATT tests, while the bond and file tests use classic bonding and an RFCOMM
 * socket.
 */
package com.pelrerex.h5framework.util;

import static com.pelrerex.h5framework.util.JsPage.arg;
import static com.pelrerex.h5framework.util.JsPage.await;
import static com.pelrerex.h5framework.util.JsPage.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.sdk.BleSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The page's Bluetooth calls through the CommonBleSocket4Js bridge, the radio and devices played by Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageHarness.RecordingWebView.class, BleHelper4WebViewTest.PeerSocket.class, BleHelper4WebViewTest.Radio.class})
public class BleHelper4WebViewTest {
    // Tests pass this address in upper case to the connection calls and in lower case to
    // createBond and sendDataByTraditionalBT, so both spellings must be accepted.
    private static final String ADDRESS = "C4:BE:84:00:00:0A";

    /** RFCOMM sockets the app connected, so the test can play the device at their other end. */
    @Implements(BluetoothSocket.class)
    public static class PeerSocket extends ShadowBluetoothSocket {
        /**
         * Static, so a socket is visible to the test however the app reaches it; the file test
         * takes the first one with poll.
         */
        static final LinkedBlockingQueue<PeerSocket> connected = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected void connect() throws IOException {
            super.connect();
            // The socket is queued only after the shadow's own connect returns, so a connect that
            // throws is never queued.
            connected.add(this);
        }
    }

    /** The radio, keeping the services the last LE scan was filtered by. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        /**
         * Stays null when the page starts a scan with an empty service list; after "FEE9" it holds
         * the 16-bit id expanded on the Bluetooth base UUID.
         */
        static UUID[] services;

        @Implementation
        @Override
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            services = serviceUuids;
            // Delegating keeps the shadow's registration of the callback, which
            // getSingleLeScanCallback and getLeScanCallbacks read afterwards.
            return super.startLeScan(serviceUuids, callback);
        }
    }

    private JsPage p;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // A new page for each test, so callbacks registered in one test do not reach another.
        p = JsPage.open();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Every test starts with the radio on and the LE feature present; the adapter test
        // switches the radio off itself.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(ADDRESS);
        // The scan report must carry this name as "name".
        shadowOf(device).setName("Z2-0A");
    }

    @Test
    public void adapterIsOpenedWhenTheUserAgreesAndReportsItsState() {
        // With the radio off, the page reports state 1; once it is on, the state reads 0.
        shadowOf(adapter).setEnabled(false);
        p.js.initializeBluetoothAdapter(arg("callback", "init"));
        p.js.onBluetoothAdapterStateChange(arg("callback", "changed"));
        assertEquals(1, json(p.js.getBluetoothAdapterState()).getAsInt());

        // Opening a radio that is off asks the user through ACTION_REQUEST_ENABLE, started for a
        // result on the page's activity.
        p.js.openBluetoothAdapter(arg("callback", "open"));
        ShadowActivity.IntentForResult ask = shadowOf(p.page.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // the user agrees: the radio comes on, the system says so and answers the request
        shadowOf(adapter).setEnabled(true);
        // This broadcast reaches the state listener registered with the "changed" callback, which
        // receives 1 for STATE_ON.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Only the RESULT_OK answer to the request completes "init" and "open", both with 0.
        shadowOf(p.page.activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(0, await("init").getAsInt());
        assertEquals(0, await("open").getAsInt());
        assertEquals(1, await("changed").getAsInt());
        assertEquals(0, json(p.js.getBluetoothAdapterState()).getAsInt());

        p.js.closeBluetoothAdapter(arg("callback", "close"));
        assertEquals(0, await("close").getAsInt());
        // Closing the adapter turns the radio off, not just the page's use of it.
        assertFalse(adapter.isEnabled());

        JsonObject info = json(p.js.getSystemInfoSync()).getAsJsonObject();
        assertEquals(Build.MODEL, info.get("model").getAsString());
        // The screen width comes from the activity's display metrics.
        assertEquals(p.page.activity.getResources().getDisplayMetrics().widthPixels, info.get("screenWidth").getAsInt());
    }

    @Test
    public void scanReportsEachNewDeviceWithItsManufacturerData() throws InterruptedException {
        BluetoothDevice other = adapter.getRemoteDevice("C4:BE:84:00:00:0B");
        p.js.onBluetoothDeviceFound(arg("callback", "found"));
        // An interval of 0 and an empty services list; the empty list reaches the radio as no
        // filter at all.
        JsonObject started = json(p.js.startBluetoothDevicesDiscovery(arg("services", new String[0], "interval", 0))).getAsJsonObject();
        assertEquals(0, started.get("status").getAsInt());
        assertNull(Radio.services);

        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getSingleLeScanCallback();
        // In the length-type layout of advertising data, the 5-byte 0xFF entry holds the
        // manufacturer data 0x4B, 0x5A, 1, 2, which the page reports as [75,90,1,2]; the entries
        // around it are not reported.
        byte[] record = {2, 1, 6, 5, (byte) 0xFF, 0x4B, 0x5A, 1, 2, 3, 0x09, 'Z', 0, 0};
        radio.onLeScan(device, -50, record);
        // The same device again, with another RSSI: it must not be reported a second time.
        radio.onLeScan(device, -52, record);
        Thread.sleep(2);
        // Here the 0xFF entry holds 9 and 8, so advertisData is [9,8]; the trailing 0 is left out.
        radio.onLeScan(other, -70, new byte[]{3, (byte) 0xFF, 9, 8, 0});

        // Each "found" call carries an array of devices; the first call has the first device with
        // its first RSSI, -50.
        JsonObject first = await("found", 1).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(ADDRESS, first.get("deviceId").getAsString());
        assertEquals("Z2-0A", first.get("name").getAsString());
        assertEquals(-50, first.get("RSSI").getAsInt());
        assertEquals("[75,90,1,2]", first.get("advertisData").toString());
        JsonArray second = await("found", 2).getAsJsonArray();
        // The second call lists only the new device, proving the repeated report was dropped.
        assertEquals(1, second.size());
        assertEquals("[9,8]", second.get(0).getAsJsonObject().get("advertisData").toString());
        // Two devices known in all, the repeat counted once.
        assertEquals(2, json(p.js.getBluetoothDevices()).getAsJsonArray().size());

        assertEquals(0, json(p.js.stopBluetoothDevicesDiscovery()).getAsJsonObject().get("status").getAsInt());
        // Stopping removes the scan callback from the radio.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(0, json(p.js.getConnectedBluetoothDevices()).getAsJsonArray().size());

        p.js.startBluetoothDevicesDiscovery(arg("services", new String[]{"FEE9"}));
        // The short id "FEE9" becomes the full 128-bit UUID passed to startLeScan.
        assertArrayEquals(new UUID[]{UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb")}, Radio.services);
    }

    /** The sensor's GATT side: a service with a notify characteristic (with its CCCD) and a write characteristic. */
    private static class Sensor {
        /**
         * The same 16-bit id "FEE9" the page uses as serviceId, expanded on the Bluetooth base
         * UUID.
         */
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        /**
         * Random UUIDs, so the tests always compare characteristics by getUuid.
         */
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        /**
         * The standard Client Characteristic Configuration descriptor (0x2902), which the app
         * writes to switch notifications on or off.
         */
        final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        /**
         * Null until the app connects; accept and notifyValue depend on the interceptor having set
         * it.
         */
        BluetoothGatt gatt;

        Sensor(final BluetoothDevice device) {
            notify.addDescriptor(cccd);
            service.addCharacteristic(notify);
            service.addCharacteristic(write);
            // The interceptor runs when the app opens a GATT client, giving that client the
            // service to discover and letting the notify characteristic send notifications.
            shadowOf(device).setGattConnectionInterceptor(newGatt -> {
                gatt = newGatt;
                shadowOf(newGatt).addDiscoverableService(service);
                shadowOf(newGatt).allowCharacteristicNotification(notify);
            });
        }

        /** The device accepts the connection; the system then lists it as connected. */
        void accept(BluetoothDevice device) {
            // Reports the link as up to the app's GATT callback, which fires the page's
            // "connection" callback.
            shadowOf(gatt).notifyConnection(device.getAddress());
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            // Without this, the system's connected-device list, which getConnectedBluetoothDevices
            // reflects, would stay empty.
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }

        void notifyValue(byte[] value) {
            notify.setValue(value);
            // Calls the app's own GATT callback directly, as a notification from the radio would.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        }
    }

    /** Scans the device, connects to it and the device accepts. */
    private Sensor connect() {
        // Built before createBLEConnection, so that its interceptor catches the GATT the app
        // opens.
        Sensor sensor = new Sensor(device);
        // Registered before accept, so the "connection" callback receives the state change.
        p.js.onBLEConnectionStateChange(arg("callback", "connection"));
        p.js.startBluetoothDevicesDiscovery(arg("interval", 0));
        // The device is first seen in a scan, with an empty record, before the scan stops and the
        // connection is asked for.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        p.js.stopBluetoothDevicesDiscovery();
        // 0 only means the request was taken; the link comes up when the sensor accepts.
        assertEquals(0, json(p.js.createBLEConnection(arg("deviceId", ADDRESS))).getAsInt());
        sensor.accept(device);
        return sensor;
    }

    /** The page's argument naming a characteristic: to switch its notifications on (callback notify), or to write value to it. */
    private String characteristicArg(Sensor sensor, BluetoothGattCharacteristic characteristic, byte[] value) {
        // One argument for both uses: notifyBLECharacteristicValueChange reads state 1 and
        // callback "notify", writeBLECharacteristicValue reads value.
        return arg("deviceId", ADDRESS, "serviceId", sensor.service.getUuid().toString(), "characteristicId", characteristic.getUuid().toString(),
                "state", 1, "callback", "notify", "value", value);
    }

    @Test
    public void sensorOverGattIsDiscoveredNotifiesAndGetsWrites() {
        // Subscribed before the sensor posts, so the parsed message is caught.
        p.page.subscribe("post/ble/postByDevice");
        Sensor sensor = connect();
        JsonObject connected = await("connection").getAsJsonObject();
        assertEquals(ADDRESS, connected.get("deviceId").getAsString());
        assertEquals(1, connected.get("connected").getAsInt());
        assertEquals(ADDRESS, json(p.js.getConnectedBluetoothDevices()).getAsJsonArray().get(0).getAsJsonObject().get("deviceId").getAsString());

        assertEquals(0, json(p.js.discoverBLEServerAndCharacteristic(arg("deviceId", ADDRESS, "callback", "discovered"))).getAsInt());
        JsonObject discovered = await("discovered").getAsJsonObject();
        assertEquals(1, discovered.get("success").getAsInt());
        // The discovered data maps each service UUID to its characteristic UUIDs, in the order the
        // service holds them.
        assertEquals("[\"" + sensor.notify.getUuid() + "\",\"" + sensor.write.getUuid() + "\"]",
                discovered.getAsJsonObject("data").get(sensor.service.getUuid().toString()).toString());

        p.js.setMTUSize(arg("size", 185, "callback", "mtu"));
        // 182 is the 185 asked for less the 3-byte ATT header; the callback and getBluetoothMTU
        // both report it.
        assertEquals(182, await("mtu").getAsJsonObject().get("mtu").getAsInt());
        assertEquals(182, p.js.getBluetoothMTU());
        p.js.setBluetoothRecieveInterval(arg("deviceId", ADDRESS, "interval", 100));

        p.js.onBLECharacteristicValueChange(arg("callback", "changed"));
        assertEquals(0, json(p.js.notifyBLECharacteristicValueChange(characteristicArg(sensor, sensor.notify, null))).getAsInt());
        assertEquals(1, await("notify").getAsInt());
        // Switching notifications on is a write of ENABLE_NOTIFICATION_VALUE to the notify
        // characteristic's CCCD.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(sensor.gatt).getLatestWrittenBytes());

        p.js.onBLECharacteristicValueDidWrite(arg("callback", "written"));
        byte[] value = {0x28, 0x20, 0x14, 0x21};
        assertEquals(0, json(p.js.writeBLECharacteristicValue(characteristicArg(sensor, sensor.write, value))).getAsInt());
        // The value reaches the GATT as written, and the "written" callback then reports success
        // with the characteristic's id.
        assertArrayEquals(value, shadowOf(sensor.gatt).getLatestWrittenBytes());
        JsonObject written = await("written").getAsJsonObject();
        assertEquals(1, written.get("success").getAsInt());
        assertEquals(sensor.write.getUuid().toString(), written.get("characteristicId").getAsString());

        // the sensor posts its battery (frame type 1): the page gets the bytes, and the app's protocol parser the message
        byte[] post = BleSensor.frame((byte) 1, (byte) 7, (byte) 28, (short) 7, new byte[]{0, 0, 15});
        // Comes in through the app's GATT callback, as from the radio.
        sensor.notifyValue(post);
        JsonObject changed = await("changed").getAsJsonObject();
        assertEquals(sensor.notify.getUuid().toString(), changed.get("characteristicId").getAsString());
        // The page gets the raw bytes as a JSON array of signed bytes, exactly as Gson writes the
        // same array.
        assertEquals(new Gson().toJson(post), changed.get("value").toString());
        JsonObject parsed = PageHarness.await("post/ble/postByDevice", 3000);
        // The message type handed to the sensor's frame comes back as messageType.
        assertEquals(28, parsed.getAsJsonObject("data").get("messageType").getAsInt());

        assertEquals(0, json(p.js.closeBLEConnection(arg("deviceId", ADDRESS))).getAsInt());
        // The second "connection" call reports the closed link with connected 0.
        assertEquals(0, await("connection", 2).getAsJsonObject().get("connected").getAsInt());
    }

    /** A characteristic that cannot do what the page asks is replaced by one of the service's that can. */
    @Test
    public void notifyAndWriteFallBackToACharacteristicThatCan() {
        Sensor sensor = connect();
        p.js.discoverBLEServerAndCharacteristic(arg("deviceId", ADDRESS));
        // Notifications are asked for on the write characteristic, which cannot notify; the
        // service's notify characteristic is switched on instead, as its CCCD shows.
        assertEquals(0, json(p.js.notifyBLECharacteristicValueChange(characteristicArg(sensor, sensor.write, null))).getAsInt());
        assertEquals(1, await("notify").getAsInt());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, sensor.cccd.getValue());

        byte[] value = {1, 2, 3};
        assertEquals(0, json(p.js.writeBLECharacteristicValue(characteristicArg(sensor, sensor.notify, value))).getAsInt());
        // The write aimed at the notify characteristic lands on the write characteristic.
        assertArrayEquals(value, sensor.write.getValue());
    }

    /** A wrong id leaves the connection as it is; the page lists the GATT's services and characteristics and switches notifications off. */
    @Test
    public void connectionOutlivesAWrongIdAndListsItsGatt() {
        // Asking for services before any connection gives 10006.
        assertEquals(10006, json((String) p.js.getBLEDeviceServices(arg("deviceId", ADDRESS))).getAsInt());
        Sensor sensor = connect();
        // A malformed id gives 10002 and leaves the existing connection listed.
        assertEquals(10002, json(p.js.createBLEConnection(arg("deviceId", "c4-be-84"))).getAsInt());
        assertEquals(1, json(p.js.getConnectedBluetoothDevices()).getAsJsonArray().size());
        p.js.discoverBLEServerAndCharacteristic(arg("deviceId", ADDRESS));
        assertEquals(0, json(p.js.writeBLECharacteristicValue(characteristicArg(sensor, sensor.write, new byte[]{1}))).getAsInt());

        assertEquals(0, json((String) p.js.getBLEDeviceServices(arg("deviceId", ADDRESS, "callback", "services"))).getAsInt());
        assertEquals("[\"" + sensor.service.getUuid() + "\"]", await("services").getAsJsonObject().get("data").toString());
        // The short service id "FEE9" is matched against the service's full UUID.
        p.js.getBLEDeviceCharacteristics(arg("deviceId", ADDRESS, "serviceId", "FEE9", "callback", "characteristics"));
        assertEquals("[\"" + sensor.notify.getUuid() + "\",\"" + sensor.write.getUuid() + "\"]",
                await("characteristics").getAsJsonObject().get("data").toString());
        // A service the device does not have gives 10004.
        assertEquals(10004, json((String) p.js.getBLEDeviceCharacteristics(arg("deviceId", ADDRESS, "serviceId", "180D"))).getAsInt());

        p.js.notifyBLECharacteristicValueChange(characteristicArg(sensor, sensor.notify, null));
        // State 0, with no device id or callback, still switches notifications off, as the
        // DISABLE_NOTIFICATION_VALUE in the CCCD shows.
        p.js.notifyBLECharacteristicValueChange(arg("serviceId", "FEE9", "characteristicId", sensor.notify.getUuid().toString(), "state", 0));
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, sensor.cccd.getValue());
    }

    /** Calls made before a connection, or without their ids or value, are answered with an error code, not thrown out. */
    @Test
    public void callsWithoutAConnectionOrArgumentsAreAnswered() {
        // Without a connection, discovery is answered with 10006 rather than an exception.
        assertEquals(10006, json(p.js.discoverBLEServerAndCharacteristic(arg("deviceId", ADDRESS, "callback", "discovered"))).getAsInt());
        p.js.setMTUSize(arg("size", 185, "callback", "mtu"));
        // setMTUSize still calls back without a connection; the test checks only its status, 0.
        assertEquals(0, await("mtu").getAsJsonObject().get("status").getAsInt());
        // An empty argument gives 10006 while not connected but 10012 once connected, so the
        // connection is checked first.
        assertEquals(10006, json(p.js.writeBLECharacteristicValue("")).getAsInt());

        Sensor sensor = connect();
        p.js.discoverBLEServerAndCharacteristic(arg("deviceId", ADDRESS));
        assertEquals(10012, json(p.js.writeBLECharacteristicValue("")).getAsInt());
        // no value: the write's own result is the platform's
        json(p.js.writeBLECharacteristicValue(characteristicArg(sensor, sensor.write, null))).getAsInt();
    }

    /** Connecting another device closes the first device's GATT client; the new device then serves the page. */
    @Test
    public void connectingAnotherDeviceClosesTheFirstGatt() {
        // The first device's GATT client, kept to check that it is closed.
        BluetoothGatt first = connect().gatt;
        BluetoothDevice other = adapter.getRemoteDevice("C4:BE:84:00:00:0B");
        Sensor second = new Sensor(other);
        p.js.startBluetoothDevicesDiscovery(arg("interval", 0));
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(other, -60, new byte[0]);
        p.js.stopBluetoothDevicesDiscovery();
        assertEquals(0, json(p.js.createBLEConnection(arg("deviceId", other.getAddress()))).getAsInt());
        // The first GATT is closed as soon as the second connection is asked for, before the new
        // device accepts.
        assertTrue(shadowOf(first).isClosed());
        second.accept(other);
        List<JsonElement> states = JsPage.calls("connection");
        // The latest "connection" call names the new device.
        assertEquals(other.getAddress(), states.get(states.size() - 1).getAsJsonObject().get("deviceId").getAsString());
        assertEquals(other.getAddress(), json(p.js.getConnectedBluetoothDevices()).getAsJsonArray().get(0).getAsJsonObject().get("deviceId").getAsString());
    }

    @Test
    public void bondIsRequestedUntilTheDeviceAccepts() {
        p.js.createBond(arg("btAddress", "nonsense", "callback", "bond"));
        // An address that is not one gives 10012.
        assertEquals(10012, await("bond", 1).getAsInt());
        String request = arg("btAddress", ADDRESS.toLowerCase(), "deviceType", 11, "newVerCode", 1.13f, "callback", "bond");
        // the device ignores the bond requests, then accepts them
        p.js.createBond(request);
        // While the device does not create the bond, the request ends with 10008.
        assertEquals(10008, await("bond", 2).getAsInt());
        shadowOf(device).setCreatedBond(true);
        p.js.createBond(request);
        assertEquals(0, await("bond", 3).getAsInt());
        // Once the device accepts, the request ends with 0 and the device is bonded.
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
    }

    @Test
    public void fileGoesOverObexToTheBondedDevice() throws Exception {
        // Bonded beforehand, so no bond step is needed before the transfer.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        byte[] file = new byte[12000];
        for (int i = 0; i < file.length; i++) {
            // Values vary by position, so a lost, repeated or misordered chunk changes the
            // received body.
            file[i] = (byte) (i * 7);
        }
        p.js.sendDataByTraditionalBT(arg("btAddress", ADDRESS.toLowerCase(), "fileUUID", UUID.randomUUID().toString(), "fileName", "fw.bin",
                "data", file, "callback", "sent"));
        // Waits up to five seconds for the app's RFCOMM connection.
        PeerSocket socket = PeerSocket.connected.poll(5, TimeUnit.SECONDS);

        // the device: answers CONNECT, the name, each body part and the end, keeping the name and the body
        DataInputStream in = new DataInputStream(socket.getOutputStreamSink());
        OutputStream out = socket.getInputStreamFeeder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String name = null;
        // Runs until DISCONNECT (0x81); each OBEX packet is an opcode and a 2-byte length that
        // counts those 3 bytes, hence the minus 3.
        for (int opcode = 0; opcode != 0x81; ) {
            opcode = in.readUnsignedByte();
            byte[] packet = new byte[in.readUnsignedShort() - 3];
            in.readFully(packet);
            if (opcode == 0x80) {
                // SUCCESS (0xA0) to CONNECT, with OBEX version 0x10, no flags and a maximum packet
                // of 0x2800, that is 10240 bytes.
                out.write(new byte[]{(byte) 0xA0, 0, 7, 0x10, 0, 0x28, 0});
            } else if (opcode == 0x81) {
                out.write(new byte[]{(byte) 0xA0, 0, 3});
            } else if (packet[0] == 0x01) {
                // A Name header (0x01): 3 bytes of header id and length, then UTF-16BE text, then
                // a 2-byte null, hence 5 bytes fewer.
                name = new String(packet, 3, packet.length - 5, "UTF-16BE");
                out.write(new byte[]{(byte) 0xA0, 0, 3});
            } else {
                // Every other packet is read as one body header: its 3 bytes of id and length are
                // skipped and the rest kept.
                body.write(packet, 3, packet.length - 3);
                // A PUT that is not final (0x02) gets CONTINUE (0x90), and the final one gets
                // SUCCESS.
                out.write(new byte[]{(byte) (opcode == 0x02 ? 0x90 : 0xA0), 0, 3});
            }
            out.flush();
        }
        assertEquals("fw.bin", name);
        assertArrayEquals(file, body.toByteArray());
        // 85 fits a first part of 10234 bytes, the 10240-byte maximum less 3 packet and 3 header
        // bytes: 10234 * 100 / 12000 rounds down to 85.
        assertEquals(85, await("sent", 1).getAsJsonObject().get("progress").getAsInt());
        // The last progress call reports 100 once the whole file is sent.
        assertEquals(100, await("sent", 2).getAsJsonObject().get("progress").getAsInt());
    }
}
