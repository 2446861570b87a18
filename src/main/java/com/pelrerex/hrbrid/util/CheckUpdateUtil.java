package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.common.interfs.CheckUpdateCallback;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App 与 H5 版本检查
 * <p>
 * POSTs WebUrlConfig.URL_CHECK_UPDATE as a form with channelId (the app version goes in the S-appVer
 * header). The answer is read as {"status":0,"data":{...}}, data holding VersionInfo's field names:
 * newVerCode, newVerName, updateInfo, fileUrl, fileLen, updateType, newModuleVer, newModuleUrl (any other
 * VersionInfo field is read the same way when present).
 */
public class CheckUpdateUtil {

    private static final String TAG = "CheckUpdateUtil";

    /**
     * Runs the check on a worker thread, fills GlobalInfo.appVerInfo (curVerCode = AppUtil.getVerCode)
     * and answers cb on the main thread with 0 and the VersionInfo, or -1 and null on any failure.
     */
    public static void checkUpdate(final CheckUpdateCallback cb, Context ctx) {
        // The application context, so the worker thread keeps no activity alive.
        final Context context = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless an answer with status 0 and a data object is parsed.
                int flag = -1;
                VersionInfo info = null;
                try {
                    // Set first, so requests made during this check already carry the current
                    // version in their header.
                    GlobalInfo.appVerInfo.curVerCode = AppUtil.getVerCode(context);
                    Map<String, Object> map = new HashMap<>();
                    map.put("channelId", BinatoneConfig.CHANNELID);
                    // A null result leaves flag at -1.
                    String result = NetUtils.post(WebUrlConfig.URL_CHECK_UPDATE, map, false);
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        JSONObject data = obj.optJSONObject("data");
                        if (obj.optInt("status") == 0 && data != null) {
                            info = JsonParser.GSON.fromJson(data.toString(), VersionInfo.class);
                            // The current version comes from the installed app, not from the
                            // server.
                            info.curVerCode = AppUtil.getVerCode(context);
                            info.curVerName = AppUtil.getVerName(context);
                            // Replaced only on success, so a failed check keeps the earlier info.
                            GlobalInfo.appVerInfo = info;
                            flag = 0;
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON or a network error lands here and is answered with -1 and null.
                    LogUtil.log(TAG + " checkUpdate fail:" + e.getMessage());
                    info = null;
                }
                LogUtil.log(TAG + " checkUpdate flag:" + flag + ",info:" + info);
                final int resultFlag = flag;
                final VersionInfo resultInfo = info;
                // The callback always runs on the main thread, on failure too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.checkUpCallback(resultFlag, resultInfo);
                    }
                });
            }
        }).start();
    }
}
