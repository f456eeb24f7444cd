/*
 * Plain stand-in for the Google Play services class
 * com.google.android.gms.gcm.GoogleCloudMessaging: registration ids and the type of a received
 * message. register gives a generated id, kept in the app's own preferences (so once per install)
 * until unregister drops it. A push is the GCM intent (action com.google.android.c2dm.intent.RECEIVE,
 * the message fields as extras) delivered to the app's receiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES_NAME = "com.google.android.gms.gcm";
	private static final String PROPERTY_REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * @return the registration id of this install, made on the first call.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		SharedPreferences preferences = getPreferences();
		String registrationId = preferences.getString(PROPERTY_REGISTRATION_ID, null);
		if (registrationId == null) {
			registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(PROPERTY_REGISTRATION_ID, registrationId).commit();
		}
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		getPreferences().edit().remove(PROPERTY_REGISTRATION_ID).commit();
	}

	/**
	 * @return the "message_type" extra of a received GCM intent, MESSAGE_TYPE_MESSAGE when it has
	 *         none, or null for an intent that is not a received GCM message.
	 */
	public String getMessageType(Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
