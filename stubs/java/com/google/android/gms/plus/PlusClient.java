package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' PlusClient, which can't be had here. connect() signs in as a
 * user who accepts would and calls back later on the main looper: onConnected, or
 * onConnectionFailed with the result that the run or test set in failWith. The signed-in
 * account's person is the one that the run or test set in signedInPerson (none by default).
 * Scopes are URLs: a client built with any other scope fails to connect with INTERNAL_ERROR (8).
 */
public class PlusClient {

	/** The result that the next connect() fails with; null lets it connect. */
	public static ConnectionResult failWith;
	/** The person of the account that signs in. */
	public static Person signedInPerson;

	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final boolean validScopes;
	private boolean connected;
	private Person person;

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
		private boolean validScopes = true;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/**
		 * Actions are ignored here; the real builder sends them as visible activity types.
		 */
		public Builder setActions(String... actions) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			for (String scope : scopes) {
				validScopes &= scope.startsWith("https://");
			}
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks, failedListener, validScopes);
		}
	}

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener, boolean validScopes) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		this.validScopes = validScopes;
	}

	public void connect() {
		final ConnectionResult failure = validScopes ? failWith : new ConnectionResult(8, null);
		handler.post(new Runnable() {
			public void run() {
				if (failure != null) {
					failedListener.onConnectionFailed(failure);
				} else {
					connected = true;
					person = signedInPerson;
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

	public Person getCurrentPerson() {
		return person;
	}

	public void clearDefaultAccount() {
		person = null;
	}

	public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener) {
		connected = false;
		person = null;
		handler.post(new Runnable() {
			public void run() {
				listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
			}
		});
	}
}
