/*
 * Turns push service broadcasts into app actions. A delivered notification is published to the web
 * layer as a push notice topic, and a tapped notification opens the alert list page in
 * WebActivity. Other actions are only logged. printBundle renders the intent extras for the debug
 * log and expands the JSON extra field key by key.
 */
package com.pelrerex.hrbrid.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelrerex.hrbrid.WebActivity;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.util.UrlUtil;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push service broadcasts by action; every failure inside onReceive is caught and logged so
 * a bad intent cannot crash the receiver.
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Extras are read before the action is checked. An intent without extras makes
			// printBundle throw, the catch below logs it, and no action is handled.
			Bundle bundle = intent.getExtras();
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId + "=====[MyReceiver] 接收到推送下来的通知的msgExtra====" + bundle.getString("cn.jpush.android.EXTRA"));

				// The notice carries null data, so only the topic tells the page that a
				// notification arrived.
				JsResponsePacket packet = JsResponsePacket.getJsPacket(TopicManager.getNoticeTopic("/push/notice"), null);
				TopicManager topicManager = TopicManager.getInstance();
        topicManager.publish(packet);

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知" + "msgExtra:" + bundle.getString("cn.jpush.android.EXTRA"));
				// 打开自定义的Activity
				boolean isExist = new File(BinatoneConfig.UN_ZIP_NAME + "/H5").exists();
				String url = "file://" + (isExist ? BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?" : "/android_asset/H5/code/dist/index.html?") + UrlUtil.getUrlCommParam(context)
						+ "&route=alertlist" + "&routeParam-jumpPush=1" + "#/alertlist";
				Intent i = new Intent(context, WebActivity.class);
				i.putExtra(WebActivity.EXTRA_URL, url);
				// Needed because a receiver's context is not an Activity, and starting an activity
				// from such a context requires a new task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			Log.e(TAG, "[MyReceiver] onReceive failed", e);
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Known keys are read with their typed getters (int, boolean). Every other key goes
		// through the untyped get.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty or missing extra string adds no lines for that key.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// Each JSON field becomes its own line. For example, the extra {"a":1}
						// yields key:cn.jpush.android.EXTRA, value: [a - 1].
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// With malformed JSON the extra adds nothing, and the rest of the bundle is
					// still printed.
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
}
