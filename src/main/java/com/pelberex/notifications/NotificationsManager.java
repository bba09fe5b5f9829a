/*
 * Schedules local notifications through AlarmManager and posts them when the alarms fire. Unity
 * calls ScheduleLocalNotifications with a JSON array, and scheduleNotification cancels earlier
 * alarms and registers one broadcast per valid entry, each with a sequential request code and the
 * notification JSON as an extra. When an alarm reaches onReceive, the notification is recorded in
 * the "notif_prefs" preferences and shown, and tapping it opens the main activity with that JSON.
 * OnActivate, called on resume, sends Unity the tapped notification and the recorded list, then
 * empties the list and cancels everything. Every constructor call, including a receiver the system
 * creates, replaces the shared singleton.
 */
package com.pelberex.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelberex.flirtcity.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------------------
	// CONSTANTS
	//---------------------------------------------------------------------------------------------
	
	private final static String TAG = "notifications";
	
	/**
	 * Upper bound on the request codes clearAll probes; scheduleNotification assigns codes from 0.
	 */
	private static final int MAX_NOTIFICATION_NUM = 991;
	private static final String PREF_NAME = "notif_prefs";
	public static final String ACTIVITY_CLASS_NAME = "activity_class_name";
	public static final String JSON = "json";
	private static final String NOTIF_BACKGROUND_COLOR = "#C7317E"; 
	
	private static final String UNITY_GAME_OBJECT_NAME = "NotificationsManager";
	private static final String UNITY_FUNCTION_NAME = "OnGetNotification";
		
	//---------------------------------------------------------------------------------------------
	// FIELDS
	//---------------------------------------------------------------------------------------------
	private static NotificationsManager s_Instance;
		
	/**
	 * Set by PlayerNativeActivity; a receiver instance the system creates starts with null here,
	 * which is why alarm intents also carry the class name.
	 */
	private Class<?> m_MainActivityClass;
	
	//---------------------------------------------------------------------------------------------
	// METHODS
	//---------------------------------------------------------------------------------------------	
	
	public static NotificationsManager getInstance()
	{
		// The constructor itself stores the new object in s_Instance, so the result of new is not
		// needed.
		if (s_Instance == null)
		{
			new NotificationsManager();
		}
		return s_Instance;
	}
	
	public NotificationsManager()
	{
		s_Instance = this;
	}
	
	public void SetMainActivityClass(Class<?> aMainActivityClass)
	{
		m_MainActivityClass = aMainActivityClass;
	}
			
	public void OnActivate(Intent aIntent)
	{		
		Context appContext = UnityPlayer.currentActivity.getApplicationContext();
		
		String jsonFromNotification = aIntent.getStringExtra(JSON);		
		
		// Reads and deletes the list of notifications shown since the last activation; the whole
		// preference file is cleared.
		JSONArray jsonArr = ejectPushedNotifs(appContext);
		if (jsonFromNotification != null || jsonArr != null)
		{
			// Removing the extra keeps a later resume with the same intent from reporting the tap
			// again.
			aIntent.removeExtra(JSON);
			
			JSONObject jsonObj = new JSONObject();
			
			if (jsonFromNotification != null)
			{
				try
				{				
					jsonObj.put(UNITY_KEY_RECEIVED_NOTIF, new JSONObject(jsonFromNotification));
				}
				catch (JSONException e)
				{
					LogException(e);
				}
			}
							
			if (jsonArr != null)
			{
				try
				{
					jsonObj.put(UNITY_KEY_VIEWED_NOTIF, jsonArr);
				}
				catch (JSONException e)
				{
					LogException(e);
				}
			}
						
		
			// Example payload: {"received":{...},"viewed":[{...},{...}]}; a key is absent when its
			// source was empty or failed to parse.
			String jsonToSend = jsonObj.toString();
			
			Log.i(TAG, "[NotificationsManger] OnActivate() json to send: " + jsonToSend);
									
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_FUNCTION_NAME, jsonToSend);
		}
		
		// Runs even when nothing was sent, so every activation dismisses shown notifications and
		// cancels all pending alarms.
		clearAll(appContext);
	}
	
	public static void ScheduleLocalNotifications(String jsonStrArr)
	{		
		getInstance().scheduleNotification(UnityPlayer.currentActivity.getApplicationContext(), jsonStrArr);
	}
	
	private static final String UNITY_KEY_RECEIVED_NOTIF = "received";
	private static final String UNITY_KEY_VIEWED_NOTIF = "viewed";
	private static final String KEY_PUSHED_NOTIFS = "pushed_notifs";
	
	private JSONArray ejectPushedNotifs(Context aContext)
	{
		SharedPreferences sp =
				aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		JSONArray res = getPushedNotifs(sp);
		
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.clear();
		spEditor.apply();
		
		return res;
	}
	
	private JSONArray getPushedNotifs(SharedPreferences aSP)
	{
		JSONArray res = null;
		
		String activeNotifs = aSP.getString(KEY_PUSHED_NOTIFS, null);
		if (activeNotifs != null)
		{
			try
			{
				res = new JSONArray(activeNotifs);
			}
			catch (Exception e)
			{
				res = null;
				LogException(e);
			}
		}
		return res;
	}
	
	/**
	 * Returns the ID for a fired notification: the index of the same-category entry it replaced,
	 * otherwise the index of the appended entry. With 3 stored entries and no match it appends and
	 * returns 3; replacing index 1 returns 1.
	 */
	private int addPushNotifInfo(Context aContext, NotificationData aNotif)
	{
		SharedPreferences sp =
				aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		JSONArray jsonArray = getPushedNotifs(sp);
		if (jsonArray == null)
		{
			jsonArray = new JSONArray();			
		}
					
		int res = 0;
		boolean isNotifReplacedOther = false;
		String notifCategoryID = aNotif.getCategoryID();
		if (notifCategoryID != null)
		{
			// res doubles as the loop index, so after the break it holds the replaced position.
			for (res = 0; res < jsonArray.length(); res++)
			{
				try
				{
					JSONObject item = jsonArray.getJSONObject(res);
					if (item.has(NotificationData.KEY_CATEGORY))
					{
						String categoryID = item.get(NotificationData.KEY_CATEGORY).toString();
						if (notifCategoryID.equals(categoryID))
						{
							isNotifReplacedOther = true;
							// Replacing in place keeps the list length and reuses the old index as
							// the notification ID, so the new notification replaces the shown one
							// with the same category.
							jsonArray.put(res, aNotif.toJsonObject());
							break;
						}
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}					
			}
		}
		
		if (!isNotifReplacedOther)
		{
			jsonArray.put(aNotif.toJsonObject());
		}
		
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(KEY_PUSHED_NOTIFS, jsonArray.toString());
		spEditor.apply();
		
		if (!isNotifReplacedOther)
		{
			// An appended entry's index is its ID, so non-replacing notifications get IDs 0, 1, 2
			// and so on until OnActivate clears the list.
			res = jsonArray.length() - 1;
		}
		
		return res;
	}
	
	private void clearAll(Context aContext)
	{
		getNotifManager(aContext).cancelAll();
		
		AlarmManager alarmMan = getAlarmManager(aContext);
		// Codes are probed from 0, and FLAG_NO_CREATE yields null at the first code with no
		// PendingIntent, which ends the loop. Extras are ignored when intents are matched, so this
		// extra-less intent finds the scheduled ones.
		for (int i = 0; i < MAX_NOTIFICATION_NUM; i++)
		{
			PendingIntent pi = createPendingIntent(aContext, null, i, true);
			if (pi == null)
			{
				Log.i(TAG, "[NotificationsManager] cancel alarms count: " + i);
				break;
			}
				
			alarmMan.cancel(pi);
		}	
	}
	
	private void scheduleNotification(Context aContext, String jsonStrArr)
	{				
		try
		{
			// Cancelling first means each call replaces the whole schedule instead of adding to
			// it.
			clearAll(aContext);
			
			Log.i(TAG, "[NotificationsManager] schedule: " + jsonStrArr);
			
			JSONArray jsonArr = new JSONArray(jsonStrArr);
					
			AlarmManager alarmMan = getAlarmManager(aContext);
			
			// Counted apart from notifIndex, so skipped invalid entries leave no gaps in request
			// codes; clearAll stops at the first gap.
			int intentCounter = 0;
			for (int notifIndex = 0; notifIndex < jsonArr.length(); notifIndex++)
			{
				JSONObject jsonNotifObj = jsonArr.getJSONObject(notifIndex);
				if (jsonNotifObj == null)
				{				
					// This or a JSONException from getJSONObject stops the loop, and alarms
					// already registered for earlier entries stay set.
					throw new Exception("invalid json");
				}
				
				NotificationData notif = new NotificationData(jsonNotifObj);
				if (notif.isInvalid())
				{
					continue;
				}
				
				PendingIntent pi = createPendingIntent(aContext, notif, intentCounter, false);
				intentCounter++;
				
				// Example: a delay of 60 and a period of 3600 fire first at now+60000 ms and then
				// every 3600000 ms; the 1000L factor keeps the product in long.
				long alarmTime = System.currentTimeMillis() + notif.getDelayInSec() * 1000L;
				long periodTime = notif.getPeriodInSec() * 1000L;
				
				if (periodTime > 0)
				{
					alarmMan.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, periodTime, pi);
				}
				else
				{
					alarmMan.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
				}
			}
		}
		catch (Exception e)
		{
			LogException(e);
		}
	}
	
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{		
		String jsonString = aIntent.getExtras().getString(JSON);
		
		Log.i(TAG, "[NotificationsManager] onReceive json: " + jsonString);
		
		if (jsonString == null)
		{
			return;
		}
			
			NotificationData notif = new NotificationData(jsonString);
			if (notif.isInvalid())
			{			
				return;
			}
			
			// A receiver instance the system creates has no class set, so it is recovered from the
			// name the scheduling instance put in the alarm intent. If that name is absent,
			// Class.forName throws and the notification is dropped.
			if (m_MainActivityClass == null)
			{
				String className = aIntent.getExtras().getString(ACTIVITY_CLASS_NAME);
				
				try
				{
					m_MainActivityClass = Class.forName(className);
				} 
				catch (Exception e)
				{
					LogException(e);
					return;
				}					
			}
			
			// The ID serves as both the PendingIntent request code and the notification ID, so a
			// same-category notification reuses both.
			int pushedNotifID = addPushNotifInfo(aContext, notif);			
																
			Intent intentPlayerActivity = new Intent(aContext, m_MainActivityClass);
			intentPlayerActivity.putExtra(JSON, notif.getJsonStr());
			// FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with this request code, so a
			// tap delivers this notification's JSON and not an older one.
			PendingIntent pendingIntent =
					PendingIntent.getActivity(aContext, pushedNotifID,
							intentPlayerActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Uri alarmSound = null;
			// Night notifications, as stamped by AddNightFlag, are posted without sound.
			if (!notif.IsNight())
			{
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			
			NotificationCompat.Builder notifCompat = new NotificationCompat.Builder(aContext);
			notifCompat.setContentTitle(notif.getTitle());
			notifCompat.setContentText(notif.getMessage());
			notifCompat.setSmallIcon(R.drawable.heart);
			notifCompat.setColor(Color.parseColor(NOTIF_BACKGROUND_COLOR));
			notifCompat.setWhen(System.currentTimeMillis());								
			notifCompat.setContentIntent(pendingIntent);
			notifCompat.setStyle(new NotificationCompat.BigTextStyle().bigText(notif.getMessage())); 
			notifCompat.setAutoCancel(true);
			
			
			if (alarmSound != null)
			{
				notifCompat.setSound(alarmSound);
			}
						
			getNotifManager(aContext).notify(pushedNotifID, notifCompat.build());
		}
	
	public static void LogException(Exception aException)
	{
		Log.e(TAG, "[NotificationsManager] exception:");
		Log.e(TAG, aException.getMessage());
	}
		
	private PendingIntent createPendingIntent(Context aContext,
			NotificationData aNotif, int aReqID, boolean aGetOld)
	{
		// Explicit intent to this receiver; onReceive handles it when the alarm fires.
		Intent intent = new Intent(aContext, NotificationsManager.class);
		
		if (aNotif != null)
		{			
			intent.putExtra(JSON, aNotif.getJsonStr());
			if (m_MainActivityClass != null)
			{
				intent.putExtra(ACTIVITY_CLASS_NAME, m_MainActivityClass.getName());
			}
		}
		
		// FLAG_NO_CREATE only looks up an existing PendingIntent (null if none) for cancelling,
		// while FLAG_CANCEL_CURRENT replaces it so new extras take effect.
		return PendingIntent.getBroadcast(aContext, aReqID, intent, aGetOld ?
				PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	private static NotificationManager getNotifManager(Context aContext)
	{
		return (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private static AlarmManager getAlarmManager(Context aContext)
	{
		return (AlarmManager) aContext
				.getSystemService(Context.ALARM_SERVICE);
	}
}
