/*
 * Routes GCM broadcasts to GCMIntentService by returning that class's canonical name as the intent
 * service the library should start.
 */
package com.pelberex.flirtcity;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMCustomBroadcastReceiver extends GCMBroadcastReceiver
{

	@Override
	protected String getGCMIntentServiceClassName(Context context) 
	{
		return GCMIntentService.class.getCanonicalName();
	}
	
}
