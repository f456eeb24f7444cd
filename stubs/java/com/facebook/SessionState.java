/*
 * Plain stand-in for the Facebook SDK 3 enum com.facebook.SessionState: only the states this
 * app tests for, and the two questions it asks of them.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
