/*
 * Posts and cancels Android notifications for the Cocos2d-x game through static methods. Call
 * init(Cocos2dxActivity) first: it alone stores the activity that setLocalTimer, cancelLocalTimer
 * and cancelAllLocalTimer use as their Context. setLocalTimer shows a notification at once and
 * keys it by the hash of its text, and cancelLocalTimer recomputes that hash from the same text to
 * remove it. Each of those three catches any exception, logs it under "CCPush" and returns -1, or
 * returns 0 on success.
 */
package org.cocos2dx.TerransForce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mrzjzxwlc.xdyx.R;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class CCPushHelper {
	protected static Context gContext = null;
	/**
	 * Only the one-argument init sets this; the other init overloads leave it as it was. While it
	 * is null, the notification methods throw inside their try and return -1.
	 */
	protected static Cocos2dxActivity mCocos2dxActivity = null;

	public static void init(Cocos2dxActivity activity) {
		mCocos2dxActivity = activity;
	};

	public static void init(Cocos2dxActivity activity, String appId, String channel) {

	};

	public static void init(Cocos2dxActivity activity, String appId, String channel, boolean isNotifyForeground) {

	};

	public static void init(Cocos2dxActivity activity, boolean isNotifyForeground) {

	};

	public static void setPushSwitchState(boolean b){

	};

	public static void setTags(String strTags) {

	};

	public static void delTags(String strTags) {

	};

	public static void setAccount(String strAccount) {

	};

	public static void delAccount() {

	};

	/**
	 * Posts the notification now, not later: timerKey is parsed as a long and only sets the time
	 * shown on it, so a non-numeric key throws NumberFormatException and the result is -1. The
	 * text data is used as both title and body.
	 */
	public static int setLocalTimer(String timerKey, String data) {
		int n = -1;
		try {

			NotificationManager nm = (NotificationManager) mCocos2dxActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			// 点击通知后跳转的页面
			Intent intent = new Intent(mCocos2dxActivity, mCocos2dxActivity.getClass());
			// Request code 0 with no flags, so every notification here shares one PendingIntent to
			// the game's activity given to init.
			PendingIntent pi = PendingIntent.getActivity(mCocos2dxActivity, 0, intent, 0);  //建立一个PendingIntent
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mCocos2dxActivity);
			//构建通知
			builder.setContentTitle(data)
					.setContentText(data)
					.setSmallIcon(R.drawable.ic_launcher)
					.setDefaults(Notification.DEFAULT_ALL) //默认声音、振动和灯光
					.setContentIntent(pi)      //关联上面的PendingIntent意图
					.setAutoCancel(true)
					.setWhen(Long.parseLong(timerKey));
			Notification notification = builder.build();
			// The same text gives the same id, so a second call with "Gift ready" replaces the
			// first notification instead of adding one.
			int id = data.hashCode();
			nm.notify(id, notification);
			n = 0;
		} catch (Exception err) {
			Log.d("CCPush", err.getMessage());
		}
		return n;
	};

	/**
	 * timerKey is ignored; only data matters, since its hashCode must equal the id setLocalTimer
	 * computed from the same text.
	 */
	public static int cancelLocalTimer(String timerKey, String data) {
		int n = -1;
		try {
			NotificationManager nm = (NotificationManager) mCocos2dxActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			int id = data.hashCode();
			nm.cancel(id);
			n = 0;
		} catch (Exception err) {
			Log.d("CCPush", err.getMessage());
		}
		return n;
	};

	/**
	 * Removes every notification this app has shown, not only the ones posted by setLocalTimer.
	 */
	public static int cancelAllLocalTimer() {
		int n = -1;
		try {
			NotificationManager nm = (NotificationManager) mCocos2dxActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			n = 0;
		} catch (Exception err) {
			Log.d("CCPush", err.getMessage());
		}
		return n;
	};

	public static int setSilentTime(int startHour, int startMinute, int endHour, int endMinute) {
		int n = -1;

		return n;
	};

	public static int delSilentTime() {
		int n = -1;

		return n;
	};

	public static void setDebugMode(boolean enable) {

	};

	public static String getSDKVersion() {
		String strVer = "";

		return strVer;
	};

	public static JSONObject getParams(Intent intent) {
		JSONObject json = null;

		return json;
	};

	public static int sendImMessage(String senderAccount, String receiverAccount, String content, String msgId) {
		int n = -1;

		return n;
	};

	public static void setDebugModeForAnalytics(boolean enable) {

	};

	public static void executeAnalytics(String event) {

	};

	public static void executeAnalytics(String event, HashMap<String, Object> hashMap) {

	};

	/**
	 * Pairs an event id with its parameter map. The constructor and setParams keep the caller's
	 * map itself, so later changes to that map show through getParams.
	 */
	static class AnalyticsBean {
		private String eventId;
		private HashMap<String, Object> params;

		public AnalyticsBean(String eventId, HashMap<String, Object> params) {
			this.eventId = eventId;
			this.params = params;
		}

		public String getEventId() {
			return eventId;
		}

		public void setEventId(String eventId) {
			this.eventId = eventId;
		}

		public HashMap<String, Object> getParams() {
			return params;
		}

		public void setParams(HashMap<String, Object> params) {
			this.params = params;
		}
	}
}
