/*
 * Decides whether a once-a-day present is available by comparing the Date header of an HTTPS
 * response with the server time stored in Config. init loads the stored times and must run first.
 * runDailyPresentChecker then makes the request on a new background thread and writes
 * dailyPresentEnable, which other threads read through the volatile field. If no server time is
 * stored, the present is enabled at once.
 */
package jp.valdefen.vr.colopad;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {

	private static final String TAG = "jp.valdefen.vr.colopad.HttpHelper";
	private static final String url = "https://www.google.com";

	/**
	 * One day in milliseconds, set by init.
	 */
	private static long checkSpan;
	private static Activity activity = null;
	private static Config config = null;

	/**
	 * Volatile because the checker thread writes it while other threads read it.
	 */
	public static volatile boolean dailyPresentEnable = false;
	public static volatile String lastBootTimeLocal;
	public static volatile String lastBootTimeServer;

	public static void init(Activity ac, Config conf) {
		activity = ac;
		config = conf;

		dailyPresentEnable = false;
		lastBootTimeLocal = config.getLastBootTime(true);
		lastBootTimeServer = config.getLastBootTime(false);
		checkSpan = 24 * 60 * 60 * 1000L;

		// Empty means no server time has been stored yet, as on first launch.
		if (lastBootTimeServer.equals("")) {
			dailyPresentEnable = true;
		}
	}

	public static void runDailyPresentChecker() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet request = new HttpGet(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					String result = httpClient.execute(request, new ResponseHandler<String>() {
						@Override
						public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
							// Stays "Failed" for any status other than 200, and for a 200 response
							// with no Date header.
							String result = "Failed";
							switch (response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK:
								Header[] headers = response.getAllHeaders();
								for (Header h : headers) {
									// レスポンスのDateヘッダをサーバー時刻として使う
									if (h.getName().equals("Date")) {
										// The first Date header wins; its raw string is parsed
										// below and stored unchanged.
										return h.getValue();
									}
								}
								break;
							case HttpStatus.SC_NOT_FOUND:
							default:
								result = "Failed";
								break;
							}
							return result;
						}
					});
					// A successful check only ever sets the flag to true; when under a day has
					// passed, it keeps the value left by init or an earlier run.
					if (!result.equals("Failed")) {
						if (lastBootTimeServer.equals("")) {
							dailyPresentEnable = true;
						} else {
							@SuppressWarnings("deprecation")
							Date current = new Date(result);
							@SuppressWarnings("deprecation")
							Date last = new Date(lastBootTimeServer);
							long diff = current.getTime() - last.getTime();
							// Strictly more than a day: a difference of exactly 86,400,000 ms does
							// not enable the present.
							if (diff > checkSpan) {
								dailyPresentEnable = true;
							}
						}
						// The server time is stored only when the present is enabled, so the next
						// check measures from the last present.
						if (dailyPresentEnable) {
							config.setLastBootTime(false, result);
						}
					} else {
						// Only a "Failed" result clears the flag; network exceptions below leave
						// it unchanged.
						dailyPresentEnable = false;
					}
				} catch (final ClientProtocolException e) {
					Log.i(TAG, "" + e.getMessage());
				} catch (final IOException e) {
					Log.i(TAG, "" + e.getMessage());
				} finally {
					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
