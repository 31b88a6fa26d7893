/*
 * Queues page names in a static list. On dispatch it writes each one to the log with the package
 * name, then empties the list. init must run before dispatch, which reads the activity's package
 * name.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ページビューを溜めておき、dispatch でまとめて送る。
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";

	private static Activity activity;
	private static final List<String> pageViews = new ArrayList<String>();

	public static void init(Activity ac) {
		activity = ac;
	}

	public static synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public static synchronized void dispatch() {
		for (String page : pageViews) {
			Log.i(TAG, activity.getPackageName() + " pageView " + page);
		}
		pageViews.clear();
	}
}
