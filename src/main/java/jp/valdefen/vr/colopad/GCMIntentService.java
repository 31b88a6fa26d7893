/*
 * Handles GCM pushes. It URL-decodes the "message" extra as JSON holding subject, message and url,
 * and turns an optional URL-decoded "option" extra into a NotificationOption. It then saves that
 * option to preferences and posts one status-bar notification, which opens the package's
 * UnityPlayerProxyActivity when tapped. Registration and unregistration only log the id, and
 * errors are ignored.
 */
package jp.valdefen.vr.colopad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.valdefen.gcm.NotificationOption;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	// Push通知ID
	public static final int NOTIFICATION_REQUEST_CODE = 100;

	// このゲームのSenderID
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		// GCMに登録された際の処理
		Log.w("GCM registration id:", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// GCMから解除された際の処理
		Log.w("GCM unregister id:", registrationId);
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// GCMからデータが送られてきた際の処理
		try {
			// Stays null if decoding fails; subject, info and url then keep their empty defaults
			// and a notification is still posted.
			String message = null;
			try {
				// If the "message" extra is absent, decode receives null and throws; the outer
				// catch takes it, so no notification is posted.
				message = URLDecoder.decode(intent.getStringExtra("message"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String subject = "";
			String info = "";
			String url = "";

			if (message != null) {
				// Malformed JSON throws JSONException here, which the outer catch swallows, so
				// nothing is shown.
				JSONObject jsonObject = new JSONObject(message);
				if(jsonObject.has("subject")) {
					subject = jsonObject.optString("subject");
				}
				if(jsonObject.has("message")) {
					// The JSON "message" field becomes the notification body, while "subject"
					// becomes the ticker text.
					info = jsonObject.optString("message");
				}
				if(jsonObject.has("url")) {
					url = jsonObject.optString("url");
				}
			}

			NotificationOption opt = null;
			// Without an "option" extra, opt stays null and saveOption does nothing.
			if( intent.hasExtra("option") ) {
				try {
					String optionData = URLDecoder.decode(intent.getStringExtra("option"), "utf-8");
					Log.i("GCMIntentService", "OPT = " + optionData);
					if( optionData != null ) {
						JSONObject jsonObject = new JSONObject(optionData);
						try {
							// Stays 0 when "type" is absent, and becomes -1 when it is present but
							// not convertible to an int.
							int type = 0;
							String optUrl = null;
							String dialogTitle = null;
							String dialogMessage = null;
							String okbtn = null;
							String ngbtn = null;

							if(jsonObject.has("type")) {
								type = jsonObject.optInt("type", -1);
							}
							if(jsonObject.has("url")) {
								optUrl = jsonObject.optString("url");
							}
							if(jsonObject.has("dialogTitle")) {
								dialogTitle = jsonObject.optString("dialogTitle");
							}
							if(jsonObject.has("dialogMessage")) {
								dialogMessage = jsonObject.optString("dialogMessage");
							}
							if(jsonObject.has("okbtn")) {
								okbtn = jsonObject.optString("okbtn");
							}
							if(jsonObject.has("ngbtn")) {
								ngbtn = jsonObject.optString("ngbtn");
							}
							// Any exception while the fields are read or the option is built is
							// swallowed and leaves opt null; the notification still goes out.
							opt = NotificationOption.build(type, optUrl, dialogTitle, dialogMessage, okbtn, ngbtn);
						} catch (Exception e) {
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			sendNotification(subject, info, url, opt);

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	// 通知領域へのメッセージ通知を行う
	private void sendNotification(String subject, String info, String url, NotificationOption opt ) {
		Log.i("GCMIntentService", "subject="+subject+" message="+info+" url="+ url);
		if( opt != null )
			Log.i("GCMIntentService", opt.toString());

		long when = System.currentTimeMillis();
		PendingIntent pnext = null;


		Intent notif_intent;
		{
			notif_intent = new Intent();

			String packageName = getPackageName();
			// The class name is built from the runtime package name, so the target activity is
			// looked up inside this app's package.
			notif_intent.setClassName(packageName, packageName+".UnityPlayerProxyActivity");
			// Carries the app_name resource id, the same id used below to cancel and post the
			// notification.
			notif_intent.putExtra("notification_id", R.string.app_name);

			// The option is persisted to preferences rather than put on notif_intent.
			saveOption(opt, getApplicationContext());

			// With request code 0 and FLAG_UPDATE_CURRENT, every push reuses one PendingIntent and
			// replaces its extras.
			pnext = PendingIntent.getActivity(this, 0, notif_intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Icon、Tickertext、Context（アイコンタイトル）を設定する
		Notification notif = new Notification(R.drawable.icon, subject, when);

		// Context（アイコンタイトル）、EventTitle（説明タイトル）、通知文字列、Intent（クリック時の処理先）を指定する
		notif.setLatestEventInfo(this, getResources().getString(R.string.app_name), info, pnext);

		// 通知マネージャを生成し、Notification を渡し、表示する
		NotificationManager notifman = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Assigned rather than OR-ed, so tapping dismisses the notification and it carries no
		// other flags.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// 既存の通知をキャンセル
		notifman.cancel(R.string.app_name);
		// Because the id is fixed, at most one notification from this service is shown and each
		// push replaces the previous one.
		notifman.notify(R.string.app_name, notif);
	}

	// オプションを保存
	private void saveOption(NotificationOption opt, Intent intent) {
		// A null option or intent makes this a no-op.
		if( opt == null || intent == null ) return;
		opt.saveToExtra(intent);
	}
	// オプションを保存
	private void saveOption(NotificationOption opt, Context context) {
		// A null option or context makes this a no-op.
		if( opt == null || context == null ) return;
		opt.saveToPrefs(context);
	}

}
