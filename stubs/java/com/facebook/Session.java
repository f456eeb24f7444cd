/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.Session: the members this app calls.
 * There is one account (see Request) and no login screen: opening a session succeeds at once,
 * with a generated access token, and every permission asked for is granted and kept by the
 * session. State changes are delivered on the main thread, to the session's own callback and to
 * the callbacks of the resumed UiLifecycleHelpers while the session is the active one.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	/** Callbacks of the resumed UiLifecycleHelpers; they follow whichever session is active. */
	static final List<StatusCallback> ACTIVE_SESSION_CALLBACKS = new CopyOnWriteArrayList<StatusCallback>();

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state;
	private String accessToken;

	private Session() {
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {

		private final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a new active session for the account. Without the login UI there is no cached token
	 * to open with, so nothing is opened and null is returned.
	 */
	public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
			StatusCallback callback) {
		return openActiveSession(context, fragment, allowLoginUI, Collections.<String>emptyList(), callback);
	}

	/**
	 * As above, the new session also being granted the given read permissions.
	 */
	public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session();
		session.permissions.add("public_profile");
		session.grant(permissions);
		session.accessToken = UUID.randomUUID().toString();
		if (callback != null) {
			session.callbacks.add(callback);
		}
		setActiveSession(session);
		session.changeState(SessionState.OPENED);
		return session;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final SessionState getState() {
		return state;
	}

	/**
	 * @return the access token, or null once the session is closed.
	 */
	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/**
	 * The permissions are always up to date, so this only reports OPENED_TOKEN_UPDATED.
	 */
	public final void refreshPermissions() {
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		grant(newPermissionsRequest.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		grant(newPermissionsRequest.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Closes the session and drops its token. A closed session stays closed and reports nothing
	 * more.
	 */
	public final void closeAndClearTokenInformation() {
		if (!state.isClosed()) {
			accessToken = null;
			changeState(SessionState.CLOSED);
		}
	}

	private void grant(List<String> newPermissions) {
		for (String permission : newPermissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	private void changeState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
		if (this == getActiveSession()) {
			listeners.addAll(ACTIVE_SESSION_CALLBACKS);
		}
		postToMainThread(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback listener : listeners) {
					listener.call(Session.this, newState, null);
				}
			}
		});
	}

	static void postToMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
