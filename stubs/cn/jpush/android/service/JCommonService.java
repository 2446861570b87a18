package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for JPush's Android client service (cn.jpush.android.service.JCommonService), which no
 * registry here serves: a plain Service that does nothing, so the app's XService can extend it.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
