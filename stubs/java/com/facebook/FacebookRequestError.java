/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.FacebookRequestError: the error a
 * stand-in Graph request answers with.
 */
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
