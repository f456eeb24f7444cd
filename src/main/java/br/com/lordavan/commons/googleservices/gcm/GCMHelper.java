package br.com.lordavan.commons.googleservices.gcm;

import java.io.IOException;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import br.com.lordavan.commons.googleservices.contract.Constants;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registra e remove o dispositivo no GCM, fora da thread principal. O registration id obtido fica
 * guardado nas preferencias do aplicativo, para que a remocao possa informa-lo.
 * 
 */
public class GCMHelper {

	private static final String PREFERENCES_NAME = GCMHelper.class.getName();
	private static final String PROPERTY_REG_ID = "registration_id";

	private final String senderId;

	/**
	 * @param senderId numero do projeto no Google Console API.
	 */
	public GCMHelper(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * Registra o dispositivo no GCM. On success the new id is stored and then handed to
	 * listener.onSuccess on the main thread; an IOException goes to listener.onError.
	 * 
	 * @param context
	 * @param listener
	 */
	public void registerInBackground(Context context, GCMEventListener listener) {
		final Context appContext = context.getApplicationContext();

		new GCMTask(listener) {
			@Override
			protected String run() throws IOException {
				String registrationId = GoogleCloudMessaging.getInstance(appContext).register(senderId);
				storeRegistrationId(appContext, registrationId);
				return registrationId;
			}
		}.execute();
	}

	/**
	 * Remove o dispositivo do GCM. On success the stored id is cleared and the id it held (an empty
	 * string when there was none) is handed to listener.onSuccess; an IOException goes to
	 * listener.onError and the stored id is kept.
	 * 
	 * @param context
	 * @param listener
	 */
	public void unregisterInBackground(Context context, GCMEventListener listener) {
		final Context appContext = context.getApplicationContext();

		new GCMTask(listener) {
			@Override
			protected String run() throws IOException {
				String registrationId = getRegistrationId(appContext);
				GoogleCloudMessaging.getInstance(appContext).unregister();
				storeRegistrationId(appContext, Constants.EMPTY_STRING);
				return registrationId;
			}
		}.execute();
	}

	/**
	 * @return the stored registration id, or Constants.EMPTY_STRING when there is none.
	 */
	private static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, Constants.EMPTY_STRING);
	}

	private static void storeRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Runs the GCM call on a worker thread and reports on the main thread. The task holds its own
	 * references, so the helper may be dropped while it runs.
	 */
	private abstract static class GCMTask extends AsyncTask<Void, Void, String> {

		private final GCMEventListener listener;
		private IOException error;

		GCMTask(GCMEventListener listener) {
			this.listener = listener;
		}

		protected abstract String run() throws IOException;

		@Override
		protected String doInBackground(Void... params) {
			try {
				return run();
			} catch (IOException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String registrationId) {
			if (error != null) {
				listener.onError(error);
			} else {
				listener.onSuccess(registrationId);
			}
		}
	}

}
