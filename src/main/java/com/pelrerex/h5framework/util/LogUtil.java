package com.pelrerex.h5framework.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志打印
 */
public class LogUtil {
    /**
     * The tag is not final because setLogEnable(boolean, String) can replace it. LOG_DIR is built
     * once from the initial value, so a new tag does not change the log folder.
     */
    private  static String TAG = "h5framework";
    public static boolean logEnable = false;

    /**
     * The directory is fixed when the class loads. External storage must be reachable then and
     * when saveLog runs.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/" + TAG + "/log";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The date is fixed when the class loads. It is not refreshed afterwards and nothing reads
     * it.
     */
    private static final String TIME = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

    /**
     * 是否打印日志（默认不打印）
     * 
     */
    public static void setLogEnable(boolean logEnable) {
        LogUtil.logEnable = logEnable;
    }

    /**
     * 是否打印日志（默认不打印）
     * @param logEnable
     * @param TAG
     */
    public static void setLogEnable(boolean logEnable, String TAG){
        LogUtil.logEnable = logEnable;
        LogUtil.TAG = TAG;
    }

    /**
     * A null msg throws NullPointerException at toString, but only while logging is enabled. All
     * messages go out at error level.
     */
    public static void log(Object msg) {
        if (!logEnable)
            return;
        Log.e(TAG, msg.toString());
    }

    /**
     * 保存文件
     * @param fileName 文件名
     * @param txt 文件内容
     * @return true:成功 false:失败
     */
    public static boolean saveLog(String fileName,String txt){
        // While logging is disabled nothing is written, and the method returns false as it does on
        // an error.
        if (!logEnable)
            return false;
        try {
            File file = new File(LOG_DIR);

            if(!file.exists()){
                if(!file.mkdirs()){
                    return false;
                }
            }
            file = new File(file,fileName);
            // Opens the file in append mode, so each call adds one line of the form "yyyy-MM-dd
            // HH:mm:ss|txt" followed by CRLF. The stream is closed even if write throws.
            FileOutputStream fos = new FileOutputStream(file,true);
            try {
                fos.write((DATE_FORMAT.format(new Date()) + "|" + txt).getBytes());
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

    /**
     * The body only checks the flag, so this method never logs anything.
     */
    public static void eThrowable(String TAG, String msg) {
        if (!logEnable)
            return;
    }

   

    /**
     * 错误详细信息
     */
    public static String getCaller() {
        StringBuilder sb = new StringBuilder();
        Throwable throwable = new Throwable();
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                sb.append(elements[i].getClassName() + ".");
                sb.append(elements[i].getMethodName() + ":");
                sb.append(elements[i].getLineNumber() + "\n");
            }
        }
        return sb.toString();

    }

    

}
