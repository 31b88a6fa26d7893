/*
 * Registers the device for GCM push and reports the registration ID to a notification server
 * through NotificationApiWrapper. init must be called with an activity first, since every method
 * uses the static activity field. createRegistrationId asks GCM for an ID when none is stored.
 * When an ID exists, it sends that ID with KumaApiHelper's unique ID string, unless a flag in the
 * default preferences says the server already accepted it.
 */
package jp.valdefen.gcm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import jp.valdefen.kumaapi.ApiResponseListener;
import jp.valdefen.kumaapi.NotificationApiWrapper;
import jp.valdefen.vr.colopad.KumaApiHelper;

public class RegistrarHelper {
	private static final String TAG = "RegistrarHelper";
	
	//アクティビティを外部セット
	public static Activity activity;
	
	//アクティビティのセットをする
	public static void init(Activity ac){
		activity = ac;
	}
	
	/**
	 * レジストレーションから取得したIDを、キュマサーバーに送る。
	 */
    public static void createRegistrationId(){
    	GCMRegistrar.checkDevice(activity);
    	GCMRegistrar.checkManifest(activity);
    	//ここでgoogleから登録ID
    	final String regId = GCMRegistrar.getRegistrationId(activity);
    	Log.i(TAG, "CreateRegistrationId: AID=YOUR_APP_ID"
                + "   GCM=" + (regId.equals("") ? "none" : "registered"));
    	//regIdが存在するか。存在しないなら取得しにいく。
    	if (regId.equals("")) {
      		// This only starts registration and returns without contacting the server, so the ID
      		// is sent on a later call of this method, once getRegistrationId returns it.
      		GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
    	} else {
    		//キュマサーバー側に送る
    		//キュマに一度送っていたら、それはもう送らない
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            final boolean check = preferences.getBoolean("GcmAndKumaApiRegistrationCompleted", false);
        	//すでにキュマ側に送ってたら。帰る。
    		if (check){
    			return;
    		}
    		NotificationApiWrapper notification = new NotificationApiWrapper(activity);
    		String userKey = KumaApiHelper.getUniqueIdString();
    		notification.requestAsync(userKey, regId, new ApiResponseListener<NotificationApiWrapper.RegisterResult>(){
                public void onApiResponse(NotificationApiWrapper.RegisterResult result) {
                    Log.i(TAG, "CreateRegistrationId register success: " + result.toString());
                    if (result.getStatus()) {
                        //キュマ側に情報を送信できたらの処理
                    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        preferences.edit().putBoolean("GcmAndKumaApiRegistrationCompleted", true).commit();
                    } else {
                        //キュマ側で例外処理の際、ここが呼ばれる
                    }
                }
                public void onApiError(NotificationApiWrapper.RegisterResult result) {
                    //ネットワークエラーの場合
                    Log.i(TAG, "CreateRegistrationId register failed: " + result.toString());
                }
            });
    		
    	}
      Log.w("Helper registration id:", regId.equals("") ? "none" : "registered");
    }
    
    /**
     * 各レジストレーションからアンレジスト
     */
    public static void deleteRegistrationId(){
        GCMRegistrar.unregister(activity);
    }
	

}
