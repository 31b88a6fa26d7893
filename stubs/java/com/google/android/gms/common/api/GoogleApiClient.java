package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient, which can't be had here. connect() signs in
 * as a player who accepts would and, like the real client, calls back later on the main looper:
 * onConnected, or onConnectionFailed with the result that the run or test set in failWith.
 */
public class GoogleApiClient {

	/** The result that the next connect() fails with; null lets it connect. */
	public static ConnectionResult failWith;

	private boolean connected;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}

	/**
	 * Replaces the listener; the real client keeps every registered one.
	 */
	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
		callbacks = listener;
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		failedListener = listener;
	}

	public void connect() {
		final ConnectionResult failure = failWith;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failure != null) {
					failedListener.onConnectionFailed(failure);
				} else {
					connected = true;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
