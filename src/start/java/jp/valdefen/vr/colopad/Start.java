package jp.valdefen.vr.colopad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs UnityPlayerNativeActivity under Robolectric as Android starts it (create, start,
 * resume, then pause, stop, destroy), prints its view tree and each message sent to Unity.
 * Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		// setup() drives create, start, resume and makes the window visible, so the view tree
		// exists before printing.
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		System.out.println("== screen");
		print(controller.get().getWindow().getDecorView().findViewById(android.R.id.content), "");
		controller.pause().stop().destroy();
		System.out.println("== sent to Unity");
		// Messages sent to Unity are read back from the log tag "Unity".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println(item.msg);
		}
	}

	private static void print(View view, String indent) {
		// Only real ids are resolved, since NO_ID has no resource entry name.
		String id = view.getId() == View.NO_ID ? "" : " @id/" + view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getName() + id + " visibility=" + view.getVisibility());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
