/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.LoginActivity, which the manifest
 * declares. The stand-in Session signs in without any screen, so this activity only finishes.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
