package com.google.android.gms.appstate;

/**
 * Stand-in for Google Play services' AppStateManager, which can't be had here: its API and scope
 * as plain values.
 */
public final class AppStateManager {
	public static final String API = "AppStateManager.API";
	public static final String SCOPE_APP_STATE = "https://www.googleapis.com/auth/appstate";
}
