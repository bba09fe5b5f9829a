/*
 * Checks three notification rules under Robolectric. A payload without message, title or delay
 * must be invalid. AddNightFlag must mark local hours 23 through 7 as night. A notification
 * broadcast with isNight true must be posted without sound. The night test moves the default time
 * zone so that the present moment falls in a chosen local hour, and it restores the zone
 * afterwards.
 */
package com.pelberex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelberex.flirtcity.PlayerNativeActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the notification jobs rest on: required fields, the night hours and night silence.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest
{
	@Test
	public void messageTitleAndDelayAreRequired()
	{
		assertFalse(new NotificationData("{\"message\":\"m\",\"title\":\"t\",\"delay\":5}").isInvalid());
		assertTrue(new NotificationData("{\"title\":\"t\",\"delay\":5}").isInvalid());
		assertTrue(new NotificationData("{\"message\":\"m\",\"delay\":5}").isInvalid());
		assertTrue(new NotificationData("{\"message\":\"m\",\"title\":\"t\"}").isInvalid());
		assertTrue(new NotificationData("not json").isInvalid());
		// The category is given as the number 7 and is expected back as the string "7"; a missing
		// period should read as 0 and a missing isNight as false.
		NotificationData data = new NotificationData("{\"message\":\"m\",\"title\":\"t\",\"delay\":5,\"category\":7}");
		assertEquals("7", data.getCategoryID());
		assertEquals(0, data.getPeriodInSec());
		assertFalse(data.IsNight());
	}

	@Test
	public void nightIsFrom23To8() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// The hours sit on both sides of each edge, so night is expected to start at 23 and to
			// end when hour 8 begins.
			int[] hours = { 7, 8, 22, 23 };
			boolean[] night = { true, false, false, true };
			for (int i = 0; i < hours.length; i++)
			{
				int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
				// Adding 36 keeps Java's remainder non-negative, and subtracting 12 puts the
				// offset in the range -12 to +11. For example, with UTC hour 3 and target 22: (19
				// + 36) % 24 - 12 = -5, and 3 - 5 wraps to 22.
				int offset = ((hours[i] - utcHour) % 24 + 36) % 24 - 12;
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
				String flagged = NotificationData.AddNightFlag("{\"message\":\"m\",\"title\":\"t\",\"delay\":0}");
				assertEquals("hour " + hours[i], night[i], new JSONObject(flagged).getBoolean("isNight"));
			}
		}
		finally
		{
			// Restores the original zone even when an assertion fails, so later tests in the same
			// JVM see the real default.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void nightNotificationsHaveNoSound()
	{
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifMan = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] jsons = { "{\"message\":\"m\",\"title\":\"t\",\"delay\":0,\"isNight\":true}",
				"{\"message\":\"m\",\"title\":\"t\",\"delay\":0,\"isNight\":false}" };
		for (String json : jsons)
		{
			app.sendBroadcast(new Intent(app, NotificationsManager.class).putExtra(NotificationsManager.JSON, json)
					.putExtra(NotificationsManager.ACTIVITY_CLASS_NAME, PlayerNativeActivity.class.getName()));
			// Running the main looper delivers the broadcast to the NotificationsManager receiver
			// before the next one is sent, so index 0 below is expected to be the night
			// notification.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(notifMan).getAllNotifications().get(0).sound);
		assertNotNull(shadowOf(notifMan).getAllNotifications().get(1).sound);
	}
}
