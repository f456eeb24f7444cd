package br.com.lordavan.android.cinequanon.helper;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserInitAccessListener;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.json.UserInitAccess;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.helper.AppHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.listener.DialogButtonListener;

import ch.boye.httpclientandroidlib.NoHttpResponseException;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.conn.HttpHostConnectException;

import java.net.UnknownHostException;

/**
 * Classe auxiliadora para inicializacao de acesso do usuario.
 *  
 *
 */
public class InitializationHelper {
	/**
	 * Consulta servidor para inicializacao e obtencao de dados para
	 * o seguimento do uso da aplicacao.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param progressDialog Carregador flutuante para indicar ao usuario
	 * sobre o processamento em execucao.
	 * @param listener Objeto a ser notificado ao final da execucao.
	 */
	public static void initUserAccess(final Context context, final ProgressDialog progressDialog, final UserInitAccessListener listener) {
		// getUserIdentifier().getID() is read without checks, so the user must already be
		// identified before this is called.
		AuthWebServiceAccessTask<UserInitAccess> task = new AuthWebServiceAccessTask<UserInitAccess>();
		task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/initAccess");
		task.addParameter("plataform", Constants.ANDROID_PLATAFORM);
		task.addParameter("appVersion", AppHelper.getVersionCode(context));
		
		// Location is sent only when the stored permission is true (true also when never stored)
		// and a last known fix exists. Otherwise latitude and longitude are omitted.
		boolean userAllowLocation = SharedPreferencesHelper.getBoolean(context, ContextKey.SESSION_LOCATION_PERMISSION, true);
		if (userAllowLocation) {
			Location userLocation = getLastUserLocation(context);
			if (userLocation != null) {
				task.addParameter("latitude", userLocation.getLatitude());
				task.addParameter("longitude", userLocation.getLongitude());
			}
		}
		
		task.setTaskListener(new WebServiceAccessTaskListener<UserInitAccess>() {

			@Override
			public UserInitAccess doInBackground(HttpResponseResult result) throws Exception {
				// An HTTP error status yields null. onAfterExecute then calls showError with no
				// exception, which removes the user's session.
				if (!result.isHttpError()) {
					return JsonHelper.stringToModel(result.getResult(), UserInitAccess.class);
				}
				return null;
			}

			@Override
			public void onAfterExecute(UserInitAccess result) {
				if (result == null) {
					InitializationHelper.showError(context, null, progressDialog, listener);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Version is checked before user, so an outdated app reports the version
					// message even if the user is also invalid. The session is handled only when
					// the dialog button is pressed.
					if (!result.success) {
						int message = R.string.alert_error_login;
						if (!result.validVersion) {
							message = R.string.alert_error_app_version;
						} else if (!result.validUser) {
							message = R.string.alert_error_user_invalid;
						}
						DialogHelper.showAlertDialog(context
								, R.string.alert_error_title
								, message
								, new DialogButtonListener() {
							@Override
							public void onClick(int buttonPosition, Dialog dialog) {
								dialog.dismiss();
								InitializationHelper.triggerResponse(context, listener, false);
							}
						});
					} else {
						// Armazenar dados do usuario ativo
						User user = CinequanonContext.getUserInstance();
						// The counters are stored before onSuccess, so the listener already sees
						// the updated user.
						user.setTotalUnreadNotifications(result.unreadNotifications);
						user.setWaitingPermission(result.waitingPermission);
						user.setWaitingInitAccess(false);
						
						if (listener != null) {
							listener.onSuccess();
						}
					}
				}
			}

			@Override
			public void onError(Exception error) {
				InitializationHelper.showError(context, error, progressDialog, listener);
			}
		});
		task.execute();
	}
	/**
	 * Interpreta a exception apresentada por parametro, se pertencer a erros de conexao
	 * preserva a sessao do usuario sem desloga-lo da aplicacao, apenas impossibilita o acesso 
	 * aos dados, caso contrario remove a sessao do usuario.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param error Exception a ser interpretada.
	 * @param progressDialog Carregador flutuante para indicar ao usuario
	 * sobre o processamento em execucao.
	 * @param listener Objeto a ser notificado ao final da execucao.
	 */
	static void showError(Context context, Exception error, ProgressDialog progressDialog, UserInitAccessListener listener) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		boolean userSessionPersists = false;
		if (error != null) {
			Class<? extends Exception> clazz = error.getClass();
			// Caso sejam problemas de conexao preserva sessao do usuario (nao desloga),
			// apenas impede o acesso aos dados
			if (clazz == HttpHostConnectException.class || clazz == NoHttpResponseException.class || clazz == UnknownHostException.class || clazz == ConnectTimeoutException.class) {
				userSessionPersists = true;
			}
		}
		triggerResponse(context, listener, userSessionPersists);
	}
	/**
	 * Encaminha notificacao para o listener apropriado apos identificar o erro por Http
	 * e remove sessao do usuario se necessario.
	 * 
	 * @param listener Objeto a ser notificado ao final da execucao.
	 * @param userSessionPersists Indica se a sessao do usuario deve persistir, impedindo o acesso
	 * aos dados, sem no entanto deslogar o usuario da aplicacao.
	 */
	static void triggerResponse(Context context, UserInitAccessListener listener, boolean userSessionPersists) {
		User user = CinequanonContext.getUserInstance();
		// The session is removed only when it does not persist. waitingInitAccess is true exactly
		// when the user stays logged in.
		if (!userSessionPersists) {
			user.removeCurrentSession(context);
		}
		user.setWaitingInitAccess(userSessionPersists);
		if (listener != null) {
			// Every failure path ends here. The flag tells the listener whether the user is still
			// logged in.
			listener.onError(userSessionPersists);
		}
	}
	/**
	 * Tenta localizar a ultima localizacao do usuario, caso nao seja possivel recupera-la
	 * retorna o valor {@code null} para indicar a falha.
	 * 
	 * @param context Contexto da aplicacao.
	 * @return a ultima localizacao do usuario.
	 */
	public static Location getLastUserLocation(Context context) {
		// Network is tried before GPS, and GPS only when network gave no fix. Any exception, such
		// as a missing location permission, is logged and null is returned.
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isGPSEnabled || isNetworkEnabled) {
				if (locationManager != null) {
					// Buscando primeiro via NETWORK_PROVIDER, depois via GPS
					if (isNetworkEnabled) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (isGPSEnabled && location == null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
				}
			}
		} catch (Exception e) {
			Log.e("InitializationHelper", "Erro ao buscar localização do usuário: " + e.getMessage());
		}
        return location;
	}
	
}
