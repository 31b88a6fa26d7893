package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's WebDialog. No Facebook page is here: show() hands the dialog's
 * action and parameters to the stand-in Graph server in Request.server and delivers its values, or
 * the FacebookException that it throws (a FacebookOperationCanceledException when the user
 * cancels), to the listener on the main looper.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
		this.action = action;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		final Request.GraphServer server = Request.server;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = null;
				FacebookException error = null;
				try {
					if (server == null) {
						throw new FacebookException("No Graph server");
					}
					values = server.dialog(action, parameters);
				} catch (FacebookException e) {
					error = e;
				}
				if (listener != null) {
					listener.onComplete(values, error);
				}
			}
		});
	}

	public static class Builder {
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(String action, Bundle parameters) {
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		/**
		 * The context and session are ignored here; the SDK's builder takes the access token from
		 * the session.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super("feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super("apprequests", parameters);
		}
	}
}
