package com.pelrerex.sdk.manager.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.pelrerex.sdk.Heard;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** The TCP channel as a caller uses it (the README's subclass), against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocketManagerTest.ShadowSleepingClock.class)
public class SocketManagerTest {

	/** SystemClock.sleep also takes real time, as on a phone: the channel's 3 s wait for a reply polls every 10 ms. */
	@Implements(SystemClock.class)
	public static class ShadowSleepingClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	/** The README's example: a caller's channel to its server. */
	public static class ServerChannel extends SocketManager {
		@Override
		public void connectDevice(String ip, DeviceType deviceType, int port) {
			connectDevice(ip, port);
		}

		@Override
		public void getDeviceVersion(int timeout) {
		}

		@Override
		public void getDeviceInfo(int timeout) {
		}

		@Override
		public CallbackData deviceOper(byte type, byte noticeType, byte[] data, int timeout) {
			return sendMsg2Server(data, type, noticeType, (short) 0, (short) 0, (byte) 3);
		}

		@Override
		public void deviceOper(byte type, byte noticeType, byte[] data, int timeout, IResultCallback callback) {
			callback.onResultCallback(deviceOper(type, noticeType, data, timeout));
		}

		/** A server post other than a heartbeat: to the registered callbacks, its type as msgType. */
		@Override
		protected void parsePost(SocketFrame f) {
			CallbackData<byte[]> cd = new CallbackData<byte[]>();
			cd.setStatus((short) 0);
			cd.setMsgType(f.getMsgType());
			cd.setResult(f.getMsgContent());
			dataCallback(cd);
		}
	}

	private final Heard listener = new Heard();
	private final LinkedBlockingQueue<CONNECTION_STATE> states = listener.states;
	private final LinkedBlockingQueue<CallbackData> results = listener.results;
	/** frames the server got: type, serial, notice type, content */
	private final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
	private ServerSocket server;
	private volatile Socket peer;
	private volatile boolean corruptNext;
	private ServerChannel channel;

	/** A frame in SocketFrame's layout, written as the server writes it. */
	static byte[] frame(int type, int serial, int notice, byte[] content) {
		ByteBuffer b = ByteBuffer.allocate(12 + content.length + 8);
		b.put((byte) type).putShort((short) serial).putShort((short) notice).putShort((short) 0).put((byte) 0).put((byte) 1)
				.putShort((short) content.length).put((byte) 0).put(content);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 0, b.position());
		return b.putInt((int) crc.getValue()).put("$_@-".getBytes()).array();
	}

	/** The server: takes frames with a good CRC; answers a request with status 0 and the request's content, a post with an ack of status 0. */
	private void serve() throws Exception {
		peer = server.accept();
		InputStream in = peer.getInputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			frame.write(c);
			byte[] f = frame.toByteArray();
			if (f.length < 4 || !new String(f, f.length - 4, 4).equals("$_@-")) {
				continue;
			}
			frame.reset();
			CRC32 crc = new CRC32();
			crc.update(f, 0, f.length - 8);
			ByteBuffer b = ByteBuffer.wrap(f);
			if ((int) crc.getValue() != b.getInt(f.length - 8)) {
				continue; // a bad frame gets no answer
			}
			int type = b.get(), serial = b.getShort(), notice = b.getShort();
			byte[] content = Arrays.copyOfRange(f, 12 + f[11], f.length - 8);
			received.add(new Object[] { type, serial, notice, content });
			ByteBuffer reply = ByteBuffer.allocate(2 + content.length).putShort((short) 0);
			byte[] answer = type == 2 ? frame(3, serial, notice, reply.put(content).array()) : frame(0, serial, notice, new byte[2]);
			if (type != 0 && corruptNext) {
				byte[] bad = answer.clone();
				bad[12]++;
				peer.getOutputStream().write(bad);
			}
			if (type != 0) {
				peer.getOutputStream().write(answer);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				serve();
			} catch (Exception e) {
				// the test closed the server
			}
		}).start();
		channel = new ServerChannel();
		channel.registCallBack(listener);
		channel.connectDevice("127.0.0.1", server.getLocalPort());
		assertEquals(CONNECTION_STATE.CONNECTING, states.poll(5, TimeUnit.SECONDS));
		// connected once the server has taken the login (notice 517)
		assertEquals(CONNECTION_STATE.CONNECTED, states.poll(5, TimeUnit.SECONDS));
		assertEquals(517, received.poll(1, TimeUnit.SECONDS)[2]);
	}

	@After
	public void tearDown() throws Exception {
		channel.release();
		server.close();
	}

	@Test
	public void requestPostHeartbeatAndServerPost() throws Exception {
		channel.requestServerAync("hi".getBytes(), (short) 1028);
		CallbackData reply = results.poll(5, TimeUnit.SECONDS);
		assertEquals(1028, reply.getCallbackType());
		assertArrayEquals(new byte[] { 0, 0, 'h', 'i' }, (byte[]) reply.getResult());
		assertEquals(1028, received.poll(1, TimeUnit.SECONDS)[2]);

		assertEquals(0, channel.postServer(new byte[] { 0, 66, 5 }, (short) 66).getStatus());
		Object[] post = received.poll(1, TimeUnit.SECONDS);
		assertEquals(1, post[0]);
		assertArrayEquals(new byte[] { 0, 66, 5 }, (byte[]) post[3]);

		// the server's heartbeat (a post of msg type 0) is answered with an ack of its serial number
		peer.getOutputStream().write(frame(1, 77, 0x100, new byte[2]));
		Object[] ack = received.poll(5, TimeUnit.SECONDS);
		assertEquals(0, ack[0]);
		assertEquals(77, ack[1]);
		// any other server post reaches the caller through parsePost, also when sent in two writes split in its terminator
		byte[] f = frame(1, 78, 0x100, new byte[] { 0, 9, 1 });
		peer.getOutputStream().write(f, 0, f.length - 2);
		Thread.sleep(300);
		peer.getOutputStream().write(f, f.length - 2, 2);
		assertEquals(9, results.poll(5, TimeUnit.SECONDS).getMsgType());
	}

	@Test
	public void aBadFrameOrAResetConnectionDoesNotStallTheChannel() throws Exception {
		corruptNext = true;
		CallbackData reply = channel.requestServer("ok".getBytes(), (short) 1028);
		assertEquals(0, reply.getStatus());
		assertArrayEquals(new byte[] { 0, 0, 'o', 'k' }, (byte[]) reply.getResult());

		peer.setSoLinger(true, 0);
		peer.close();
		assertEquals(CONNECTION_STATE.DISCONNECT, states.poll(5, TimeUnit.SECONDS));
		assertFalse(channel.isConnected());
	}

	@Test
	public void connectingToAnotherServerLeavesTheNewConnectionUp() throws Exception {
		ServerSocket first = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ServerSocket second = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
		SocketHelper helper = new SocketHelper();
		helper.registCallback(new IDeviceCallback() {
			@Override
			public void onStateChanged(IDeviceManager deviceMaster, CONNECTION_STATE newStatus) {
				heard.add(newStatus);
			}

			@Override
			public void handleData(byte[] data) {
				heard.add(new String(data));
			}

			@Override
			public IDeviceManager getMaster() {
				return null;
			}
		});
		try {
			helper.connect(null, "127.0.0.1", first.getLocalPort());
			helper.connect(null, "127.0.0.1", second.getLocalPort());
			assertEquals(CONNECTION_STATE.CONNECTED, heard.poll(1, TimeUnit.SECONDS));
			assertEquals(CONNECTION_STATE.CONNECTED, heard.poll(1, TimeUnit.SECONDS));
			second.accept().getOutputStream().write("hi".getBytes());
			assertEquals("hi", heard.poll(5, TimeUnit.SECONDS));
			assertTrue(helper.isSocketConnected());
		} finally {
			helper.disConnect(false);
			first.close();
			second.close();
		}
	}
}
