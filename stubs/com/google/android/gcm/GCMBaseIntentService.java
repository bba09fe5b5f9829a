package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's service: hands a received message to the subclass's
 * onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		// Only RECEIVE reaches the subclass in this stub; the GCM library also dispatches
		// registration and error intents to their own callbacks.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			onMessage(this, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);
}
