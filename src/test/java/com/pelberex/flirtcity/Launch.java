/*
 * Follows the chain of activities the app opens at launch under Robolectric: it begins with the
 * manifest's launcher intent and takes whatever each activity starts as the next step. It then
 * prints what the activities sent to Unity, which the UnityPlayer stub writes to the log under the
 * tag Unity.
 */
package com.pelberex.flirtcity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android does, from its manifest's launcher: not part of the default
 * test run (mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and then the loop never
		// runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null)
		{
			System.out.println("started: " + intent.getComponent().getClassName());
			Class<? extends Activity> activityClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
			System.out.println("  finishing: " + activity.isFinishing());
			// Each recorded intent is handed over once, and null means the activity just set up
			// started nothing, which ends the walk.
			intent = shadowOf(app).getNextStartedActivity();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			System.out.println("sent to Unity: " + item.msg);
		}
	}
}
