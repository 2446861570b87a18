/*
 * When a start comes from the alarm, onStartCommand first delivers the due messages and then
 * always calls schedule, so the next alarm is chosen from the messages that remain in PushDao.
 * schedule rebuilds the same PendingIntent every time, which is why a later set replaces the
 * earlier alarm and cancel can find it. Delivered messages are deleted one by one by id, so each
 * one is shown once per run.
 */
package com.pelrerex.hrbrid;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelrerex.hrbrid.common.bean.LocalMessage;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.db.PushDao;
import com.pelrerex.hrbrid.util.LogUtil;

import java.util.List;

/**
 * 本地通知服务: TopicManager starts it after push/addLocal and stops it after push/removeAllLocal.
 * The alarm always mirrors PushDao: every start and the stop arm AlarmManager for the stored message at
 * its timestamp (epoch seconds), or cancel it when none is stored. When the alarm fires the service is
 * started again; it shows each due message as a notification (title, message) and deletes it.
 */
public class AppService extends Service {

    private static final String TAG = "AppService";
    private static final String ACTION_NOTIFY = "com.pelrerex.hrbrid.action.LOCAL_NOTIFY";
    private static final String CHANNEL_ID = "local_push";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any other action, skips delivery and goes straight to scheduling.
        if (intent != null && ACTION_NOTIFY.equals(intent.getAction())) {
            PushDao dao = PushDao.getInstance(getApplicationContext());
            for (LocalMessage msg : dao.getMessage()) {
                // Stored seconds are turned into milliseconds with 1000L, so the product is
                // computed as a long. For example, 90 s gives 90000 ms. A message timed at exactly
                // the current millisecond already counts as due.
                if (msg.getTimestamp() * 1000L <= System.currentTimeMillis()) {
                    showNotification(msg);
                    dao.delMessage(msg.getId());
                }
            }
        }
        schedule();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schedule();
    }

    private void schedule() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AppService.class).setAction(ACTION_NOTIFY);
        // Request code 0, this component and ACTION_NOTIFY make the intent the same on every call,
        // so this PendingIntent matches the alarm armed before.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        List<LocalMessage> messages = PushDao.getInstance(getApplicationContext()).getMessage();
        if (messages.isEmpty()) {
            am.cancel(pi);
        } else {
            // Only the first message in the DAO's list is armed. The others are reached on later
            // runs, after the armed one has fired and been deleted.
            LocalMessage msg = messages.get(0);
            LogUtil.log(TAG + " schedule " + msg.getTitle() + " at " + msg.getTimestamp());
            // From API 23 the exact alarm is allowed to fire during Doze; older versions use
            // setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, msg.getTimestamp() * 1000L, pi);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, msg.getTimestamp() * 1000L, pi);
            }
        }
    }

    private void showNotification(LocalMessage msg) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, BinatoneConfig.CHANNELNAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getMessage())
                .setAutoCancel(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(msg.getId(), builder.build());
    }
}
