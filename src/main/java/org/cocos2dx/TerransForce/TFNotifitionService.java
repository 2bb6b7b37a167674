/*
 * Shows a notification that opens the game's TerransForce activity. When the service is started
 * with an intent, onStart takes the text of the TFNotificationMessage in its extra and posts it at
 * once. PushThread instead polls the static mMessageList every millisecond and, through
 * checkPushStatue, posts each message whose mark time has passed. Both paths pass the text to
 * showNotification through the shared mmessage field.
 */
package org.cocos2dx.TerransForce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mrzjzxwlc.xdyx.R;

import java.util.ArrayList;
import java.util.List;

public class TFNotifitionService extends Service{
	/**
	 * Static, so every instance and PushThread share one queue; checkPushStatue removes entries
	 * from its front.
	 */
	static List<TFNotificationMessage> mMessageList=new ArrayList<TFNotificationMessage>();
    String mmessage="";
    Context context=this;
	public TFNotifitionService(){
		System.out.println("TFNotifitionService.TFNotifitionService()");
	}
	
	public TFNotifitionService(Context context){
		
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {

        System.out.println("onCreate()"+mMessageList.size());

		
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent!=null){
			// A non-null intent is expected to carry a TFNotificationMessage under this key; its
			// text is what showNotification displays.
			TFNotificationMessage nmObj=(TFNotificationMessage) intent.getSerializableExtra("org.cocos2dx.TerransForce.TerransForce.message");
			mmessage=nmObj.getMessage();
			showNotification();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	 public class PushThread implements Runnable{

			@Override
			public void run() {
				System.out.println("TFNotifitionService.PushThread.run()"+mMessageList.size());
				// The loop has no exit; an interrupt during sleep is only printed, and polling
				// continues.
				while(true){

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(checkPushStatue()){
						showNotification();
					}
				}
		
			}
			 
	 }
     // 只检查队列中的第一条消息是否到期
     public boolean checkPushStatue(){
			// mark is compared with System.currentTimeMillis, so it is an epoch time in
			// milliseconds. With a head marked 1000 and the clock at 1500, that entry is removed
			// and true is returned. An entry due earlier that sits behind the head waits until the
			// head is due.
			boolean isFind = false;
			long currentTime=System.currentTimeMillis();
			if(mMessageList.size()>0){
				if(mMessageList.get(0).getMark()<currentTime){
					isFind=true;
					mmessage=mMessageList.get(0).getMessage();
					mMessageList.remove(0);
				}
			}
			return isFind;
		}
	 public void showNotification() {
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.setClassName(this,"org.cocos2dx.TerransForce.TerransForce");
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			PendingIntent pintent = PendingIntent.getActivity(this, 0, it, 0);
			Notification.Builder builder=new Notification.Builder(this).setContentTitle("")
			.setContentText(mmessage)
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(true)
			.setOngoing(false)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(pintent);
			Notification notification;
			// Before JELLY_BEAN (API 16), getNotification is used in place of build().
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
				notification=builder.getNotification();
			}else{
				notification=builder.build();
			}
			NotificationManager notificationManager=(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			// The id is always R.string.app_name, so each call replaces the notification already
			// shown instead of adding another.
			notificationManager.notify(R.string.app_name, notification);
	 }
}
