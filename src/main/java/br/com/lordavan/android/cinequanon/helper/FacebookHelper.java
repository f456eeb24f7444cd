package br.com.lordavan.android.cinequanon.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookImageListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookLoginListener;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Static helpers around the Facebook session and Graph requests. The private constructor throws,
 * so not even reflection can create an instance.
 */
public final class FacebookHelper {

	private FacebookHelper() {
		throw new UnsupportedOperationException("A classe FacebookHelper nao deve ser instanciada.");
	}
	/**
	 * Realiza o fechamento da sessao aberta do Facebook, se houver.
	 * 
	 */
	public static void closeSession(Session session) {
		// The token is cleared before the active session is dropped, so a later
		// Session.getActiveSession() cannot return this closed session or reuse its token.
		session.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}
	private static String deepLinkPostID;
	/**
	 * Salva a URL de navegacao, recebida atraves do evento de deep linking
	 * iniciado fora da aplicacao, para que possa ser retornada o destino
	 * apropriado atraves do metodo {@link #getDeepLink()}.
	 * 
	 * @param url Endereco a ser destrinchado em sua estrutura.
	 */
	public static void saveDeepLink(Uri url) {
	    // Keeps only what follows "/post/": a path "/post/123" is saved as "123". Every "/post/"
	    // occurrence is removed, and a path without it is saved whole.
	    deepLinkPostID = url.getPath().replace(Constants.VIEW_POST_URL, "");
	}
	/**
	 * Recupera informacao do link navegado, se houver, a fim de que possa apresentar 
	 * o destino esperado, conforme solicitado inicialmente pelo usuario.
	 * 
	 */
	public static String getDeepLink() {
	    return deepLinkPostID;
	}
	/**
	 * Limpa o deep link salvo em {@link FacebookHelper#deepLinkPostID}.
	 * 
	 */
	public static void clearDeepLink() {
		// After clearing, getDeepLink returns an empty string instead of null, so callers must
		// treat both as no pending link.
		deepLinkPostID = "";
	}
	/**
	 * Solicita os dados basicos do usuario logado atraves do Facebook.
	 * 
	 * @param session Sessao de autenticacao do usuario.
	 * @param listener Objeto a ser notificao ao final da execucao da requisicao.
	 */
	public static void getUserInfo(Session session, final FacebookLoginListener listener) {
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // The listener is called only when a user came back. A failed request notifies
                // nobody.
                if (user != null) {
                    Log.i("UserSingleton", "Usuário logado: " + user.getName());
                    if (listener != null) {
                    	listener.onCompleted(user);
                    }
                }
            }
        });
		request.executeAsync();
	}
	/**
	 * Solicitar imagem do usuario do Facebook e notificar ao tratador informado ao final da execucao.
	 * 
	 * @param session Sessao de autenticacao do usuario.
	 * @param listener Objeto a ser notificao ao final da execucao da requisicao.
	 */
	public static void getUserImage(final Activity activity, Session session, final FacebookImageListener listener) {
	    Bundle params = new Bundle();
	    params.putString("fields", "picture");
	    Request request = new Request(session, "me", params, HttpMethod.GET, new Request.Callback() {
         	@Override
         	public void onCompleted(Response response) {
         		GraphObject picture = response.getGraphObject();
         		if (picture != null) {
					try {
						// The URL is read from picture.data.url in the response. If any level is
						// missing, the JSONException is printed and the listener is never called.
						final String url = picture.getInnerJSONObject().getJSONObject("picture").getJSONObject("data").getString("url");
						// The download runs off the main thread, where Android forbids network
						// access. The bitmap is handed back on the UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final Bitmap bmpImage = BitmapFactory.decodeStream(HttpRequest(url));
								activity.runOnUiThread(new Runnable() {
									public void run() {
										listener.onCompleted(bmpImage);
									}
								});
							}
						}).start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
         		}
         	}
         });
	    Request.executeBatchAsync(request);
	}
	/**
	 * Realiza requisicao HTTP e retorna resultado da mesma. Retorno contem objeto InputStream gerado
	 * com base na leitura da conexao.
	 * 
	 * @param strUrl Endereco de requisicao.
	 */
	static InputStream HttpRequest(String strUrl){
        // Returns null on any failure, from a malformed URL to a connection error. The stream is
        // left open for the caller to read and close.
        InputStream content = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(strUrl));
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            content = httpEntity.getContent();       
        } catch (Exception e) {
           e.printStackTrace();
        }       
		return content;
    }

}
