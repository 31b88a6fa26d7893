/*
 * Posts a device's push token to a notification register endpoint and turns the reply into a
 * RegisterResult for an ApiResponseListener. requestAsync gathers the user key, token, app ID, the
 * app's version name, the OS and a language code as form parameters. It sends them with an
 * AsyncHttpClient and returns at once. The handler later calls onApiResponse with fields parsed
 * from the JSON reply, or onApiError with status false and code -1 when the request fails.
 */
package jp.valdefen.kumaapi;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationApiWrapper {
	
	final private String TAG = "NotificationApiHelper";
	
	final private String API_REGISTER = "notification/register";
	
	final private String POST_APP_ID = "app_id";
	final private String POST_USER_KEY = "user_key";
	final private String POST_TOKEN = "token";
	final private String POST_OS = "os";
	final private String POST_APP_VER = "app_version";
	final private String POST_LOCALE = "lc";
	

	private Activity mActivity;
	
	/**
	 * A non-static inner class, so each instance needs an enclosing NotificationApiWrapper; the
	 * response handler creates them through the outer instance.
	 */
	public class RegisterResult extends ApiResultBase {
		private boolean status;
		private int code;
		private String message;

		public RegisterResult(){};
		
		public RegisterResult(boolean status, int code, String message){ 
		    setStatus(status);
		    setCode(code);
		    setMessage(message);
		}

		public boolean getStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		
		public String toString(){
		    return " status:" + status + " code:" + code + " mes:" + message;
		} 
		
	}

    public interface ResponseListener{
        public void onApiResponse(RegisterResult result);
    }
	
	public NotificationApiWrapper(Activity ac){
		mActivity = ac;
	}
	
	public void requestAsync(String userKey, String pushToken, final ApiResponseListener<RegisterResult> listener){
		
		// リクエストを作る
		RequestParams params = new RequestParams();
		// ユーザー番号
		params.put(POST_USER_KEY, userKey);
		// gcm押せるトークン
		params.put(POST_TOKEN, pushToken);
		// アプリ起動したバージョン
		String version = "";
		// If the package lookup fails, the version is sent as an empty string.
		try {
			PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA); 
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Game番号
		params.put(POST_APP_ID, "YOUR_APP_ID");
		params.put(POST_OS,"android");
		params.put(POST_APP_VER, version);
		// 端末の言語設定
		String language = Locale.getDefault().getLanguage();
		// Chinese is split by script: zh with country TW or HK becomes zh-Hant, and zh with CN or
		// any other country becomes zh-Hans. Other languages are sent as the bare code, such as ja
		// or en.
		if(language.equals("zh")){
			//中国語だったときの処理
			//台湾・香港は繁体字、それ以外は簡体字
			String country = Locale.getDefault().getCountry();
			if(country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) {
				language += "-Hant";
			} else {
				language += "-Hans";
			}
		}
		params.put(POST_LOCALE, language);
		
		String url = "https://notify-api.example/" + API_REGISTER;
		AsyncHttpClient client = new AsyncHttpClient();
		
		// リクエストを出す
		client.post(url,params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable e, String response) {
				// The failure is reported only through onApiError; onApiResponse is not called.
				Log.e(TAG, "onReceiveError : " + e.getMessage());
	            
	            // リクエスト失敗
	            RegisterResult result = new RegisterResult();
	            result.setStatus(false);
	            result.setCode(-1);
	            result.setMessage("NotificationApiHelper.onReceiveError");
	            
                if (listener != null) {
	                listener.onApiError(result);
                }
			}

	        @Override
	        public void onStart() {
	        }

	        @Override
	        public void onFinish() {
	        }

	        // サーバからのレスポンスを受け取った
	        @Override
	        public void onSuccess(String response) {
	            Log.d(TAG, "onSuccess : " + response);
	            
	            RegisterResult result = new RegisterResult();
	            // If parsing stops on a missing key or a non-JSON body, fields set before the
	            // failure keep their parsed values and the rest stay false, 0 and null. The
	            // listener still receives this result through onApiResponse, not onApiError.
	            try {
	            	// JSONに変換する。
	                JSONObject json = new JSONObject(response);
	                // gl側で利用しやすいようにセットしなおす
	                result.setStatus(json.getBoolean("status"));
	                result.setCode(json.getInt("code"));
	                result.setMessage(json.getString("message"));
	            } catch (JSONException e) {
	                Log.d(TAG, "onReceiveResponse json recieve error! " + e.getMessage());
	                e.printStackTrace();
	            }
	            
                // A caller that checks only getStatus, as RegistrarHelper does, treats such a
                // result as not accepted.
                if (listener != null) {
	                listener.onApiResponse(result);
                }
	        }
	        
	    });
		
	}

}
