/*
 * Keeps one TCP connection to a server and moves raw bytes over it using two worker threads. The
 * writer drains a bounded send queue. The reader hands each received chunk to every registered
 * IDeviceCallback. connect opens the socket with retries, first tearing down any connection to a
 * different host, then starts both threads. disConnect clears the run flags, interrupts the
 * threads, closes the socket and can notify listeners. The writer also acts as a watchdog: it
 * drops the connection when nothing has been received for three heartbeat periods.
 */
package com.pelrerex.sdk.manager.socket;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
	private static final String TAG = SocketHelper.class.getSimpleName();
	/**
	 * Six attempts per connect call, each bounded by the connect timeout.
	 */
	private static final byte CONNECT_RETRY_COUNT = 3 * 2;
	private static final short CONN_TIMEOUT = 6 * 1000;
	/**
	 * 20000 ms is how long the writer waits on its queue before checking idleness; 3 × 20000 =
	 * 60000 ms without received data triggers a disconnect.
	 */
	public static final short HEARTBEAT_WAIT_TIME = 20 * 1000;

	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private List<IDeviceCallback> mListeners;
	private String serverIP;
	private int serverPort;
	private boolean isReading;
	private boolean isWriting;

	private BlockingQueue<ByteBuffer> mSendMsgQueue;
	private BlockingQueue<ByteBuffer> mRecivedMsgQueue;

	private Thread mReadThread;
	private Thread mWriteThread;

	private CONNECTION_STATE mConnectionState;
	/**
	 * Set when a connection opens and on every received chunk; read by the writer thread for its
	 * idle check.
	 */
	private long lastHeartJumpTime;

	private DeviceManager master;

	public SocketHelper() {
		mListeners = new ArrayList<IDeviceCallback>();

		// Both queues hold at most 20 buffers; sendByteBuffer2Server uses offer, so a buffer sent
		// while 20 are pending is dropped instead of blocking the caller.
		mSendMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
		mRecivedMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
	}

	public void setMaster(DeviceManager master) {
		this.master = master;
	}

	public DeviceManager getMaster() {
		return master;
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Returns false for null or an already registered callback, so each listener is notified at
	 * most once per event.
	 */
	public boolean registCallback(IDeviceCallback callback) {
		boolean res = false;
		if (callback != null && !mListeners.contains(callback)) {
			res = mListeners.add(callback);
		}
		return res;
	}

	public boolean unregistCallback(IDeviceCallback callback) {
		return mListeners.remove(callback);
	}

	public void sendByteBuffer2Server(ByteBuffer data) {
		mSendMsgQueue.offer(data);
	}

	public void connect(DeviceManager master) {
		// Reconnects to the last stored address only if it passes checkIP; otherwise nothing
		// happens and no callback fires.
		if (StringUtil.checkIP(serverIP)) {
			connect(master, serverIP, serverPort, true);
		}
	}

	public void connect(DeviceManager master, String serverIP, int serverPort) {
		connect(master, serverIP, serverPort, true);
	}

	public void connect(DeviceManager master, String serverIP, int serverPort, boolean isCallback) {
		connect(master, serverIP, serverPort, isCallback, CONN_TIMEOUT);
	}

	/**
	 * Synchronized with disConnect so the two never interleave on mSocket, the streams or the
	 * threads.
	 */
	public synchronized void connect(DeviceManager master, String serverIP, int serverPort, boolean isCallback,
			int timeout) {
		try {
			// An invalid address is handled as a disconnect, reported only when isCallback is set.
			if (!StringUtil.checkIP(serverIP)) {
				disConnect(isCallback);
				return;
			}
			if (mSocket != null && mSocket.isConnected()) {
				// Same host and port already connected: CONNECTED is reported again without
				// reopening, even when isCallback is false.
				if (serverIP.equals(mSocket.getInetAddress().getHostAddress()) && serverPort == mSocket.getPort()) {
					onStateChange(CONNECTION_STATE.CONNECTED);
					return;
				}
			}

			// Connected to another host: the old reader and writer end before new ones start.
			if (mSocket != null) {
				disConnect(false);
				// The runnables read the shared stream fields, so an old thread still running
				// could use the new socket's streams; each is given up to timeout ms to end.
				for (Thread t : new Thread[] { mReadThread, mWriteThread }) {
					if (t != null) {
						t.join(timeout);
					}
				}
			}

			setMaster(master);
			this.serverIP = serverIP;
			this.serverPort = serverPort;
			boolean isConnSucc = false;
			SdkLog.log(TAG + " start connect ip:" + serverIP + ",port:" + serverPort + ",connS:" + mConnectionState);
			// Each attempt closes the previous socket and builds a new Socket, because a Socket
			// whose connect failed cannot be connected again.
			for (int i = 0; i < CONNECT_RETRY_COUNT; i++) {
				try {
					if (mSocket != null) {
						mSocket.close();
					}
					mSocket = new Socket();
					mSocket.connect(new InetSocketAddress(serverIP, serverPort), timeout);
					if (mSocket.isConnected()) {
						isConnSucc = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (isConnSucc) {
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();

				// Flags must be true before the threads start, or both loops exit at once; the
				// heartbeat time is reset so the watchdog counts from this connection.
				isReading = true;
				isWriting = true;
				mWriteThread = new Thread(mWriteRunnable);
				mWriteThread.start();

				mReadThread = new Thread(mReadRunnable);
				mReadThread.start();
				lastHeartJumpTime = System.currentTimeMillis();
				if (isCallback) {
					onStateChange(CONNECTION_STATE.CONNECTED);
				}
			} else {
				disConnect(isCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.log(TAG + " connect fail err:" + e.getMessage());
			if (isCallback) {
				disConnect(isCallback);
			}
		}
	}

	public boolean isSocketConnected() {
		return mSocket != null ? mSocket.isConnected() : false;
	}

	public CONNECTION_STATE getConnectState() {
		return mConnectionState;
	}

	/**
	 * Listeners run synchronously on whichever thread changed the state: a connect caller, the
	 * reader or the writer.
	 */
	private void onStateChange(CONNECTION_STATE newState) {
		mConnectionState = newState;
		for (IDeviceCallback dc : mListeners) {
			dc.onStateChanged(getMaster(), newState);
		}
	}

	public void disConnect() {
		disConnect(true);
	}

	public synchronized void disConnect(boolean isCallback) {
		// Flags are cleared first so the threads treat the interrupt or the IOException caused by
		// closing as intentional and do not call disConnect again.
		isReading = false;
		isWriting = false;

		mRecivedMsgQueue.clear();
		mSendMsgQueue.clear();

		// Interrupting wakes the writer from poll or sleep; a reader blocked in read is released
		// by closing the socket below.
		if (mReadThread != null && mReadThread.isAlive()) {
			mReadThread.interrupt();
		}
		if (mWriteThread != null && mWriteThread.isAlive()) {
			mWriteThread.interrupt();
		}

		try {
			if (mSocket != null && mSocket.isConnected()) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSocket = null;
		
		SdkLog.log(TAG + " disConnect needCallback:" + isCallback );
		if (isCallback) {
			onStateChange(CONNECTION_STATE.DISCONNECT);
		}
	}

	private void handleData(byte[] data) {
		for (IDeviceCallback dc : mListeners) {
			dc.handleData(data);
		}
	}

	/**
	 * A missing output stream counts as a broken connection and is reported to listeners through
	 * disConnect().
	 */
	public void writeBytes(byte[] data) throws IOException {
		if (mOutputStream != null) {
			mOutputStream.write(data);
		} else {
			SdkLog.log(TAG + " writeBytes mOutputStream null-------");
			disConnect();
		}
	}

	private Runnable mWriteRunnable = new Runnable() {
		@Override
		public void run() {
			while (isWriting && isSocketConnected()) {
				try {
					ByteBuffer bytes = mSendMsgQueue.poll(HEARTBEAT_WAIT_TIME, TimeUnit.MILLISECONDS);
					if (bytes != null) {
						// Sends bytes 0 to limit of the backing array, ignoring position, so
						// buffers must be array-backed and start at index 0.
						byte[] sendData = new byte[bytes.limit()];
						System.arraycopy(bytes.array(), 0, sendData, 0, bytes.limit());
						writeBytes(sendData);
					} else {
						if (isSocketConnected()) {
							// Only checked after a 20 s poll returns nothing; with the last data
							// received 61 s ago, 61000 > 60000 disconnects.
							if (System.currentTimeMillis() - lastHeartJumpTime > 3 * HEARTBEAT_WAIT_TIME) {
								disConnect();
							}
							Thread.sleep(1000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// a write that fails breaks the connection (unless disConnect closed it)
					if (e instanceof IOException && isWriting) {
						disConnect();
					}
				}
			}
		}
	};

	private Runnable mReadRunnable = new Runnable() {
		@Override
		public void run() {
			int len = 0;
			// Reads up to 1024 bytes per call; each chunk is copied to an exact-length array
			// because temp is reused on the next read.
			byte[] temp = new byte[1024];
			while (isReading) {
				if (mInputStream != null) {
					try {
						len = mInputStream.read(temp);
						// End of stream means the server closed the connection; listeners are
						// notified and the thread ends.
						if (len == -1) {
							disConnect();
							return;
						}
						byte[] rev = new byte[len];
						System.arraycopy(temp, 0, rev, 0, len);
						// Any received bytes count as liveness for the writer's watchdog, not only
						// heartbeat frames.
						lastHeartJumpTime = System.currentTimeMillis();
						handleData(rev);
					} catch (IOException e) {
						e.printStackTrace();
						SdkLog.log(TAG + " mReadRunnable err:" + e.getMessage());
						// the connection is broken (unless disConnect closed it): read no more
						if (isReading) {
							disConnect();
						}
					}
				} else {
					SdkLog.log(TAG + " mReadRunnable inputStream null");
					disConnect();
				}
			}
		}
	};

	public byte getConnectRetryCount() {
		return CONNECT_RETRY_COUNT;
	}
}
