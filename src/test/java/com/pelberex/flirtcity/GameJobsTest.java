/*
 * Starts each of the game's Android entry points the way the system or Unity would: launcher and
 * deep-link intents, the install-referrer broadcast, alarms and push messages that show
 * notifications, and static methods Unity calls. Notifications and alarms are read from
 * Robolectric's shadow services, and messages to Unity from log entries tagged "Unity".
 * UnityPlayer.currentActivity is cleared after each test.
 */
package com.pelberex.flirtcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerOverrideActivity;
import com.pelberex.notifications.NotificationsManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's jobs, each started the way Android or Unity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void noUnityActivity()
	{
		UnityPlayer.currentActivity = null;
	}

	private ActivityController<PlayerNativeActivity> startGame()
	{
		// setup runs create, start and resume, so the game activity is in the resumed state the
		// later steps build on.
		return Robolectric.buildActivity(PlayerNativeActivity.class).setup();
	}

	private static void idle()
	{
		// Runs queued main-looper tasks, such as broadcast deliveries, before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> shown()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static String unitySent()
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Returns the last "Unity" log message, or null when nothing was logged since the last
		// clear.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static String notif(String title, String category)
	{
		// For example, notif("a", null) gives {"title":"a","message":"m a","delay":60}, and a
		// category adds a "category" key.
		return "{\"title\":\"" + title + "\",\"message\":\"m " + title + "\",\"delay\":60"
				+ (category == null ? "" : ",\"category\":\"" + category + "\"") + "}";
	}

	@Test
	public void launchStartsTheGameOnceThenOnlyCloses() throws Exception
	{
		// Set by reflection so this test sees a first launch even if an earlier test already ran
		// the proxy.
		Field firstInit = StartProxyActivity.class.getDeclaredField("firstInit");
		firstInit.setAccessible(true);
		firstInit.set(null, true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartProxyActivity.class.getName(), launch.getComponent().getClassName());
		launch.putExtra("from", "icon");

		// The first launch must finish the proxy and start the AppsFlyer override activity,
		// carrying the "from" extra across.
		assertTrue(Robolectric.buildActivity(StartProxyActivity.class, launch).create().get().isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppsFlyerOverrideActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("icon", started.getStringExtra("from"));
		int flags = Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK;
		// Masking checks that both flags are set while allowing others.
		assertEquals(flags, started.getFlags() & flags);

		// Any later launch must only finish, without starting anything.
		assertTrue(Robolectric.buildActivity(StartProxyActivity.class, launch).create().get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void gameActivityHasNoTitleAndAppliesScreenFlags()
	{
		Activity game = startGame().get();
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void deepLinkRelaunchesTheRunningGameOrTheProxy()
	{
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("flirtcity://offer"));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		// The browsable VIEW intent must resolve to DeepLinkingActivity through the manifest.
		assertEquals(DeepLinkingActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

		// With no game running, the deep link must start the proxy. Once the game activity exists,
		// it must start PlayerNativeActivity instead.
		assertTrue(Robolectric.buildActivity(DeepLinkingActivity.class, view).create().get().isFinishing());
		assertEquals(StartProxyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		startGame();
		Robolectric.buildActivity(DeepLinkingActivity.class, view).create();
		assertEquals(PlayerNativeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void installReferrerIsSavedAndParsed()
	{
		// A referrer broadcast without the "referrer" extra must save nothing.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		idle();
		assertNull(app.getSharedPreferences("install_ref", Context.MODE_PRIVATE).getString("value", null));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "UTM_SOURCE%3Dsearch%26utm_medium%26utm_term%3Da%3Db%26x%3Dy%26utm_campaign%3Dspring%2520sale"));
		idle();
		// The stored value is the extra URL-decoded once, so "%2520" ends up as "%20".
		String saved = "UTM_SOURCE=search&utm_medium&utm_term=a=b&x=y&utm_campaign=spring%20sale";
		assertEquals(saved, app.getSharedPreferences("install_ref", Context.MODE_PRIVATE).getString("value", null));
		assertEquals(saved, MyApplication.installRef);
		// The parsed fields follow from the expected values. The key match ignores case
		// (UTM_SOURCE). A key without "=" gives null. utm_term keeps only "a" from "a=b". The
		// campaign is not decoded a second time.
		assertEquals("search", MyApplication.utmsource);
		assertNull(MyApplication.utmmedium);
		assertEquals("a", MyApplication.utmterm);
		assertEquals("spring%20sale", MyApplication.utmcampaign);
	}

	@Test
	public void scheduledNotificationsFireAndAreReportedToUnity() throws Exception
	{
		ActivityController<PlayerNativeActivity> game = startGame();
		NotificationsManager.ScheduleLocalNotifications("[" + notif("old", null) + "]");
		String repeating = "{\"title\":\"r\",\"message\":\"every minute\",\"delay\":10,\"period\":60}";
		// Across both calls, four entries in all must leave exactly two alarms, and two
		// notifications once the alarms fire.
		NotificationsManager.ScheduleLocalNotifications("[" + notif("a", null) + ",{\"title\":\"no message\",\"delay\":1}," + repeating + "]");

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
		{
			int requestCode = shadowOf(alarm.operation).getRequestCode();
			// The alarm with request code 1 must repeat every 60000 ms, the repeating entry's
			// period of 60. The other alarm must not repeat.
			assertEquals(requestCode == 1 ? 60000L : 0L, alarm.getIntervalMs());
			// Sending each PendingIntent fires the alarm at once, without waiting for its delay.
			alarm.operation.send();
		}
		idle();

		List<Notification> shown = shown();
		assertEquals(2, shown.size());
		// The order of shown notifications is not fixed, so the one titled "a" is picked by its
		// title.
		Notification first = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("a") ? shown.get(0) : shown.get(1);
		assertEquals("m a", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("m a", first.extras.getString(Notification.EXTRA_BIG_TEXT));
		// The notification must carry this ARGB colour, the heart icon, auto-cancel and a sound.
		// Its tap intent must open the game activity with the original JSON.
		assertEquals(0xFFC7317E, first.color);
		assertEquals(R.drawable.heart, first.getSmallIcon().getResId());
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertNotNull(first.sound);
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(PlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(notif("a", null), tap.getStringExtra(NotificationsManager.JSON));

		// Delivering the tap to the paused game and resuming it must send one OnGetNotification
		// call naming "a" as received and both shown notifications as viewed. It must then clear
		// the shown notifications and the alarms.
		game.pause().newIntent(tap).resume();
		// The regular expression strips the call wrapper, leaving its JSON argument.
		JSONObject sent = new JSONObject(unitySent().replaceFirst("^NotificationsManager\\.OnGetNotification\\((.*)\\)$", "$1"));
		assertEquals("a", sent.getJSONObject("received").getString("title"));
		assertEquals(2, sent.getJSONArray("viewed").length());
		assertTrue(shown().isEmpty());
		assertTrue(alarms().isEmpty());

		ShadowLog.clear();
		// A later resume with nothing new must send Unity nothing.
		game.pause().resume();
		assertNull(unitySent());
	}

	@Test
	public void newerNotificationOfACategoryReplacesTheShownOne()
	{
		startGame();
		// "first" and "second" share category "a", so after "second" only it must be shown.
		// Category "b" then adds a second notification.
		for (String json : new String[] { notif("first", "a"), notif("second", "a"), notif("other", "b") })
		{
			app.sendBroadcast(new Intent(app, NotificationsManager.class).putExtra(NotificationsManager.JSON, json));
			idle();
			if (json.contains("second"))
			{
				assertEquals(1, shown().size());
				assertEquals("second", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
			}
		}
		assertEquals(2, shown().size());
	}

	@Test
	public void pushMessageIsShownNightFlaggedAndReported() throws Exception
	{
		ActivityController<PlayerNativeActivity> game = startGame();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra(NotificationsManager.JSON, notif("push", null)));
		idle();
		Intent toService = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), toService.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, toService).create().startCommand(0, 1);
		// GCMBaseIntentService handles intents off the main thread, so this polls for up to 5
		// seconds while idling the looper.
		for (long end = java.lang.System.currentTimeMillis() + 5000; shown().isEmpty() && java.lang.System.currentTimeMillis() < end; )
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(1, shown().size());
		Intent tap = shadowOf(shown().get(0).contentIntent).getSavedIntent();
		// The pushed notification's JSON must carry "isNight", and the next resume must report it
		// to Unity as viewed.
		assertTrue(new JSONObject(tap.getStringExtra(NotificationsManager.JSON)).has("isNight"));

		game.pause().resume();
		assertTrue(unitySent().contains("\"viewed\":[{\"title\":\"push\""));
	}

	@Test
	public void keepScreenOnFollowsUnityAndIsReappliedOnResume()
	{
		ActivityController<PlayerNativeActivity> game = startGame();
		Window window = game.get().getWindow();
		ScreenFlagManager.SetKeepScreenOn(0);
		idle();
		assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ScreenFlagManager.SetKeepScreenOn(1);
		idle();
		// Cleared by hand so the resume below has to put keep-screen-on back, together with
		// fullscreen.
		window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		game.pause().resume();
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void memoryClassComesFromActivityManager()
	{
		startGame();
		// Set after the game starts, so GetMemoryClass must read the value from ActivityManager at
		// call time.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(192);
		assertEquals(192, com.pelberex.utils.System.GetMemoryClass());
	}

	@Test
	public void throwExceptionCrashesOnTheUiThread()
	{
		startGame();
		// The NullPointerException must reach the caller of ThrowException on the test thread.
		assertThrows(NullPointerException.class, () -> com.pelberex.utils.System.ThrowException());
	}
}
