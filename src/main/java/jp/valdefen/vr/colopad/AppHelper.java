/*
 * Holds the app's Activity and Config and the BGM resume flag in static fields. init must run
 * before PrepareKillProcess, which finishes that Activity and then kills its own process.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;

/**
 * アプリ全体の状態を持つヘルパー。UnityPlayerBridge.initialize から初期化される。
 */
public class AppHelper {

	// BGM復帰フラグ 1:ポーズ中(復帰待ち) 0:復帰済み
	public static int soundResume = 0;

	private static Activity activity;
	private static Config config;

	public static void init(Activity ac) {
		activity = ac;
	}

	public static void setConfig(Config conf) {
		config = conf;
	}

	/**
	 * アプリ終了メニューから呼ばれる。Activityを閉じてプロセスを終了する。
	 */
	public static void PrepareKillProcess() {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
