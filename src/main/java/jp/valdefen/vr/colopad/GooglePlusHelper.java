/*
 * Holds one static Activity and PlusClient, set by either init overload and shared by every call.
 * Through them it gives the game Google+ sign-in, sign-out, access revocation, sharing and
 * user-name lookup. Connection outcomes reach Unity's "Panel SNS" object through UnitySendMessage.
 * init must run before the static methods; apart from signin and getUserName, they use the client
 * or activity directly.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GooglePlusHelper {
	/**
	 * Passed to the resolution activity in onConnectionFailed and matched in onActivityResult.
	 */
	public final static int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Request code for the share activity's result.
	 */
	public final static int ACTIVITY_REQUEST_CODE = 3343259;
	/**
	 * Static, so the latest init call replaces the activity and client for all callers.
	 */
	private static Activity activity = null;
	private static PlusClient mPlusClient = null;

	public void init(Activity ac) {
		activity = ac;
		// The activity is cast to both callback interfaces, so it must implement them or the casts
		// throw ClassCastException.
		mPlusClient = new PlusClient.Builder(activity,
                (GooglePlayServicesClient.ConnectionCallbacks) activity,
                (GooglePlayServicesClient.OnConnectionFailedListener) activity)
                .setActions(
                		"http://schemas.google.com/AddActivity",
                		"http://schemas.google.com/BuyActivity")
                .setScopes("https://www.googleapis.com/auth/plus.login").build();
	}

	public void init(Activity ac, PlusClient pc) {
		activity = ac;
		mPlusClient = pc;
	}

	/**
	 * Scans launcher activities for one whose label equals "Google+" exactly; any other label text
	 * makes this return false.
	 */
	public static boolean isEnableGooglePlus() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        @SuppressWarnings("deprecation")
		List<ResolveInfo> appInfo= packageManager.queryIntentActivities(intent, 0);
        if(appInfo!=null){
            for(ResolveInfo info : appInfo){
                if(((String)info.loadLabel(packageManager)).equals("Google+")){
                    return true;
                }
            }
        }
        return false;
	}

	public static void signin() {
		try {
			// Does nothing when already connected or before init; exceptions from connect are
			// swallowed.
			if (mPlusClient != null && !mPlusClient.isConnected()) {
				mPlusClient.connect();
			}
		} catch (Exception e) {
		}
	}

	public static void signout() {
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
	}

	public static void disconnected() {
		if (mPlusClient.isConnected()) {
			// The default account is cleared and access revoked only while connected; otherwise
			// the call does nothing.
			mPlusClient.clearDefaultAccount();
			mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
				@Override
				public void onAccessRevoked(ConnectionResult status) {
					Log.i(null, "Done Disconnect");
				}
			});
		}
	}

	public static boolean getConnectedGooglePlus() {
		return mPlusClient.isConnected();
	}

	public static void share(String message) {
		try {
			PlusShare.Builder builder = new PlusShare.Builder(activity, mPlusClient);
			// The call-to-action and the content URL both point at this package's store page,
			// built from the runtime package name.
			String url = "https://play.google.com/store/apps/details?id="+activity.getPackageName();
			// "/join/" is used both as the call-to-action deep link and as the content deep-link
			// id below.
			builder.addCallToAction("INSTALL", Uri.parse(url), "/join/");
			// Set the content url (for desktop use).
			builder.setContentUrl(Uri.parse(url));
			// Set the target deep-link ID (for mobile use).
			builder.setContentDeepLinkId("/join/",
					null, null, null);
			// Set the pre-filled message.
			builder.setText(message);
			activity.startActivityForResult(builder.getIntent(), ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
		}
	}

	public void onConnectionFailed(ConnectionResult result) {
		// Unity is told of the failure first, even when a resolution is then started.
		UnityPlayer.UnitySendMessage("Panel SNS", "OnFailedSigninGooglePlus", "");
		if (result != null && result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	public static String getUserName() {
		String name = "";
		// Returns "" when there is no client, no connection or no current person.
		if (mPlusClient == null) {
			name = "";
		} else if (mPlusClient.isConnected()) {
			if (mPlusClient.getCurrentPerson() == null) {
				name = "";
			} else {
				String fam_name = mPlusClient.getCurrentPerson().getName().getFamilyName();
				String giv_name = mPlusClient.getCurrentPerson().getName().getGivenName();

				// 短い方の名前を使う（同じ長さなら名）
				if( fam_name.length() >= giv_name.length() ) {
					name = giv_name;
				} else {
					name = fam_name;
				}
			}
		}
		return name;
	}

	public void onConnected() {
		UnityPlayer.UnitySendMessage("Panel SNS", "OnSuccessSigninGooglePlus", "");
    }

	public void onDisconnected() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reconnects only after the resolution activity returned RESULT_OK for
        // REQUEST_CODE_RESOLVE_ERR and no connection exists yet.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR &&
        		resultCode == Activity.RESULT_OK &&
        		!mPlusClient.isConnected()) {
            mPlusClient.connect();
        }
	}
}
