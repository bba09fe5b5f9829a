/*
 * Application subclass holding process-wide statics for the install referrer and the utm_* values
 * that InstallReceiver sets.
 */
package com.pelberex.flirtcity;

import android.app.Application;

public class MyApplication extends Application
{
    public static String installRef;
    
	public static String utmsource;
	public static String utmmedium;
	public static String utmterm;
	public static String utmcontent;
	public static String utmcampaign;
}
