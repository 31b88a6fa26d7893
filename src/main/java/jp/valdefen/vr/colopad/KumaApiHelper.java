/*
 * Static helpers bound to one Activity set by init, which must run before anything else. They
 * cover form-encoded HTTPS POSTs to an invite API, a per-install identifier derived from a stored
 * random UUID, Unity messaging, and UI-thread dialogs and intents. CheckInviteOwnerStatus posts
 * that identifier, parses the JSON reply with Gson and, when the server's reward count exceeds the
 * stored one, stores the new count and notifies Unity's "GameManager". RequestBase, and so
 * CheckInviteOwnerStatus, block on the network call.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.valdefen.util.Crypto;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class KumaApiHelper {

    public static final String TAG = "KumaApiHelper";

	// URL Prefix
    public static final String URL_MAIN = "https://invite-api.example/";

	public static final String UNITY_GAME_OBJECT = "GameManager";
	public static final String UNITY_METHOD_INVITATION	= "GetInvitationCode";

	// Preferenceに登録する際のkey
	public static final String SETTING_KEY_INVITE_CODE="KUMA_API_INVITE_CODE";
	public static final String SETTING_KEY_INVITE_ALREADY="KUMA_API_INVITED_ALREADY";
	public static final String SETTING_KEY_INVITE_LIMIT="KUMA_API_INVITE_LIMIT";
	public static final String SETTING_KEY_INVITE_USED="KUMA_API_INVITE_USED";
	public static final String SETTING_KEY_INVITE_COUNT="KUMA_API_INVITE_COUNT";

	/**
	 * Base URL; each request appends controller + "/" + method to it.
	 */
	private static String mEndpointURL;

	private static String mInviteCode;
	private static Activity activity = null;

	/**
	 * Shared by LoadingStart and LoadingStop; a second LoadingStart overwrites it, so only the
	 * most recent dialog can be dismissed.
	 */
	private static ProgressDialog mProgressDialog;

	public static void init(Activity ac) {
		if((ac.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		}
		// エンドポイントを設定する
		mEndpointURL = URL_MAIN;
		activity = ac;
	}

	public static void CheckInviteOwnerStatus() {
		String user_key = KumaApiHelper.getUniqueId();
		if (user_key == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		post_params.add(new BasicNameValuePair("user_key", user_key));
		try {
			// A null response (network error) makes Gson return null, so nothing happens; a
			// non-200 status throws into the catch below.
			String res = RequestBase("Invite", "status", post_params);
			Gson gson = new Gson();
			InviteOwnerStatus inviteOwner = gson.fromJson(res, InviteOwnerStatus.class);
			if (inviteOwner != null) {
				// Compares against the last stored count so each increase notifies only once:
				// stored 2 and server 3 store 3 and send "3"; an equal count sends nothing.
				if (inviteOwner.status && inviteOwner.reward_count > prefs.getInt(SETTING_KEY_INVITE_COUNT, 0)) {
					// 報酬が発生した状態
					prefs.edit().putInt(SETTING_KEY_INVITE_COUNT, inviteOwner.reward_count).commit();
					UnitySendMessage("InvitationOwnerSucceed", "" + inviteOwner.reward_count);
				}
			}
		}
		catch(Exception e) { }
	}

	public static void UnitySendMessage(final String Method, final String argv) {
		// Method names the receiving method on the fixed GameManager object.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, Method, argv);
	}

	public static void LoadingStart() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built and shown inside the posted runnable so the dialog is created on the UI
				// thread.
				mProgressDialog = new ProgressDialog(activity);
				mProgressDialog.setMessage(activity.getResources().getString(R.string.ranking_loading_caption));
				// Not cancelable, so only LoadingStop removes it.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}
		});
	}

	public static void LoadingStop() {
		// Posted after LoadingStart's runnable, so the dialog that it shows is the one dismissed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}

	public static void ShowMessage(final String Title, final String Message, final String PositiveButtonCaption) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(Title);
				alertBuilder.setMessage(Message);
				// With a null listener the button only closes the dialog.
				alertBuilder.setPositiveButton(PositiveButtonCaption, null);
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		});
	}

	// ユニークIDを取得して、Unityに転送する
	public static void getUniqueIdOnUnity() {
		String uniqueId = getUniqueId();
		// Sends to "RankingController" rather than to the GameManager object that UnitySendMessage
		// uses.
		UnityPlayer.UnitySendMessage("RankingController", "getUniqueId", uniqueId);
	}

	public static String getUniqueIdString() {
		Log.i(TAG, getUniqueId());
		return getUniqueId();
	}

	public static String getUniqueId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String code = prefs.getString(SETTING_KEY_INVITE_CODE, "");

		String deviceid = getDeviceIdFromUUID();

		String result = "";

		try {
			// The stored device id plus a fixed salt is hashed with Crypto.encryptMD5, then
			// prefixed with the app id and passed through Crypto.encrypt.
			result = deviceid + ":YOUR_UNIQUE_ID_SALT";
			result = Crypto.encryptMD5(result);

			result = "YOUR_APP_ID" + ":" + result;
			result = Crypto.encrypt(result);

		} catch (Exception e) {
			// Any failure in Crypto yields "", never null.
			result = "";
			e.printStackTrace();
		}
		return result;
	}

	private static String getDeviceIdFromUUID() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

		String deviceid = prefs.getString("KUMA_API_DEVICE_ID_UUID", "");
		// Generated once as a random UUID followed by Crypto.getGuestSeed() and then stored, so
		// later calls reuse it until app data is cleared.
		if (deviceid.length() == 0) {
			String guestSeed = Crypto.getGuestSeed();
			deviceid = UUID.randomUUID().toString() + guestSeed;
			prefs.edit().putString("KUMA_API_DEVICE_ID_UUID", deviceid).commit();
		}
		return deviceid;
	}

	public static String RequestBase(String controller, String method, List<NameValuePair> requestParams) {
		String response = null;

		HttpClient httpClient = new DefaultHttpClient();
		// E.g. RequestBase("Invite", "status", ...) posts to URL_MAIN + "Invite/status".
		HttpPost request = new HttpPost(mEndpointURL + controller + "/" + method);

		// HTTP Postのボディ部にフォームパラメータを付ける
		try {
			// If encoding fails, the request is still sent, without a body.
			request.setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
		    HttpResponse httpResponse = httpClient.execute(request);	// リクエスト送信
		    // Only 200 yields a body; 404 and every other status throw RuntimeException, which is
		    // not caught here and reaches the caller after finally has shut the client down.
		    switch (httpResponse.getStatusLine().getStatusCode()) {
		    case HttpStatus.SC_OK:
				response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		        break;
		    case HttpStatus.SC_NOT_FOUND:
				throw new RuntimeException("NoData");
		    default:
				throw new RuntimeException("Error");
		    }
		} catch (final ClientProtocolException e) {
		} catch (final IOException e) {
		} finally {
			// When HttpClient instance is no longer needed,
		    // shut down the connection manager to ensure
		    // immediate deallocation of all system resources
		    httpClient.getConnectionManager().shutdown();
		}

		return response;
	}

	public static boolean isConnected() {

		ConnectivityManager cm
		= (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when there is no active network, which is reported as not connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
		    return ni.isConnected();
		} else {
		    return false;
		}
	}

	public static void OpenURL(String url) {

		try {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// Any failure, such as no app handling the URI, is swallowed.
			activity.startActivity(i);
		} catch (Exception e) {
		}
	}

	public static void OpenWhatsAppURL(String url) {

		try {
			// Targets that package's contact-picker activity as a plain-text share; if the app is
			// not installed, startActivity throws and the exception is swallowed.
			ComponentName comp = new ComponentName (
					"com.whatsapp",
					"com.whatsapp.ContactPicker"
					);
			Intent oShareIntent = new Intent();
			oShareIntent.setComponent (comp);
			oShareIntent.setType("text/plain");
			oShareIntent.putExtra(Intent.EXTRA_TEXT, url);

			activity.startActivity(oShareIntent);
		} catch (Exception e) {

		}
	}

	/**
	 * Reply models filled by Gson, which matches each field to the JSON key of the same name.
	 */
	class SerialNumber {
		Boolean status;
		String message;
	}
	class InviteCode {
		Boolean status;
		String message;
		String reward_key;
	}
	class Reward {
		Boolean status;
		String message;
	}
	class InviteOwnerStatus {
		Boolean status;
		/**
		 * Gson leaves a missing count at 0.
		 */
		int reward_count;
		int reward_limit;
		String message;
	}
}
