// Stand-in for the Unity engine's UnityPlayer, which the game ships: it holds the game's activity
// and writes each message that a plug-in sends to a game object to the log, under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
