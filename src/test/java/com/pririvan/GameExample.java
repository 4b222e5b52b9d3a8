package com.pririvan;

import android.app.Activity;

import com.pririvan.hitoutheroes.DMOAnalyticsPlugin;
import com.pririvan.hitoutheroes.Plugin;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game's part under Robolectric, calling the plug-ins as a game's scripts do,
 * and prints the log, where the stand-ins show what the plug-ins send. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("== analytics and device info");
		Plugin plugin = Plugin.GetInstance();
		System.out.println("ReturningFunctionTest: " + plugin.ReturningFunctionTest());
		plugin.onStart("FLURRY-APP", "GameManager");
		plugin.SetVersionName("1.0");
		plugin.logEvent("LevelStart");
		plugin.logTimedEvent("BossFight");
		plugin.endTimedEvent("BossFight");
		plugin.MappedEvent("ItemBought", Collections.singletonMap("item", "sword"));
		plugin.GenerateSystemDPI();
		plugin.GenerateSystemLanguageId();

		DMOAnalyticsPlugin dmo = DMOAnalyticsPlugin.GetInstance();
		dmo.SetDMOAnalyticsKeys("DMO-APPKEY", "DMO-SECRET");
		dmo.DMOStart();
		dmo.DMOLogEvent("tutorial_done");
		dmo.DMOLogEventWithContext("purchase", Collections.singletonMap("item", "sword"));
		dmo.DMOBackground();
		dmo.DMOForeground();

		System.out.println("== the game ends");
		dmo.DMOStop();
		plugin.onEnd();
		plugin.OnHomeKeyPress();
	}
}
