package br.com.lordavan.android.cinequanon.helper;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.content.Context;
import android.util.Log;

import br.com.lordavan.android.cinequanon.enums.PlataformType;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.User;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.googleservices.gcm.GCMEventListener;
import br.com.lordavan.commons.googleservices.gcm.GCMHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;

/**
 * Classe auxiliadora de funcionamentos relacionado a tecnologia GCM.
 * 
 *
 */
public class GCMUtil {

	/**
	 * volatile is what makes the double-checked locking below hold: no thread can see a reference
	 * to a half-built instance.
	 */
	private static volatile GCMUtil instance = null;
	/**
	 * Static, but reassigned by every constructor call, so after clear() the next getInstance
	 * builds a fresh helper.
	 */
	private static GCMHelper gcmHelper;
	/**
	 * Inicializa a API no objeto {@link GCMHelper} com a chave informada
	 * no Google Console API.
	 * 
	 */
	private GCMUtil() {
		gcmHelper = new GCMHelper(Constants.GCM_SENDER_ID);
	}
	/**
	 * Recupera a instancia unica da classe.
	 * 
	 */
	public static GCMUtil getInstance() {
		if (instance == null) {
			synchronized (GCMUtil.class) {
				if (instance == null) {
					instance = new GCMUtil();
				}
			}
		}
		return instance;
	}
	/**
	 * Remove objetos instanciados para liberacao de referencias.
	 * 
	 */
	public void clear() {
		// Uses the same lock as getInstance, so clearing cannot interleave with construction.
		synchronized (GCMUtil.class) {
			gcmHelper = null;
			instance = null;
		}
	}
	/**
	 * @see GCMUtil#manageDeviceGCM(Context, boolean)
	 * @param context Contexto da aplicacao.
	 */
	public void registerDevice(Context context) {
		manageDeviceGCM(context, true);
	}
	/**
	 * @see GCMUtil#manageDeviceGCM(Context, boolean)
	 * @param context Contexto da aplicacao.
	 */
	public void unregisterDevice(Context context) {
		manageDeviceGCM(context, false);
	}
	/**
	 * Prepara o cadastro do dispositivo para receber mensagens via GCM,
	 * ou para remove-lo da cadastro. Sera enviado para o controller correspondente
	 * na API a encarregada de responder a requisicao o valor do plataformID
	 * da plataforma Android. O registrationID sera retornado
	 * pelo tratador do retorno da requisicao.
	 * 
	 * @param context Contexto da aplicacao.
	 * @param register {@code true}, para indicar que o registro será cadastrando, 
	 * ou {@code false} para indicar que o registro sera removido.
	 */
	private void manageDeviceGCM(Context context, final boolean register) {
		// Recupera os dados unicos do usuario e plataforma para compor
		// a URL da API
		User currentUser = CinequanonContext.getUserInstance();
		final UserIdentifier userIdentifier = currentUser.getUserIdentifier();
		
		// Without a user identifier and ID, nothing is registered or removed, and nothing is
		// logged or reported.
		boolean userIsValid = userIdentifier != null && userIdentifier.getID() != null;
		if (userIsValid) {
			String id = userIdentifier.getID();
			// Montar URL REST para cadastrar/remover dispositivo na API
			final String baseURL = Constants.API_V1_URL + id;
			
			if (register) {
				// GCM errors are ignored. The backend is contacted only after GCM reports success.
				gcmHelper.registerInBackground(context, new GCMEventListener() {
					@Override
					public void onSuccess(String registrationID) {
						sendRegistrationIdToBackend(registrationID, baseURL + "/registerDevice");
					}
					@Override
					public void onError(Exception error) { }
				});
				
			} else {
				gcmHelper.unregisterInBackground(context, new GCMEventListener() {
					@Override
					public void onSuccess(String registrationID) {
						sendRegistrationIdToBackend(registrationID, baseURL + "/unregisterDevice");
					}
					@Override
					public void onError(Exception error) { }
				});
			}
		}
	}
	
	/**
	 * Envia o ID do registro do usuario junto ao servidor de GCM
	 * proprio da aplicacao, a fim de manter referencia do destinatario.
	 * 
	 * @param registrationID Codigo registrado pelo servidor de GCM ao dispositivo do usuario.
	 * @param url URL para acessar servidor de GCM proprio da aplicacao.
	 */
	private void sendRegistrationIdToBackend(String registrationID, final String url){
		// Posts the Android platform ID and the registration ID. The server reply is only logged,
		// and failures only reach the log.
		AuthWebServiceAccessTask<String> gcmTask = new AuthWebServiceAccessTask<String>();
		gcmTask.setRequestType(RequestType.POST);
		gcmTask.setUrl(url);
		gcmTask.addParam("plataformID", String.valueOf(PlataformType.Android.id));
		gcmTask.addParam("registrationID", registrationID);
		gcmTask.setTaskListener(new WebServiceAccessTaskListener<String>() {
			@Override
			public String doInBackground(HttpResponseResult result) throws Exception {
				return result.getResult();
			}
			@Override
			public void onAfterExecute(String result) {
				if (result != null) {
					Log.i(GCMUtil.class.getName(), "Resposta servidor de GCM da aplicação" + result);
				}
			}
			@Override
			public void onError(Exception error) {
				Log.e(GCMUtil.class.getName(), "Erro ao sincronizar com servidor de GCM da aplicação", error);
			}
		});
		gcmTask.execute();
	}

	

}
