/*
 * Unity's native player activity with no title bar that registers its own class with
 * NotificationsManager as the target of notification taps. On each resume it reapplies the screen
 * flags and hands the current intent to NotificationsManager.OnActivate.
 */
package com.pelberex.flirtcity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.pelberex.notifications.NotificationsManager;
import com.unity3d.player.UnityPlayerNativeActivity;

public class PlayerNativeActivity extends UnityPlayerNativeActivity
{	
	private final static String TAG = "PlayerNativeActivity";
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
				
		Log.i("myTest", "I am PlayerNativeActivity");
		
		NotificationsManager.getInstance().SetMainActivityClass(getClass());
		
		Log.d(TAG,"onCreate end!");
	}
			
	@Override
	protected void onResume()
	{	
		ScreenFlagManager.onResume();
	
		NotificationsManager.getInstance().OnActivate(getIntent());
	
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);		
		// Without this, onResume would pass OnActivate the original launch intent and miss the
		// JSON of a notification tapped while the activity was running.
		setIntent(intent);
	}		
}
