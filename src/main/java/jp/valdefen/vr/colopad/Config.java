/*
 * Wraps the app's default SharedPreferences in typed getters and setters for a handful of
 * persisted values: ad display, two purchase states, the last stored version code, a screen-lock
 * mode and two boot-time strings. Each call looks the preferences up again from the held Context,
 * so separate Config instances see each other's writes. Every setter uses commit(), which writes
 * synchronously before returning.
 */
package jp.valdefen.vr.colopad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {

	/**
	 * Used only to reach the default preferences.
	 */
	private Context context;

	// アプリ配信先種別 0:googleplay 1:amazon
	public static final int APP_MARKET_TYPE = 0;
	public static final int APP_MARKET_TYPE_GOOGLE = 0;
	public static final int APP_MARKET_TYPE_AMAZON = 1;
	public static final int APP_MARKET_TYPE_AU     = 2;
	public static final int APP_MARKET_TYPE_APPLE  = 3;

	// Configureキー
	private static final String SETTING_KEY_ENABLE_AD_VIEW = "enableAdView";
	private static final String SETTING_KEY_ENABLE_CRISTAL1 = "enableCriatal1";
	private static final String SETTING_KEY_ENABLE_CRISTAL2 = "enableCriatal2";
	private static final String SETTING_KEY_LAST_VERSION_CODE = "lastVersionCode";
	private static final String SETTING_KEY_SCREEN_LOCK_MODE = "screenLockMode";
	private static final String LAST_BOOT_TIME_LOCAL = "lastlBootTimeLocal";
	private static final String LAST_BOOT_TIME_SERVER = "lastBootTimeServer";

	public Config(Context context) {
		this.context = context;
	}

	public boolean getEnableAdView() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so ads show until false has been stored.
		return prefs.getBoolean(SETTING_KEY_ENABLE_AD_VIEW, true);
	}

	public void setEnableAdView(boolean enableAdView) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(SETTING_KEY_ENABLE_AD_VIEW, enableAdView).commit();
	}

	public boolean getCristal1Purchased() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// False until a purchase state has been recorded.
		return prefs.getBoolean(SETTING_KEY_ENABLE_CRISTAL1, false);
	}

	public void setCristal1Purchased(boolean purchaseState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(SETTING_KEY_ENABLE_CRISTAL1, purchaseState).commit();
	}

	public boolean getCristal2Purchased() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(SETTING_KEY_ENABLE_CRISTAL2, false);
	}

	public void setCristal2Purchased(boolean purchaseState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(SETTING_KEY_ENABLE_CRISTAL2, purchaseState).commit();
	}

	public int getLastVersionCode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing has been stored yet, as on first launch.
		return prefs.getInt(SETTING_KEY_LAST_VERSION_CODE, 0);
	}

	public void setLastVersionCode(int lastVersionCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(SETTING_KEY_LAST_VERSION_CODE, lastVersionCode).commit();
	}

	public boolean getScreenLockMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when unset.
		return prefs.getBoolean(SETTING_KEY_SCREEN_LOCK_MODE, true);
	}

	public void setScreenLockMode(boolean flag) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(SETTING_KEY_SCREEN_LOCK_MODE, flag).commit();
	}

	public String getLastBootTime(boolean isLocal) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag picks one of two keys; an unset key yields the empty string, which
		// HttpHelper.init treats as "no server time stored yet".
		return prefs.getString((isLocal ? LAST_BOOT_TIME_LOCAL : LAST_BOOT_TIME_SERVER), "");
	}

	public void setLastBootTime(boolean isLocal, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same key choice as getLastBootTime, so a value written with isLocal=true is
		// read back only with isLocal=true.
		prefs.edit().putString((isLocal ? LAST_BOOT_TIME_LOCAL : LAST_BOOT_TIME_SERVER), value).commit();
	}
}
