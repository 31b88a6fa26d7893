package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: the error that the Graph server answered.
 */
public class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
