package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which can't be had
 * here: a plain FrameLayout in place of the engine's view. What the engine would receive (messages
 * from Java, lifecycle calls, keys) is logged under the tag "Unity", so that a run can read it.
 */
public class UnityPlayer extends FrameLayout {

	public static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(0xFF202020);
	}

	/**
	 * Only logs; the engine would instead call this method on the named game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyUp " + keyCode);
		return true;
	}
}
