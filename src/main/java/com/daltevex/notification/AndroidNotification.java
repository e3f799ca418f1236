/*
 * Schedules local notifications for a Unity game through AlarmManager and shows them when the
 * alarm broadcast arrives back at this receiver. SetNotification packs the title, text, ticker,
 * activity class name and id into a broadcast intent keyed by the id, and ClearNotification
 * cancels by that same id. When an alarm fires, onReceive rebuilds the notification from those
 * extras, posts it under the id so that tapping it opens the named activity, then reports the id
 * to Unity.
 */
package com.daltevex.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

public class AndroidNotification extends BroadcastReceiver 
{
	 public static void SetNotification(int pId, String pTicker, String pTitle, String pContent, int pDelaySecond, boolean pIsDailyLoop, long pLoopTimes, String pUnityClass) throws IllegalArgumentException
	 {
		// A negative delay is rejected before any alarm state changes; zero is allowed and fires
		// at once.
		if(pDelaySecond < 0)
			throw new IllegalArgumentException("The param: pDelaySecond < 0");
		 
	    final Activity curActivity = UnityPlayer.currentActivity;
	    UnityClass = pUnityClass;
	    final Intent intent = new Intent(curActivity, AndroidNotification.class);
	    intent.putExtra("title", pTitle);
	    intent.putExtra("content", pContent);
	    intent.putExtra("ticker", pTicker);
	    intent.putExtra("activity", pUnityClass);
	    intent.putExtra("id", pId);
	    
	    final AlarmManager am = (AlarmManager) curActivity.getSystemService(Context.ALARM_SERVICE);
	    // Request code pId keys the alarm: scheduling again with the same pId replaces the earlier
	    // alarm and its extras instead of adding one.
	    final PendingIntent pi = PendingIntent.getBroadcast(curActivity, pId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Times are elapsed-realtime, so they survive clock changes; for example, pDelaySecond 60
	    // with pLoopTimes 86400 first fires 60000 ms from now and then repeats every 86400000 ms.
	    if(pIsDailyLoop)
	    	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pDelaySecond * 1000L, pLoopTimes * 1000, pi);
	    else
	    	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pDelaySecond * 1000L, pi);
	 }

	 public static void ClearNotification(int pId)
	 {
		 final Activity activity = UnityPlayer.currentActivity;
		 final AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		 final Intent intent = new Intent(activity, AndroidNotification.class);
		 
		 // A fresh intent has no flags, so this passes 0; the PendingIntent still matches the
		 // scheduled one because matching uses request code and target component, not extras.
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(
                 activity,
                 pId,
                 intent,
                 intent.getFlags());
		 am.cancel(pendingIntent);
	 }
	
	 @SuppressLint("NewApi") 
	 @Override
	 public void onReceive(Context pContext, Intent pIntent) 
	 {
		 // The class name comes from the intent set by SetNotification; if it cannot be loaded,
		 // nothing is shown.
		 final String className = pIntent.getStringExtra("activity");
		 Class<?> unityActivity = null;
		 
		 try
		 {
			// The class is resolved by name at delivery time, so the name passed to
			// SetNotification must be a class in this app.
			unityActivity = pContext.getClassLoader().loadClass(className);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 return;
		 }
		 
		 PackageManager pm = pContext.getPackageManager();
		 ApplicationInfo applicationInfo;
		 
		 try
		 {
			 // Metadata is loaded only to reuse the application icon as the notification's small
			 // icon.
			 applicationInfo = pm.getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
			 return;
		 }
		 
		 
		 Bundle bundle = pIntent.getExtras();
		 // Using the id as the request code keeps the tap intents of different notifications from
		 // overwriting one another.
		 final PendingIntent contentIntent = PendingIntent.getActivity(pContext, bundle.getInt("id"), new Intent(pContext, unityActivity), 0);
		 
		 Notification.Builder builder = new Notification.Builder(pContext);
		 builder.setContentIntent(contentIntent)
		     .setContentTitle(bundle.getString("title"))
		     .setContentText(bundle.getString("content"))
		     .setSmallIcon(applicationInfo.icon)
		     .setTicker(bundle.getString("ticker"))
		     .setVibrate(new long[] {1000,1000})
		     .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		     .setAutoCancel(true);
		 
		 Notification notification = builder.build();		
		 NotificationManager nManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

		 // Posting under an id that is already shown replaces that notification rather than adding
		 // another.
		 nManager.notify(bundle.getInt("id"), notification);
		 
		 //This is to pass the notification ID to unity native to check this notification status. 
		 UnityPlayer.UnitySendMessage("SingletonGameObject", "ReceivePushInfo", String.valueOf(bundle.getInt("id")));
	}
	
	static String UnityClass;
}
