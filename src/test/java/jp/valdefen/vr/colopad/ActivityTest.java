/*
 * Checks what the activity does at start and through its lifecycle: where the Unity view goes, the
 * wake lock, the start page view and the BGM messages.
 */
package jp.valdefen.vr.colopad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class ActivityTest extends Rig {

	@Test
	public void startAndLifecycleDriveUnityBgmWakeLockAndAnalytics() {
		// With screen lock mode off, startup takes a wake lock, and stop releases it.
		new Config(app()).setScreenLockMode(false);
		start();
		assertSame(activity.mUnityPlayer, ((FrameLayout) activity.findViewById(R.id.UnityLayout)).getChildAt(0));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertEquals(Arrays.asList("jp.valdefen.vr.colopad pageView /start"), log("AnalyticsHelper"));

		controller.pause().resume().pause().stop();
		// Each pause sends PauseBgmFromNative(false) before pause, and only a resume that follows
		// a pause adds RestoreBgmFromNative().
		assertEquals(Arrays.asList("resume", "resume", "SoundManager.PauseBgmFromNative(false)", "pause",
				"resume", "SoundManager.RestoreBgmFromNative()", "SoundManager.PauseBgmFromNative(false)", "pause"),
				log("Unity"));
		assertFalse(wakeLock.isHeld());
		controller.destroy();
	}

	@Test
	public void screenLockModeTakesNoWakeLock() {
		start();
		// With the default screen lock mode, no wake lock is held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
