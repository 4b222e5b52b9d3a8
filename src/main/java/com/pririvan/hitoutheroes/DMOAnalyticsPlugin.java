/*
 * Bridges calls from Unity to the DMOAnalytics library through a lazily created singleton. Every
 * logging method fetches the analytics manager through getAnalyticsInstance. When the shared
 * manager throws, that method builds a new instance from the current Unity activity and the stored
 * keys, so SetDMOAnalyticsKeys must run before the first event for that fallback to get real keys.
 */
package com.pririvan.hitoutheroes;

import android.app.Activity;

import com.disneymobile.analytics.DMOAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class DMOAnalyticsPlugin { 

	private static DMOAnalyticsPlugin m_instance = null; 
	public Activity _context;
	
	private String AppKey = "";
	private String AppSecretKey = "";
	
	public static DMOAnalyticsPlugin GetInstance()
	{
		if(m_instance == null)
		{
			m_instance = new DMOAnalyticsPlugin();
		}

		return m_instance;
	}

	private Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}
	
	/**
	 * The keys are read only by the fallback constructor in getAnalyticsInstance; until this runs,
	 * both are empty strings.
	 */
	public void SetDMOAnalyticsKeys(String AppKey,String AppSecretKey)
	{
		this.AppKey = AppKey;
		this.AppSecretKey = AppSecretKey;
	}
	
	public DMOAnalytics getAnalyticsInstance()
	{
		DMOAnalytics analytics = null;
		try
		{
			analytics = DMOAnalytics.sharedAnalyticsManager();
		}
		catch(Exception ex)
		{
			analytics = new DMOAnalytics(getActivity(),AppKey,AppSecretKey);
		}
		return analytics;
	}
	
	public void DMOStart()
	{
		getAnalyticsInstance().logAnalyticsEventAppStart();
	}
	
	public void DMOForeground()
	{
		getAnalyticsInstance().logAnalyticsEventAppForeground();
	}
	
	public void DMOBackground()
	{
		getAnalyticsInstance().logAnalyticsEventAppBackground();
	}
	
	public void DMOStop()
	{
		getAnalyticsInstance().stop();
	}
	
	public void DMOLogEvent(String eventName)
	{
		getAnalyticsInstance().logAnalyticsEvent(eventName);
	}
	
	public void DMOLogEventWithContext(String eventName,Map<String,String> eventValue)
	{
		// Turns the string map into a JSON object whose keys and values are the map's entries, so
		// the event carries them as context.
		JSONObject json = new JSONObject(eventValue);
		getAnalyticsInstance().logEventWithContext(eventName,json);
	}
}
