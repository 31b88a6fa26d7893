package com.google.android.gms.plus;

/**
 * Stand-in for Google+'s Plus entry point, which can't be had here: its API and scope as plain
 * values.
 */
public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
