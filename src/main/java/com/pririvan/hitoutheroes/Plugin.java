/*
 * Exposes Flurry analytics and a few device queries to Unity through a lazily created singleton.
 * Flurry calls are posted to the UI thread of UnityPlayer.currentActivity. DPI and language values
 * are cached in static fields and sent back with UnityPlayer.UnitySendMessage to the game object
 * named in onStart. onStart must therefore run before GenerateSystemDPI or
 * GenerateSystemLanguageId, or the replies go to an empty object name.
 */
package com.pririvan.hitoutheroes;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

	public class Plugin { 

		private static Class<?> m_unityClass;
		private static Method m_unitySendMessageMethod;
		private static Plugin m_instance = null; 
		public Activity _context;
		private static int DENSITY_ID = 0;
		private static String LANGUAGE_STR = "";
		private static String GAMEOBJECT_NAME = "";
		
		public static Plugin GetInstance()
		{
			if(m_instance == null)
			{
				m_instance = new Plugin();
			}

			return m_instance;
		}

		private Activity getActivity()
		{
			return UnityPlayer.currentActivity;
		}
		
		public void logEvent(final String eventName)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FlurryAgent.logEvent(eventName);
				}
			});
		}
		
		public void OnHomeKeyPress()
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getActivity().moveTaskToBack(true);
				}
			});
		}
		
		public void GenerateSystemDPI()
		{
		    // densityDpi is the screen density in dots per inch; a value of 480, for example,
		    // reaches Unity as the string "480".
		    DENSITY_ID = getActivity().getResources().getDisplayMetrics().densityDpi;
		    GetDeviceDPIId();
		}
		
		/**
		 * Static, so it can resend the last cached density without recomputing it; it sends "0" if
		 * GenerateSystemDPI has not yet run.
		 */
		public static void GetDeviceDPIId() 
		{ 
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "GetDeviceDPIId", String.valueOf(DENSITY_ID));
	    }
		
		public void GenerateSystemLanguageId()
		{
			try
			{
			    // getISO3Language gives a three-letter code such as "eng". If it throws,
			    // LANGUAGE_STR keeps its previous value, which is empty on the first call, and
			    // that value is still sent.
			    LANGUAGE_STR = Locale.getDefault().getISO3Language();
			}
			catch(Exception ex)
			{
				Log.d("Plugin","LANGUAGE Exception : " +ex.getStackTrace());
			}
			
			Log.d("Plugin","LANGUAGE : " +LANGUAGE_STR);
			GetSystemLanguage();
		}
		
		public static void GetSystemLanguage() 
		{ 	
			Log.d("Plugin","LANGUAGE : B4 : " +LANGUAGE_STR);
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "GetSystemLanguage", LANGUAGE_STR);
			Log.d("Plugin","LANGUAGE : AFTER : " +LANGUAGE_STR);
	    }
		
		public void logTimedEvent(final String eventName)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The true flag starts a timed event, which endTimedEvent closes by the same
					// name.
					FlurryAgent.logEvent(eventName, true);
				}
			});
		}
		
		public void SetVersionName(final String versionName)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FlurryAgent.setVersionName(versionName);
				}
			});
		}
		
		public void endTimedEvent(final String eventName)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FlurryAgent.endTimedEvent(eventName);
				}
			});	
		}
		
		public String ReturningFunctionTest()
		{
			return "Test Successfull";
		}
		
		public void MappedEvent(final String eventName,final Map<String, String> eventValue)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FlurryAgent.logEvent(eventName, eventValue);
				}
			});
		}
		
		public void onStart(final String appID,String gameobjectName)
		{
			// Set before the UI-thread post, so later Unity replies use this name even before the
			// session start has run.
			GAMEOBJECT_NAME = gameobjectName;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set ahead of onStartSession: a session resumed within 60000 ms of ending
					// continues instead of starting anew.
					FlurryAgent.setContinueSessionMillis(60000);
					FlurryAgent.onStartSession(getActivity(), appID);
					FlurryAgent.setLogEnabled(true);
					FlurryAgent.setLogEvents(true);
					FlurryAgent.setLogLevel(Log.VERBOSE);
				}
		    });
		}
		
		public void onEnd()
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FlurryAgent.onEndSession(getActivity());
				}
		    });
		}
	}
