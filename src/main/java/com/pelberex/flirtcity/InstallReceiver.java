/*
 * Handles the install referrer broadcast by reading the URL-encoded "referrer" extra and decoding
 * it as UTF-8. The result is saved under "value" in the "install_ref" preferences and in
 * MyApplication.installRef. It is then split into key=value pairs, and the five utm_* values are
 * copied into MyApplication's static fields. When the extra is absent, nothing is stored.
 */
package com.pelberex.flirtcity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReceiver extends BroadcastReceiver
{	
	public InstallReceiver() {
	}	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer;
		
        try
		{
			String encoded = intent.getStringExtra("referrer");
			if (encoded == null)
			{
				return;
			}
			referrer = URLDecoder.decode(encoded, "UTF-8");
			
	        SharedPreferences sp = context.getSharedPreferences( "install_ref", Context.MODE_PRIVATE);
	        
	        // commit() writes synchronously, so the decoded referrer is on disk before the static
	        // fields are filled.
	        sp.edit().putString( "value", referrer).commit();
	        
	        MyApplication.installRef = referrer;
	        
	        parseReferrer(referrer);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}		
	}
	
	private void parseReferrer (String dataString)
	{
		String[] uriTokens = dataString.split("&");		
		
		for (int i=0;i<uriTokens.length; i++)
		{
			Log.i("REF", uriTokens[i]);
			// Splitting on every "=" keeps only the text before a second "=", e.g. "utm_term=a=b"
			// stores "a".
			String[] valTokens = uriTokens[i].split("=");
			
			// a key without a value has no second token
			if (valTokens.length < 2)
			{
				continue;
			}
			
			// Keys match case-insensitively, unknown keys are ignored, and a repeated key leaves
			// its last value.
			if ( valTokens[0].equalsIgnoreCase("utm_source") )
			{
				MyApplication.utmsource = valTokens[1];
			}
			else if ( valTokens[0].equalsIgnoreCase("utm_medium"))
			{
				MyApplication.utmmedium = valTokens[1];
			}
			else if ( valTokens[0].equalsIgnoreCase("utm_term"))
			{
				MyApplication.utmterm = valTokens[1];
			}
			else if ( valTokens[0].equalsIgnoreCase("utm_content"))
			{
				MyApplication.utmcontent = valTokens[1];
			}
			else if ( valTokens[0].equalsIgnoreCase("utm_campaign"))
			{
				MyApplication.utmcampaign = valTokens[1];
			}
		}
	}	
}
