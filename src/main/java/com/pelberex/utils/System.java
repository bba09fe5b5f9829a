/*
 * Static helpers that use the Unity player's current activity. GetMemoryClass returns the per-app
 * heap limit from ActivityManager in megabytes. ThrowException crashes the app on the UI thread.
 */
package com.pelberex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class System
{
	public static int GetMemoryClass()
	{
		return ((ActivityManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	
	public static void ThrowException ()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		// Deliberately dereferences null so the app crashes on the UI thread.
		Activity nullActivity = null;
		nullActivity.finish();
		}
		});
	}
}
