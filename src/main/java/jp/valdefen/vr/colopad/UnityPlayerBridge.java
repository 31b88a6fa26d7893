/*
 * Static hub that connects the Unity player with Android services. initialize stores the activity
 * and the player and hides the navigation bar through system UI flags. It then builds the Config,
 * hands the activity (and the config) to each helper, creates a receiver that restores the
 * background music on unlock, and fetches the KeyguardManager. The activity later reads receiver,
 * keyGuardMng and config, so initialize must run before its first onResume. AdRequest loads a
 * banner into the layout's adView, and enabledAd toggles the banner's visibility through the
 * shared handler.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import jp.valdefen.gcm.RegistrarHelper;
import jp.valdefen.services.social.FacebookNative;
import jp.valdefen.services.social.GooglePlusNative;

public class UnityPlayerBridge
{
	private static UnityPlayer	unityPlayer;				//UnityPlayer

	public static Activity		activity;					//親のActivity
	
	public static Config config;							//コンフィグ
	
	public static AdView		mAdView;					//AdView
	/**
	 * This handler is bound to the looper of the thread that first loads this class, and runnables
	 * posted to it run on that thread.
	 */
	public static Handler		handler = new Handler();	//Handler
	
	public static BroadcastReceiver receiver;
	
	/**
	 * AdRequest sets this field, and enabledAd does not read or change it.
	 */
	public static boolean		enableAdView = true;	//広告表示可否
	
	public static KeyguardManager keyGuardMng;
	
	/**
	 * Activityの初期化
	 * @param activity Activity
	 */
	public static void initialize(
		Activity	activity,
		UnityPlayer unityPlayer
	)
	{
		UnityPlayerBridge.activity		= activity;	
		UnityPlayerBridge.unityPlayer	= unityPlayer;
		
		//ActivityをFullScreen化
		
		Log.i("UnityPlayerBridge", "Version=" + Build.VERSION.SDK_INT);
		// New bits are ORed into the player's current visibility flags, so flags that are already
		// set are kept.
		int flag = unityPlayer.getSystemUiVisibility();
		flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		
		// From KitKat on, the bar hides in sticky immersive mode. From ICS up to KitKat, low
		// profile is used instead. Below ICS, only the hide-navigation bit is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Log.i("UnityPlayerBridge", "Version=" + Build.VERSION.SDK_INT + " flag="+flag);
			flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		unityPlayer.setSystemUiVisibility(flag);
		
		// The config is built before the helpers, because AppHelper, HttpHelper and RewardHelper
		// receive it.
		config = new Config(activity.getApplicationContext());
		
		AppHelper.init(activity);
		AppHelper.setConfig(config);

		AnalyticsHelper.init(activity);
		HttpHelper.init(activity, config);
		RewardHelper.init(activity, config);
		KumaApiHelper.init(activity);
		RegistrarHelper.init(activity);
		FacebookNative.init(activity);
		GooglePlusNative.init(activity);
		
		receiver = new BroadcastReceiver()
		{
			
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The activity's onPause sets soundResume to 1. On unlock this receiver restores
				// the music once and clears the flag, so resumeUnitySound does not restore it a
				// second time.
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) 
				{
					if(AppHelper.soundResume == 1)
					{
						UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
						AppHelper.soundResume = 0;
					}
				}
				
			}
		};
		
		// resumeUnitySound uses this manager to skip the music restore while the keyguard is up.
		keyGuardMng = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only a successful result for the Google+ request code starts a login, and all other
		// results are ignored here.
		if(requestCode == GooglePlusNative.ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			GooglePlusNative.login();
		}
	}
		
	public static Activity getActivity()
	{
		return activity;
	}

	public static UnityPlayer getUnityPlayer()
	{
		return unityPlayer;
	}
	
	/**
	 * Call this after setContentView with a layout that contains adView, and after initialize,
	 * because it reads config.
	 */
	public static void AdRequest(Activity activity)
	{
		// [AdMob] 広告を呼び出す
		mAdView = activity.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();  
		mAdView.loadAd(adRequest);   
		
		// ローカル設定を読むが、常に表示する
		enableAdView = config.getEnableAdView();
		enableAdView = true;
		if ( enableAdView )	{ mAdView.setVisibility(View.VISIBLE); }  
		else				{ mAdView.setVisibility(View.INVISIBLE); }
	}
	public void enabledAd(final boolean enabled)
	{
		// The visibility change runs on the handler's thread, so callers on other threads can use
		// this method. mAdView must already have been set by AdRequest.
		handler.post(new Runnable()
		{
			public void run()
			{
				if ( enabled )	{ mAdView.setVisibility(View.VISIBLE); }  
				else			{ mAdView.setVisibility(View.INVISIBLE); }
			}
		});
	}
		
}
