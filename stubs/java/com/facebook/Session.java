package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session, whose login servers can't be had here.
 * openActiveSession with login UI allowed opens the active session as a user who accepts would,
 * with a new access token, and calls the callback with OPENED; requestNewPublishPermissions grants
 * what it asks for; closeAndClearTokenInformation closes it and clears the token. The callback stays
 * on the session until removeCallback, and hears each later state change.
 */
public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken = "";
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (activeSession == null || !activeSession.isOpened()) {
			if (!allowLoginUI) {
				return null;
			}
			activeSession = new Session();
			activeSession.state = SessionState.OPENED;
			activeSession.accessToken = UUID.randomUUID().toString();
		}
		activeSession.callbacks.add(callback);
		callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, null);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		if (isOpened()) {
			// Callbacks hear this at once, during the call; the SDK reports it only after its
			// permission dialog.
			changeState(SessionState.OPENED_TOKEN_UPDATED);
		}
	}

	public void closeAndClearTokenInformation() {
		accessToken = "";
		permissions.clear();
		changeState(SessionState.CLOSED);
	}
}
