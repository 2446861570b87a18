package com.mediatek.demo.smartconnection;

/**
 * Stand-in for MediaTek's SmartConnection JNI wrapper (JniLoader + libsmart_connection_jni.so), which
 * cannot be had. Plain Java with only the members SocketHelper4WebView calls. It transmits nothing: it
 * keeps the library's state (init -> start -> stop) and answers as the library does, 0 = OK, -1 = error
 * (no init, no protocol enabled, empty key or SSID, interval not positive).
 */
public class JniLoader {
    private static final int OK = 0;
    private static final int ERROR = -1;

    private boolean initialized;
    private boolean started;

    /** Nothing native to load. */
    public static boolean LoadLib() {
        return true;
    }

    public int GetProtoVersion() {
        return 5;
    }

    public int GetLibVersion() {
        return 0;
    }

    /** Needs a key and at least one of the protocol versions V1/V4/V5 switched on. */
    public int InitSmartConnection(String key, String target, int sendV1, int sendV4, int sendV5) {
        initialized = key != null && !key.isEmpty() && (sendV1 != 0 || sendV4 != 0 || sendV5 != 0);
        return initialized ? OK : ERROR;
    }

    public int SetSendInterval(float oldInterval, float newInterval) {
        return initialized && newInterval > 0 ? OK : ERROR;
    }

    /** The library starts sending in its own threads and returns at once. */
    public int StartSmartConnection(String ssid, String password, String custom) {
        if (!initialized || ssid == null || ssid.isEmpty()) {
            return ERROR;
        }
        started = true;
        return OK;
    }

    public int StopSmartConnection() {
        if (!started) {
            return ERROR;
        }
        started = false;
        return OK;
    }
}
