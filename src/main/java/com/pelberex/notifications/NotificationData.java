/*
 * Parses one notification from JSON and keeps the original text for comparison and
 * re-serialisation. Both constructors store the JSON string and then call parse, which reads the
 * required message, title and delay and the optional category, period and isNight. Any
 * JSONException clears message and title, which makes isInvalid return true. equals compares only
 * the stored JSON text, so the same content with a different key order or spacing is unequal.
 * AddNightFlag stamps isNight into a JSON string according to the current hour.
 */
package com.pelberex.notifications;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData
{

	//---------------------------------------------------------------------------------------------
	// CONSTANTS
	//---------------------------------------------------------------------------------------------

	private static final int DAY_START_HOUR = 8;
	private static final int DAY_FINISH_HOUR = 22;
	
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DELAY = "delay";
	public static final String KEY_CATEGORY = "category";
	private static final String KEY_PERIOD = "period";
	private static final String KEY_IS_NIGHT = "isNight";
	
	//---------------------------------------------------------------------------------------------
	// FIELDS
	//---------------------------------------------------------------------------------------------

	private String  m_JsonStr;
	
	private String  m_Message;
	private String  m_Title;
	private String  m_CategoryID;
	private int     m_DelayInSec;
	private int	    m_PeriodInSec;
	private boolean m_IsNight;
	
	//---------------------------------------------------------------------------------------------
	// METHODS
	//---------------------------------------------------------------------------------------------
	
	public NotificationData(String aJsonStr)
	{
		m_JsonStr = aJsonStr;
		
		try
		{		
			JSONObject json = new JSONObject(m_JsonStr);
			parse(json);
		}
		catch (JSONException e)
		{
			onCatchException(e);
		}		
	}

	public NotificationData(JSONObject aJsonObj)
	{
		m_JsonStr = aJsonObj.toString();
		
		try
		{
			parse(aJsonObj);
		}
		catch (JSONException e)
		{
			onCatchException(e);
		}
	}

	public boolean isInvalid()
	{
		return m_Message == null;
	}

	public JSONObject toJsonObject()
	{
		JSONObject res = null;
		try
		{
			// Reparses the stored text on each call, so every caller gets a new object; the result
			// is null if the text is not valid JSON.
			res =  new JSONObject(m_JsonStr);
		}
		catch (JSONException e)
		{
			onCatchException(e);
		}
		return res;
	}
	
	public String getJsonStr()
	{
		return m_JsonStr;
	}
	
	public String getMessage()
	{
		return m_Message;
	}
	
	public String getTitle()
	{
		return m_Title;
	}	

	public int getDelayInSec()
	{
		return m_DelayInSec;
	}
	
	public String getCategoryID()
	{
		return m_CategoryID;
	}
	
	public int getPeriodInSec()
	{
		return m_PeriodInSec;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean res = false;
		if (other != null)
		{
			if (other == this)
			{
				res = true;
			}
			else if (other instanceof NotificationData)
			{
				NotificationData otherNotifData = (NotificationData) other;
				res = m_JsonStr.equals(otherNotifData.m_JsonStr);
			}
		}
		return res;
	}
	
	private void parse(JSONObject aJsonObj) throws JSONException
	{		
		m_Message = aJsonObj.getString(KEY_MESSAGE);
		m_Title = aJsonObj.getString(KEY_TITLE);
		m_DelayInSec = aJsonObj.getInt(KEY_DELAY);
		// get().toString() turns a numeric category such as 5 into "5", so it matches the string
		// comparison in NotificationsManager.addPushNotifInfo.
		m_CategoryID = aJsonObj.has(KEY_CATEGORY) ? aJsonObj.get(KEY_CATEGORY).toString() : null;
		// A missing period gives 0, which NotificationsManager schedules as a one-shot alarm.
		m_PeriodInSec = aJsonObj.has(KEY_PERIOD) ? aJsonObj.getInt(KEY_PERIOD) : 0;
		m_IsNight = aJsonObj.has(KEY_IS_NIGHT) ? aJsonObj.getBoolean(KEY_IS_NIGHT) : false;		
	}
	
	private void onCatchException(JSONException aException)
	{
		// Resetting message undoes a partial parse, e.g. message read but delay missing, so such
		// an object reports itself invalid.
		m_Message = null;
		m_Title = null;
		
		NotificationsManager.LogException(aException);
	}	
	
	public boolean IsNight()
	{
		return m_IsNight;
	}
	
	public static String AddNightFlag(String jsonStr)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			// HOUR_OF_DAY is 0–23 in device local time; 23 and 0–7 count as night, and 8–22 count
			// as day, e.g. 22:59 is still day.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			jsonObj.put(KEY_IS_NIGHT, hour < DAY_START_HOUR || hour > DAY_FINISH_HOUR);
			jsonStr = jsonObj.toString();
		} 
		catch (JSONException e)
		{
			NotificationsManager.LogException(e);
		}			
		// On a parse failure the input string is returned unchanged.
		return jsonStr;
	}
}
