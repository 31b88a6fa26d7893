/*
 * Decides whether an interstitial reward is available by looking at the intent that launched the
 * activity, and remembers in the default shared preferences whether that reward was already
 * received. checkInterstitialReward sets the public flag only for a VIEW intent whose URI host
 * equals the app's package name and whose path starts with "/ktbapp". getInterstitialRewardEnable
 * also requires the stored value to be 0. init must run first, because every method reads the
 * static activity.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class RewardHelper {
	
	/**
	 * The path is matched by prefix, so "/ktbapp/extra" qualifies as well.
	 */
	private static final String KTBAPP_PATH_IDENTIFIER = "/ktbapp";
	private static final String PREFS_KEY_INTER_REWARD_RECV = "InterstitialRewardReceived";
	
	public static boolean isInterstitialRewardEnable = false;
	
	private static Activity activity;
	@SuppressWarnings("unused")
	private static Config config;
		
	public static void init(Activity newActivity, Config newConfig) {
		activity = newActivity;
		config = newConfig;
	}

	public static void checkInterstitialReward() {
		// The flag is reset first, so a launch without a matching URI clears a true value left
		// over from an earlier check.
		isInterstitialRewardEnable = false;
		// A stored value of 1 means the reward was already received, and the flag stays false.
		if (getInterstitialRewardReceived() == 1)
			return;
		
		Intent intent = activity.getIntent();
		if (intent != null) {
			String action = intent.getAction(); 
			if (Intent.ACTION_VIEW.equals(action)){
				Uri url = intent.getData();
				if (url != null)
				{
					String host = url.getHost();
					String path = url.getPath();
					Log.i("RewardHelper", "URL Scheme" + host + path);
					// Example: a URI with host "jp.valdefen.vr.colopad" and path "/ktbapp/x" sets
					// the flag, while a URI whose host is any other package leaves it false.
					if ((host != null && host != "" &&
						 path != null && path != "") &&
						(host.equals(activity.getPackageName()) && //Identify this application
						 path.startsWith(KTBAPP_PATH_IDENTIFIER))) //Identify ktbapp only
					{
						//Reward is enable
						Log.i("RewardHelper", "Reward is enable");
						isInterstitialRewardEnable = true;
					}
				}
			}
		}
	}
	
	public static boolean getInterstitialRewardEnable() {
		return isInterstitialRewardEnable && getInterstitialRewardReceived() == 0;
	}
	
	public static void setInterstitialRewardEnable(boolean flag) {
		isInterstitialRewardEnable = flag;
		// Passing true stores 0 (not yet received). Passing false stores 1, and later checks then
		// stay false until true is set again.
		setInterstitialRewardReceived(flag ? 0 : 1);
	}
	
	private static int getInterstitialRewardReceived() {
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent key reads as 0, so a fresh install counts the reward as not yet received.
		return prefs.getInt(PREFS_KEY_INTER_REWARD_RECV, 0);
	}
	private static void setInterstitialRewardReceived(int value) {
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so a read right after this one sees the new value.
		prefs.edit().putInt(PREFS_KEY_INTER_REWARD_RECV, value).commit();
	}
}
