/*
 * Checks that AndroidNotification turns a request into an alarm, replaces or cancels it by id,
 * and, when the alarm's intent reaches its receiver, posts a notification that opens the named
 * activity and tells the game. Each test launches the activity first, because the code reaches
 * system services through UnityPlayer.currentActivity. It then reads alarms from Robolectric's
 * shadow, which records them instead of firing them.
 */
package com.daltevex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.torbenix.baidu.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationTest {
	private static final String UNITY = UnityPlayerNativeActivity.class.getName();
	private ShadowAlarmManager alarms;

	@Before
	public void launch() {
		Robolectric.setupActivity(UnityPlayerNativeActivity.class);
		alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
		// The message list is static, so without this it would still hold earlier tests' messages.
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void notificationIsScheduledReplacedAndCleared() {
		// The arguments are id, ticker, title, body, delay in seconds, repeat flag, interval in
		// seconds and activity class. A 60 s delay becomes elapsedRealtime plus 60000 ms, which
		// matches only because the test clock does not move between the call and the check.
		AndroidNotification.SetNotification(5, "t", "Title", "Body", 60, false, 0, UNITY);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

		// Reusing id 5 replaces the alarm instead of adding a second one, and repeating every 30 s
		// gives a 30000 ms interval.
		AndroidNotification.SetNotification(5, "t", "Title", "Body", 10, true, 30, UNITY);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(30000, alarms.getNextScheduledAlarm().getIntervalMs());
		AndroidNotification.ClearNotification(5);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertThrows(IllegalArgumentException.class,
				() -> AndroidNotification.SetNotification(6, "t", "Title", "Body", -1, false, 0, UNITY));
	}

	private void fire(String unityClass) {
		AndroidNotification.SetNotification(5, "t", "Title", "Body", 60, false, 0, unityClass);
		// The pending intent's saved intent is what the system would deliver when the alarm goes
		// off.
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// With the static cleared, onReceive can find the activity only through the fired intent.
		AndroidNotification.UnityClass = null; // alarms often arrive in a new process
		new AndroidNotification().onReceive(UnityPlayer.currentActivity.getApplicationContext(), alarm);
	}

	@Test
	public void firedAlarmPostsNotificationThatOpensUnity() {
		// fire sets a new alarm under the same id, which replaces this one, so only "Title" and
		// "Body" may show.
		AndroidNotification.SetNotification(5, "old", "Old", "Stale", 60, false, 0, UNITY);
		fire(UNITY);
		NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(5);
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("t", notification.tickerText.toString());
		assertEquals(UNITY, shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("[SingletonGameObject.ReceivePushInfo:5]", UnityPlayer.sentMessages.toString());
	}

	@Test
	public void unknownUnityClassShowsNothing() {
		// When the class name cannot be resolved, the receiver posts no notification and sends no
		// message.
		fire("no.such.Activity");
		NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(5));
		assertTrue(UnityPlayer.sentMessages.isEmpty());
	}
}
