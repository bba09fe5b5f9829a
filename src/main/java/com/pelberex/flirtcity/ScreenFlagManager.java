/*
 * Keeps the current Unity activity's window fullscreen and sets or clears its keep-screen-on flag
 * from a stored state. SetKeepScreenOn stores the requested state (1 means on, any other value
 * off) and reapplies the flags on the UI thread. onResume reapplies the stored state directly;
 * PlayerNativeActivity calls it from its own onResume, which already runs on the UI thread.
 * Logging is present but switched off by LOG_ENABLED.
 */
package com.pelberex.flirtcity;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class ScreenFlagManager
{
	private final static String TAG = "ScreenFlagManager";	
	private final static Boolean LOG_ENABLED = false;
	
	/**
	 * Stays on until SetKeepScreenOn is first called.
	 */
	private static Boolean s_KeepScreenOn = true;
	
	public static void SetKeepScreenOn(int aState)
	{
	        log("SetKeepScreenOn: " + aState);
	        
	        ScreenFlagManager.s_KeepScreenOn = aState == 1;
	        
	        
	        final Activity curActivity = UnityPlayer.currentActivity;
	        
	        curActivity.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					updateWindowFlags();
				}
	        	
	        });
	}
	
	public static void onResume()
	{
	        log("onResume()");
	        
	        updateWindowFlags();
	}
	
	private static void updateWindowFlags()
	{
		Activity curActivity = UnityPlayer.currentActivity;
		// Both null checks turn the update into a no-op before an activity or its window exists.
		if (curActivity == null)
		{
			log("activity is null");
			return;
		}
		
		if (curActivity.getWindow() == null)
		{
			log("window is null");
			return;
		}
		
		log("updateWindowFlags: " + s_KeepScreenOn.toString());
		curActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ScreenFlagManager.s_KeepScreenOn)
		{
			curActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			curActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	private static void log(String aStr)
	{
		if (ScreenFlagManager.LOG_ENABLED)
		{
			Log.i(TAG, "[" + TAG + "] " + aStr);
		}
	}
}
