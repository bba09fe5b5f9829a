/*
 * Lazily created singleton whose private constructor registers itself. GetMainActivityClass
 * returns the running Unity activity's class, or StartProxyActivity when no activity exists yet.
 */
package com.pelberex.flirtcity;

import com.unity3d.player.UnityPlayer;

public class Utils
{
	private static Utils s_Instance;
	
	public static Utils getInstance()
	{
		if (s_Instance == null)
		{
			new Utils();
		}
		return s_Instance;
	}
	
	private Utils()
	{
		s_Instance = this;
	}
		
	public Class<?> GetMainActivityClass()
	{
		if (UnityPlayer.currentActivity != null &&
				UnityPlayer.currentActivity.getClass() != null)
		{
			return UnityPlayer.currentActivity.getClass();
		}
		else
		{
			return StartProxyActivity.class;
		}
	}
}
