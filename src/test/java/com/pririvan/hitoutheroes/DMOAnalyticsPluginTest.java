/*
 * Checks that DMOAnalyticsPlugin's calls reach the DMOAnalytics manager by reading back the lines
 * that class logs under "DMOAnalytics". Before each test the shared manager is cleared by
 * reflection, so SetDMOAnalyticsKeys builds a new one, and that creation is always the first
 * logged line.
 */
package com.pririvan.hitoutheroes;

import static com.pririvan.TestHost.messages;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.disneymobile.analytics.DMOAnalytics;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMOAnalyticsPluginTest {
	private final DMOAnalyticsPlugin dmo = DMOAnalyticsPlugin.GetInstance();

	@Before
	public void startGame() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// a new app: no analytics manager made yet
		Field shared = DMOAnalytics.class.getDeclaredField("sharedManager");
		// The field is private and static, so it is made accessible and then set with a null
		// target.
		shared.setAccessible(true);
		shared.set(null, null);
		dmo.SetDMOAnalyticsKeys("APPKEY", "SECRET");
	}

	@Test
	public void lifeCycleGoesToOneSharedAnalyticsInstance() {
		dmo.DMOStart();
		dmo.DMOForeground();
		dmo.DMOBackground();
		dmo.DMOStop();
		assertEquals(asList("created for com.pririvan.hitoutheroes key APPKEY secret SECRET",
				"app start", "app foreground", "app background", "stop"), messages("DMOAnalytics"));
	}

	@Test
	public void eventsGoToDMOWithTheirContextAsJson() {
		dmo.DMOLogEvent("tutorial_done");
		// The map arrives as a JSONObject, whose string form is what gets logged.
		dmo.DMOLogEventWithContext("purchase", Collections.singletonMap("item", "sword"));
		// subList(1, 3) skips the creation line that SetDMOAnalyticsKeys logged in startGame.
		assertEquals(asList("event tutorial_done", "event purchase {\"item\":\"sword\"}"),
				messages("DMOAnalytics").subList(1, 3));
	}
}
