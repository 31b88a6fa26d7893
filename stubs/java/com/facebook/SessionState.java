package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState.
 */
public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
