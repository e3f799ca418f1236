// Stand-in for the Unity engine's player view: it keeps the current activity, takes the
// activity's events and prints (and keeps) every message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** Every UnitySendMessage as "object.method:message", oldest first. */
	public static final List<String> sentMessages = new ArrayList<String>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
	}

	/**
	 * Records the message instead of handing it to a game object's method as Unity does.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		String line = object + "." + method + ":" + message;
		System.out.println("UnitySendMessage " + line);
		sentMessages.add(line);
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}
}
