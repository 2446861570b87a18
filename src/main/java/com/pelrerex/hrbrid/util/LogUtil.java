/*
 * Gates debug output on the static logEnable flag: log, e and eThrowable write to logcat, while
 * saveLog and logTemp append timestamped lines to files under LOG_DIR. saveJsLog reads its own
 * switch from shared preferences and writes h5Log.txt under the app's external files directory
 * instead. Both file writers are synchronized on the class and share DATE_FORMAT, so each line is
 * appended whole before another writer starts.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelrerex.hrbrid.BinatoneApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    public static boolean logEnable = false;
    /**
     * Resolved once when the class loads; saveLog writes here, saveJsLog does not.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/BabyNite/log";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed at class load, so logTemp keeps using the start day's file name even after midnight.
     */
    private static final String TIME = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

    public static void setLogEnable(boolean isEnable) {
        logEnable = isEnable;
    }

    /**
     * o must be non-null when logging is on, since toString is called on it.
     */
    public static void log(Object o) {
        if (!logEnable) {
            return;
        }

        Log.e("BabyNite", o.toString());
    }

    public static synchronized void saveJsLog(Context context, String logLevel, String logTag, String message) {

        // A stored preference overrides logEnable, whose text serves only as the default. Only the
        // exact string "false" skips writing, so a stored "true" writes even with logEnable off.
        String logFlag = context.getSharedPreferences("h5_data", Context.MODE_PRIVATE).getString("key_log_config", logEnable + "");
        log("saveJsLog logFlag:" + logFlag);
        if (logFlag.equals("false")) {
            return;
        }
        String logTagStr = "log";
        try {

            String path = BinatoneApplication.getInstance().getExternalFilesDir(null) + "/BabyNite/log";
            // An empty or null level becomes "L"; a level other than I, W, E or L keeps the
            // initial "log" tag.
            if (TextUtils.isEmpty(logLevel)) {
                logLevel = "L";
            }
            if (logLevel.equals("I")) {
                logTagStr = "info";
            } else if (logLevel.equals("W")) {
                logTagStr = "warn ";
            } else if (logLevel.equals("E")) {
                logTagStr = "error";
            } else if (logLevel.equals("L")) {
                logTagStr = "log";
            }

            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return;
                }
            }

            File file = new File(dir, "h5Log.txt");
            long fileSize = file.length();
            // A file above 50 MiB (52,428,800 bytes), or larger than the free card space, is
            // deleted and the current message is dropped; the next call starts a new file.
            if (fileSize > FileUtil.getSDCardFreeSize() || fileSize > 50 * 1024 * 1024) {
                file.delete();
                return;
            }
            // If write throws, the stream is still closed; the IOException is only printed.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                // Level E, for example, gives timestamp|error|message followed by CRLF.
                String content = DATE_FORMAT.format(new Date()) + "|" + logTagStr + "|" + message;
                fos.write(content.getBytes());
                fos.write("\r\n".getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean logTemp(String content) {
        if (!logEnable) {
            return false;
        }

        // The file is Temp_ plus the TIME stamp plus .log inside LOG_DIR.
        return saveLog("Temp_" + TIME + ".log", content);
    }

    /**
     * Appends one timestamped line ending in CRLF; returns false when disabled, the directory
     * cannot be created, or an IO error occurs. Synchronized like saveJsLog, as both use
     * DATE_FORMAT.
     */
    public static synchronized boolean saveLog(String fileName, String content) {
        if (!logEnable) {
            return false;
        }

        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return false;
                }
            }
            File file = new File(dir, fileName);

            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                content = DATE_FORMAT.format(new Date()) + "|" + content;
                fos.write(content.getBytes());
                fos.write("\r\n".getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void e(String tag, String msg) {
        if (!logEnable) {
            return;
        }

        Log.e(tag, msg);
    }

    public static void eThrowable(String tag, String msg) {
        if (!logEnable) {
            return;
        }
        // The new Throwable makes logcat print the current call stack under msg.
        Log.e(tag, msg, new Throwable());
    }

    public static String getCaller() {
        StringBuilder sb = new StringBuilder();
        // The first frame is getCaller itself; each frame becomes Class.method:line on its own
        // line.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        if (stackTraceElements != null) {
            for (int i = 0; i < stackTraceElements.length; i++) {
                sb.append(stackTraceElements[i].getClassName() + ".");
                sb.append(stackTraceElements[i].getMethodName() + ":");
                sb.append(stackTraceElements[i].getLineNumber() + "\n");
            }
        }
        return sb.toString();
    }

    public static void showExceptionToast(Context context) {
    }

}
