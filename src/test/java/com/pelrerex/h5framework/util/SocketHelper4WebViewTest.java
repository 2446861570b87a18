/*
 * Each test calls a bridge method with a base64 JSON argument that names a page function, then
 * waits with JsPage for the app to call that function and checks the decoded value. Robolectric
 * shadows stand in for the connectivity and Wi-Fi services. Socket tests use real peers on
 * loopback, run on a thread or in the test itself. setUp opens a fresh page before each test, so
 * bridge singletons and their callbacks do not carry over from one test to the next.
 */
package com.pelrerex.h5framework.util;

import static com.pelrerex.h5framework.util.JsPage.arg;
import static com.pelrerex.h5framework.util.JsPage.await;
import static com.pelrerex.h5framework.util.JsPage.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrerex.hrbrid.PageHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The page's network, Wi-Fi and socket calls through the CommonBleSocket4Js bridge; peers listen on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class SocketHelper4WebViewTest {
    /**
     * Reset in setUp for each test; connectivity and wifi are the application's system services,
     * whose shadows the tests set directly.
     */
    private JsPage p;
    private ConnectivityManager connectivity;
    private WifiManager wifi;

    @Before
    public void setUp() {
        p = JsPage.open();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Builds an available NetworkInfo of the given type with subtype 0, with its detailed state
     * and state both CONNECTED or both DISCONNECTED.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The phone joins the Wi-Fi network ssid. */
    private void joinWifi(String ssid) {
        // The same info is set both as the active network and as the TYPE_WIFI entry, so a lookup
        // by either path sees Wi-Fi up.
        NetworkInfo up = network(ConnectivityManager.TYPE_WIFI, true);
        shadowOf(connectivity).setActiveNetworkInfo(up);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports SSIDs in quotes; the asserts on getWiFiConnectionInfo expect the plain
        // name back.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        // 5180 MHz is a 5 GHz channel, which is why wifiScanInfoAndConnect expects is5G to be
        // true.
        shadowOf(info).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void networkStateAndItsChanges() {
        joinWifi("Home");
        // With Wi-Fi active the state is 2; after the switch below, the registered callback is
        // expected to get 1 for mobile.
        assertEquals(2, json(p.js.getNetworkState()).getAsInt());
        p.js.onNetworkStateChange(arg("callback", "network"));
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        // Changing the shadow alone sends nothing, so this broadcast plays the system's part in
        // announcing the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, await("network").getAsInt());
    }

    @Test
    public void wifiScanInfoAndConnect() {
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // The asserts expect the empty-SSID result to be dropped, leaving 2, and Home at -45 dBm
        // to come ahead of Cafe at -80.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:02:00", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("", "02:00:00:00:03:00", "[WPA2-PSK-CCMP][ESS]", -30, 2437),
                ShadowScanResult.newInstance("Home", "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -45, 5180))));
        p.js.startWiFiScan(arg("callback", "scanned"));
        JsonArray found = await("scanned").getAsJsonArray();
        assertEquals(2, found.size());
        assertEquals("Home", found.get(0).getAsJsonObject().get("ssid").getAsString());
        // Home's capabilities include WPA2-PSK, so it is reported as encrypted.
        assertTrue(found.get(0).getAsJsonObject().get("isEncrypted").getAsBoolean());
        assertEquals("Cafe", found.get(1).getAsJsonObject().get("ssid").getAsString());

        joinWifi("Cafe");
        DhcpInfo dhcp = new DhcpInfo();
        // The int holds the address bytes low byte first: C0 A8 01 01 gives 192.168.1.1.
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        JsonObject info = json(p.js.getWiFiConnectionInfo()).getAsJsonObject();
        assertEquals("Cafe", info.get("ssid").getAsString());
        assertEquals("192.168.1.1", info.get("gatewayIp").getAsString());
        assertTrue(info.get("is5G").getAsBoolean());

        // The saved configuration is expected to carry the SSID and the password in quotes, as
        // WifiConfiguration needs.
        p.js.connectWiFi(arg("ssid", "Home", "originalSsid", "\"Cafe\"", "password", "secret", "safeType", 3, "timeout", 3000, "callback", "joined"));
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Home\"", config.SSID);
        assertEquals("\"secret\"", config.preSharedKey);
        // The phone is put on Home before the 3000 ms timeout is run out on the main looper, so
        // the callback is expected to get 0.
        joinWifi("Home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, await("joined").getAsInt());
    }

    @Test
    public void tcpMessageIsEchoedByThePeer() throws Exception {
        // Port 0 picks a free port; the backlog is 1 because only the bridge connects.
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The echo peer writes back each chunk it reads and ends when read returns -1 once the
        // bridge closes; any error simply ends the thread.
        new Thread(() -> {
            try (Socket s = peer.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[64];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception ignored) {
            }
        }).start();
        int port = peer.getLocalPort();
        // Listeners are registered before connecting so that the state changes and messages from
        // this connection reach them.
        p.js.onSocketStateChange(arg("callback", "state"));
        p.js.onMessage(arg("callback", "message"));
        p.js.connectSocket(arg("ip", "127.0.0.1", "port", port, "callback", "connected"));
        assertEquals(0, await("connected").getAsJsonObject().get("status").getAsInt());
        // For an open socket, getSocketState returns 0.
        assertEquals(0, json(p.js.getSocketState(arg("ip", "127.0.0.1", "port", port))).getAsInt());

        // Gson writes the byte array as the JSON array [1,2,-3], and the echo is expected back in
        // the same signed form.
        p.js.sendSocketMessage(arg("ip", "127.0.0.1", "port", port, "value", new byte[]{1, 2, -3}, "callback", "sent"));
        assertEquals(0, await("sent").getAsInt());
        JsonObject echoed = await("message").getAsJsonObject();
        assertEquals("[1,2,-3]", echoed.get("value").toString());
        assertEquals(port, echoed.get("port").getAsInt());
        // Connecting again to a socket that is already open still reports status 0.
        p.js.connectSocket(arg("ip", "127.0.0.1", "port", port, "callback", "again"));
        assertEquals(0, await("again").getAsJsonObject().get("status").getAsInt());

        p.js.closeSocket(arg("ip", "127.0.0.1", "port", port));
        // This takes the third value passed to state, which is expected to report status 1 once
        // the socket is closed.
        assertEquals(1, await("state", 3).getAsJsonObject().get("status").getAsInt());
        assertEquals(1, json(p.js.getSocketState(arg("ip", "127.0.0.1", "port", port))).getAsInt());
        // With the peer closed, a new connection to this port is refused.
        peer.close();

        // nothing listens there any more
        p.js.connectSocket(arg("ip", "127.0.0.1", "port", port, "callback", "refused"));
        assertEquals(1, await("refused").getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void multicastScanFindsTheNamedDevice() throws Exception {
        // the request goes to an interface-local group (it never leaves this machine); the device answers from 127.0.0.2
        InetAddress group = InetAddress.getByName("ff01::b17e");
        try (MulticastSocket device = new MulticastSocket(0); DatagramSocket answer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            device.joinGroup(group);
            // Without the 5 s timeout, receive would block forever if no request came.
            device.setSoTimeout(5000);
            p.js.sendMulticast(arg("ip", group.getHostAddress(), "port", device.getLocalPort(), "deviceName", "Z2-00A1", "deviceType", 11, "callback", "found"));
            DatagramPacket request = new DatagramPacket(new byte[256], 256);
            device.receive(request);
            // The request is JSON whose func is scan and whose param carries devname.
            JsonObject scan = JsonParser.parseString(new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("scan", scan.get("func").getAsString());
            String name = scan.getAsJsonObject("param").get("devname").getAsString();
            // a busy device's reply (no ret) first: it is no answer
            byte[] busy = "{\"msg\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            // Replies go to the port the request came from.
            answer.send(new DatagramPacket(busy, busy.length, InetAddress.getLoopbackAddress(), request.getPort()));
            byte[] reply = ("{\"ret\":0,\"msg\":\"ok\",\"info\":{\"devname\":\"" + name + "\",\"devid\":\"00A1\",\"ip\":\"127.0.0.2\",\"mac\":\"02:00:00:00:00:A1\",\"ver\":\"1.0\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            answer.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), request.getPort()));
        }
        JsonObject found = await("found").getAsJsonObject();
        assertEquals(0, found.get("status").getAsInt());
        // The reply echoes the request's devname, so this expects the name to have been sent
        // without its dash.
        assertEquals("Z200A1", found.getAsJsonObject("data").get("devname").getAsString());
        assertEquals("127.0.0.2", found.getAsJsonObject("data").get("ip").getAsString());
    }

    @Test
    public void provisionedDeviceIsFoundByItsFirstDatagram() throws Exception {
        // The timeout here is 3, not the 3000 used by connectWiFi.
        p.js.getUdpServerAddress(arg("ssid", "Home", "password", "secret", "timeout", 3, "callback", "device"));
        // the router (an address ending in .1) and then the provisioned device announce themselves on port 65531
        try (DatagramSocket router = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
             DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            byte[] hello = {1};
            // 65531 is the port the app is expected to listen on.
            InetSocketAddress app = new InetSocketAddress(InetAddress.getLoopbackAddress(), 65531);
            long end = System.currentTimeMillis() + 3000;
            // Both sockets resend every 50 ms until the callback fires or 3 s pass, so datagrams
            // sent before the bridge listens are not the only ones.
            while (JsPage.calls("device").isEmpty() && System.currentTimeMillis() < end) {
                router.send(new DatagramPacket(hello, 1, app));
                device.send(new DatagramPacket(hello, 1, app));
                Thread.sleep(50);
            }
        }
        JsonObject found = await("device").getAsJsonObject();
        assertEquals(0, found.get("status").getAsInt());
        assertEquals("127.0.0.2", found.getAsJsonObject("data").get("ip").getAsString());
    }
}
