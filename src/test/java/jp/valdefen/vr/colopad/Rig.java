package jp.valdefen.vr.colopad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The shared rig: starts the activity as Android does and reads what was sent to Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class Rig {

	protected ActivityController<UnityPlayerNativeActivity> controller;
	protected UnityPlayerNativeActivity activity;

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected UnityPlayerNativeActivity start() {
		return start(null);
	}

	protected UnityPlayerNativeActivity start(Intent intent) {
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
		return activity = controller.get();
	}

	/** Messages logged under a tag, oldest first; "Unity" holds what was sent to Unity. */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	protected static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
