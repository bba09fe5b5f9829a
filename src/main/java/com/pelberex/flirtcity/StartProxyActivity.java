/*
 * Launch proxy that, only on its first creation in the process, starts the AppsFlyer override
 * activity looked up by name. That activity is started in a new task, without animation, and
 * carries the launching intent's extras; the proxy then finishes. Later creations finish at once,
 * because the static firstInit flag stays false for the rest of the process.
 */
package com.pelberex.flirtcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartProxyActivity extends Activity
{
	private static boolean firstInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!firstInit)
		{
			finish();
		}
		else
		{
			firstInit = false;
			
			String overrideActivityName = "com.appsflyer.AppsFlyerOverrideActivity";
			
	        try
	        {
	            Class<?> aclass = Class.forName(overrideActivityName);
	            
	            Intent redirectIntent = new Intent(this, aclass);
	            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            
	            Bundle extras = this.getIntent().getExtras();	            
	            if (extras!=null)
	            {
		            redirectIntent.putExtras(extras);
	            }
	            
	            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		
	            startActivity(redirectIntent);
	        }
	        catch (ClassNotFoundException e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	        	// The finally block closes the proxy whether or not the class was found.
	        	finish();
	        }
		}
	}	
}
