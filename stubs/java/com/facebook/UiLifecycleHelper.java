/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.UiLifecycleHelper: while its activity
 * or fragment is resumed, its callback hears every state change of the active Session. The
 * stand-in shows no login screen, so there is no result to take and nothing to save.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		if (callback != null && !Session.ACTIVE_SESSION_CALLBACKS.contains(callback)) {
			Session.ACTIVE_SESSION_CALLBACKS.add(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		Session.ACTIVE_SESSION_CALLBACKS.remove(callback);
	}

	public void onDestroy() {
		Session.ACTIVE_SESSION_CALLBACKS.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
