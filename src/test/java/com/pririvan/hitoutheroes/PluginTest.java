/*
 * Checks Plugin by comparing what FlurryAgent logged under "Flurry" and what the game received
 * under "Unity". Each test builds a fresh activity and starts an onStart session. Robolectric
 * qualifiers and the default Locale are changed to drive the device-info calls.
 */
package com.pririvan.hitoutheroes;

import static com.pririvan.TestHost.messages;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final Plugin plugin = Plugin.GetInstance();

	@Before
	public void startGame() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.onStart("FLURRY-APP", "GameManager");
	}

	@Test
	public void onStartAndOnEndRunTheFlurrySession() {
		plugin.onEnd();
		// The first five Flurry lines come from onStart in this order, with the session kept alive
		// 60000 ms; onEnd adds only onEndSession.
		assertEquals(asList("setContinueSessionMillis 60000", "onStartSession FLURRY-APP", "setLogEnabled true",
				"setLogEvents true", "setLogLevel " + Log.VERBOSE, "onEndSession"), messages("Flurry"));
	}

	@Test
	public void eventsReachFlurry() {
		plugin.logEvent("LevelUp");
		plugin.logTimedEvent("Boss");
		plugin.endTimedEvent("Boss");
		plugin.MappedEvent("Buy", Collections.singletonMap("item", "sword"));
		plugin.SetVersionName("1.2");
		// subList(5, 10) skips the five lines that onStart in startGame logged.
		assertEquals(asList("logEvent LevelUp", "logEvent Boss timed true", "endTimedEvent Boss",
				"logEvent Buy {item=sword}", "setVersionName 1.2"), messages("Flurry").subList(5, 10));
	}

	@Test
	public void densityGoesToTheGame() {
		// Qualifiers apply only to activities built afterwards, so a new activity is made for each
		// density; hdpi gives 240 and xxhdpi gives 480.
		RuntimeEnvironment.setQualifiers("hdpi");
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.GenerateSystemDPI();
		RuntimeEnvironment.setQualifiers("xxhdpi");
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin.GenerateSystemDPI();
		assertEquals(asList("GameManager.GetDeviceDPIId(240)", "GameManager.GetDeviceDPIId(480)"), messages("Unity"));
	}

	@Test
	public void languageGoesToTheGame() {
		Locale locale = Locale.getDefault();
		try {
			// The game receives three-letter language codes: France gives fra and Japan gives jpn.
			Locale.setDefault(Locale.FRANCE);
			plugin.GenerateSystemLanguageId();
			Locale.setDefault(new Locale("ja", "JP"));
			plugin.GenerateSystemLanguageId();
		} finally {
			// Restores the default so that later tests in the same JVM see the original locale.
			Locale.setDefault(locale);
		}
		assertEquals(asList("GameManager.GetSystemLanguage(fra)", "GameManager.GetSystemLanguage(jpn)"), messages("Unity"));
	}

	@Test
	public void homeKeyMovesTheTaskToTheBack() {
		plugin.OnHomeKeyPress();
		assertTrue(shadowOf(UnityPlayer.currentActivity).isTaskMovedToBack());
	}

	@Test
	public void bridgeCheck() {
		assertEquals("Test Successfull", plugin.ReturningFunctionTest());
	}
}
