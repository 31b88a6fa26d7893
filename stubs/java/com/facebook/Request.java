package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's Request. No Graph server is here: executeAsync hands the request
 * to the stand-in server that the run or test set in Request.server and delivers its answer to the
 * callback on the main looper; with no server set, the answer is an error Response.
 */
public class Request {

	/** What the run or test sets as Facebook's Graph server. */
	public interface GraphServer {
		Response request(Request request);

		/** The values of a dialog, or a FacebookOperationCanceledException when the user cancels. */
		Bundle dialog(String action, Bundle parameters);
	}

	public static GraphServer server;

	public interface Callback {
		void onCompleted(Response response);
	}

	private Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	/**
	 * Each request goes to the Graph server on its own here; the SDK sends them as one batch
	 * request.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		final GraphServer graphServer = server;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = graphServer != null ? graphServer.request(Request.this)
						: new Response(new FacebookRequestError("No Graph server"));
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}
}
