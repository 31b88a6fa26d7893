/*
 * Singleton wrapper around a Google Play services client set up for Games, Plus and AppState,
 * driven by static calls from Unity. init builds the client and registers connection callbacks;
 * login then connects asynchronously, and those callbacks clear the in-progress flag, with success
 * forwarded to Unity's GooglePlayGameService object. Achievement calls act only while the client
 * is connected.
 */
package jp.valdefen.services.social;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

import jp.valdefen.vr.colopad.UnityPlayerBridge;

public class GooglePlusNative {
	public final static int ACTIVITY_REQUEST_CODE = 3343259;
	private static GooglePlusNative INSTANCE = null;
	private final static int REQUEST_ACHIEVEMENTS = 100;
	public final static int REQUEST_CODE_RESOLVE_ERR = 9000;
	
	/** google plus */
	private GoogleApiClient mClient;
	private String[] mAdditionalScopes = null;
	/**
	 * True from login's connect call until a success or failure callback; Unity polls it through
	 * isProccess. volatile makes a read from another thread see the latest write.
	 */
	private volatile boolean mIsProcess;
	private Activity activity;

	/**
	 * Must run before any other method: it replaces the instance and builds a new client, but does
	 * not connect it.
	 */
	public static void init(Activity ac) {
		INSTANCE = new GooglePlusNative();
		INSTANCE.activity = ac;
		
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(ac);
		builder.addApi(Games.API)
				.addApi(Plus.API).addApi(AppStateManager.API)
				.addScope(Games.SCOPE_GAMES).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(AppStateManager.SCOPE_APP_STATE);
		INSTANCE.mClient = builder.build();
		INSTANCE.mClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			public void onConnectionSuspended(int cause) {
				// The connection to Google Play services was lost
				Log.i("GMS:", "onConnectionSuspended:" + cause);
			}
			@Override
			public void onConnected(Bundle connectionHint) {
				INSTANCE.onSignInSucceeded();
				Log.i("GMS:", "onConnected:" + connectionHint);
			}
		});

		INSTANCE.mClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// A resolvable failure starts the resolution activity with ACTIVITY_REQUEST_CODE,
				// and the attempt is still marked failed here. The hosting activity hands the result
				// to UnityPlayerBridge.onActivityResult, which retries through login() on RESULT_OK.
				if (result.hasResolution()) {
					try {
						result.startResolutionForResult(INSTANCE.activity, ACTIVITY_REQUEST_CODE);
					} catch (Exception e) {
						Log.i("GMS:", "startResolutionForResult:" + e);
					}
				}
				
				INSTANCE.onSignInFailed();
				Log.i("GMS:", "onConnectionFailed:" + result);
			}
		});
		
		INSTANCE.mIsProcess = false;
	}
	
	
	public static GooglePlusNative getInterface() {
		return INSTANCE;
	}
	
	public static void login() {
		if(INSTANCE==null){
			Log.i("GMS:", "LOGIN_NULL");
			return;
		}
		
		if(isSignedIn()){
			Log.i("GMS:", "ISSignIn");
			return;
		}
		
		// connect is asynchronous; the outcome arrives through the callbacks registered in init,
		// which clear the flag set here first.
		INSTANCE.mIsProcess = true;
		INSTANCE.mClient.connect();
	}
	
	public static void logout(){
		INSTANCE.mClient.disconnect();
	}
	
	public static boolean isSignedIn(){
		return INSTANCE.mClient.isConnected();
	}
	
	public static boolean isProccess(){
		return INSTANCE.mIsProcess;
	}
	
	/**
	 * Does nothing when not initialised or not connected; the unlock result is neither awaited nor
	 * reported.
	 */
	public static void unlockAchievement(String achieve_id) {
		if(INSTANCE!=null){
			if(isSignedIn()){
				Games.Achievements.unlock(INSTANCE.mClient,achieve_id);
			}
		}
	}
	
	public static void showAchievements() {
		if(INSTANCE!=null){
			if(isSignedIn()){
				// Launches the achievements screen from the bridge's activity rather than the one
				// stored by init.
				UnityPlayerBridge.getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(INSTANCE.mClient), REQUEST_ACHIEVEMENTS);
			}
		}
	}
	
	public void onSignInFailed(){
		INSTANCE.mIsProcess = false;
	}


	/**
	 * Runs from onConnected; tells Unity with an empty message argument.
	 */
	public void onSignInSucceeded(){
		INSTANCE.mIsProcess = false;
		UnityPlayer.UnitySendMessage("GooglePlayGameService", "OnSignInSucceeded", "");
	}
}
