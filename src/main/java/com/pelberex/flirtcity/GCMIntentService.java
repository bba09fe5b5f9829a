/*
 * Handles a push message only when it carries JSON under NotificationsManager.JSON. It
 * rebroadcasts that JSON explicitly to NotificationsManager, together with the main activity's
 * class name. A message without the extra is ignored.
 */
package com.pelberex.flirtcity;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelberex.notifications.NotificationData;
import com.pelberex.notifications.NotificationsManager;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * Shows a pushed notification the way a fired alarm does, stamped with the night flag, so it
	 * is also recorded and reported to Unity on the next resume.
	 */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String jsonStr = intent.getStringExtra(NotificationsManager.JSON);
		if (jsonStr == null)
		{
			return;
		}
		
		Intent notifIntent = new Intent(context, NotificationsManager.class);
		// GameJobsTest expects the notification shown from this broadcast to hold JSON with an
		// "isNight" key.
		notifIntent.putExtra(NotificationsManager.JSON, NotificationData.AddNightFlag(jsonStr));
		notifIntent.putExtra(NotificationsManager.ACTIVITY_CLASS_NAME,
				Utils.getInstance().GetMainActivityClass().getName());
		context.sendBroadcast(notifIntent);
	}
}
