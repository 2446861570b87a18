/*
 * Gathers static Android helpers: a main-thread check, app version lookup, byte-to-hex formatting,
 * status bar and notch height, a hashed device ID, external storage state and running-service
 * lookup. The notch helpers form one path. getBrowsHeight asks hasNotchScreen, which ORs a
 * system-property read, three vendor probes and the platform display cutout. It then takes a
 * height from the first vendor branch that matches, and otherwise falls back to
 * getStatusBarHeight. The reflective probes catch their failures and return their defaults (false,
 * 0 or {0, 0}). Three probes obtain a class loader or package manager from
 * BinatoneApplication.getInstance(), so they need the application instance to be in place.
 */
package com.pelrerex.hrbrid.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pelrerex.hrbrid.BinatoneApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppUtil {

    /**
     * True only when called on the thread that owns the main Looper.
     */
    public static boolean isOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return false;
        } else {
            return true;
        }
    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            // Any exception, including an unknown package, leaves the empty string as the result.
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return verName;
    }

    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            // Only NameNotFoundException is caught; in that case -1 is returned.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Formats each byte as two lowercase hex digits, with negative bytes printed as unsigned
     * values; for example {0x0A, (byte) 0xFF} becomes {"0a", "ff"}.
     */
    public static String[] byteArrTo16Radix(byte[] bytes) {
        // A null array yields an empty array, not null.
        int length = bytes == null ? 0 : bytes.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = String.format("%02x", bytes[i]);
        }
        return result;
    }

    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;


    /**
     * 获得状态栏高度,用来设置（上边距）
     * 有凹口屏幕时返回凹口高度（主要是刘海屏幕），否则返回状态栏高度
     */
    public static int getBrowsHeight(Context context) {
        //有凹口屏幕，且小米没有设置 ro.miui.notch 为 1
        if (hasNotchScreen(context) && getInt("ro.miui.notch", context) != 1) {
            // Only the first matching vendor branch runs, in the same order as the probes in
            // hasNotchScreen. A branch that produces no height drops through to the status bar
            // height at the end.
            if (hasNotchAtHuawei()) {
                int[] notchSize = getNotchSize(context);
                // Index 1 of the reflected size is taken as the height; the {0, 0} fallback from a
                // failed lookup fails this test.
                if (notchSize[1] > 0) {
                    return notchSize[1];
                }
            } else if (hasNotchAtOPPO()) {
                // Returned as is, with no density conversion.
                return 80;
            } else if (hasNotchAtVivo()) {
                // 27 dp converted to pixels: at density 2.75 this is 74.25, which the int cast
                // truncates to 74.
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context
                        .getResources().getDisplayMetrics());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = getDisplayCutout(context);
                    if (cutout != null) {
                        // The top safe inset is the distance from the top edge that clears the
                        // cutout.
                        return cutout.getSafeInsetTop();
                    }
                }
            }
        }
        // Reached when no notch is found, when ro.miui.notch is 1, or when the chosen branch
        // produced no height.
        return getStatusBarHeight(context);
    }

    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it was not
        // found, and 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 查询是凹口屏
     */
    public static boolean hasNotchScreen(Context context) {
        // Short-circuit OR: the probes run left to right and stop at the first true. Because a
        // failed probe gives 0 or false, the result is true only when some probe positively
        // reports a notch.
        return getInt("ro.miui.notch", context) == 1 || hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo()
                || getDisplayCutout(context) != null;
    }

    /**
     * Returns the display cutout on API 28 and above, read from an activity's window; another
     * context, or a window not yet attached, has no insets and this method returns null.
     */
    public static DisplayCutout getDisplayCutout(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View view = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : new View(context);
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout();
            }
        }
        return null;
    }

    // 小米
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * 反射获取小米凹口的参数
     */
    public static int getInt(String key, Context context) {
        // Only devices passing isXiaomi read the property; all others get 0 without any
        // reflection.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class aClass = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = new String(key);
                valueArgs[1] = new Integer(0);

                // Calls SystemProperties.getInt(key, 0) reflectively, so an unset property also
                // yields 0. Any reflection error is printed and 0 is returned.
                Method getInt = aClass.getMethod("getInt", typeArgs);
                return (Integer) getInt.invoke(aClass, valueArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * 查询凹口屏幕 华为
     */
    public static boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            // Any Throwable, such as the class being absent, leaves the result false.
            ClassLoader cl = BinatoneApplication.getInstance().getApplicationContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 查询凹口屏幕 vivo
     */
    public static boolean hasNotchAtVivo() {
        boolean ret = false;
        try {
            ClassLoader cl = BinatoneApplication.getInstance().getApplicationContext().getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Asks the feature class whether the VIVO_NOTCH flag is supported; any failure leaves
            // false.
            ret = (boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 查询凹口屏幕 OPPO
     */
    public static boolean hasNotchAtOPPO() {
        Context applicationContext = BinatoneApplication.getInstance();
        // A plain PackageManager system-feature query, made without reflection.
        return applicationContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 是否为小米
     */
    public static boolean isXiaomi() {
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            return true;
        }
        return false;
    }

    /**
     * 华为刘海屏全屏显示
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        // A null window is a no-op.
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        /**
         * 刘海屏全屏显示FLAG
         */
        try {
            // Wraps the window's current LayoutParams in the vendor class by reflection and adds
            // FLAG_NOTCH_SUPPORT; any exception is ignored.
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (Exception e) {
        }
    }

    /**
     * 获取UUID
     */
    public static String getUUID(Context context) {
        // ANDROID_ID and Build.SERIAL are concatenated and then hashed with StringUtil.md5, so the
        // same pair always gives the same ID. A null ANDROID_ID is concatenated as the text
        // "null".
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uuid = androidID + Build.SERIAL;
        uuid = StringUtil.md5(uuid);
        return uuid;
    }

    /**
     * 判断有SD卡
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // Null or empty names return false before any system call is made.
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }

        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 500 running services; any beyond that are not checked.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(500);
        int size = runningService == null ? 0 : runningService.size();
        for (int i = 0; i < size; i++) {
            // Compares the fully qualified class name exactly, so a simple name such as
            // "MyService" never matches.
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
