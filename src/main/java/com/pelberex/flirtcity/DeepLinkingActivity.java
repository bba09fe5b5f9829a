/*
 * Trampoline activity with no title bar that starts the class returned by
 * Utils.GetMainActivityClass (the running Unity activity if one exists, otherwise
 * StartProxyActivity) and then finishes itself.
 */
package com.pelberex.flirtcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class DeepLinkingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent newIntent = new Intent(
				this,
				Utils.getInstance().GetMainActivityClass());
		
		startActivity(newIntent);
		
		finish();
	}
}
