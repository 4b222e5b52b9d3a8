// Stand-in for the DMO analytics service's DMOAnalytics (not served): one shared manager,
// made by the constructor; each event is written to the log, under the tag "DMOAnalytics".
package com.disneymobile.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class DMOAnalytics {
	private static final String TAG = "DMOAnalytics";
	private static DMOAnalytics sharedManager;

	public DMOAnalytics(Context context, String appKey, String appSecret) {
		Log.i(TAG, "created for " + context.getPackageName() + " key " + appKey + " secret " + appSecret);
		sharedManager = this;
	}

	public static DMOAnalytics sharedAnalyticsManager() {
		if (sharedManager == null) {
			throw new IllegalStateException("DMOAnalytics has not been created");
		}
		return sharedManager;
	}

	public void logAnalyticsEventAppStart() {
		Log.i(TAG, "app start");
	}

	public void logAnalyticsEventAppForeground() {
		Log.i(TAG, "app foreground");
	}

	public void logAnalyticsEventAppBackground() {
		Log.i(TAG, "app background");
	}

	public void stop() {
		Log.i(TAG, "stop");
	}

	public void logAnalyticsEvent(String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public void logEventWithContext(String eventName, JSONObject context) {
		Log.i(TAG, "event " + eventName + " " + context);
	}
}
