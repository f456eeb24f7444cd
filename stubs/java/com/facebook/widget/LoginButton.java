/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.widget.LoginButton: a Button that, when
 * clicked, opens a new active Session granted the read permissions set on it (at once: there is
 * no login screen). The session's state changes reach the UiLifecycleHelper callbacks.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

	private Fragment fragment;
	private List<String> readPermissions = Collections.emptyList();

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Session.openActiveSession(getContext(), fragment, true, readPermissions, null);
			}
		});
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
