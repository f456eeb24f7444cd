package br.com.lordavan.commons.http;

import br.com.lordavan.commons.http.connection.HttpRequestBuilder;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta classe eh responsavel por conter metodos estaticos para auxiliar processos relacionados ao protocolo HTTP.
 */
public final class HttpHelper {

	/**
	 * Construtor com a finalidade de prover comportamento nulo e inalteravel para a classe.
	 */
	private HttpHelper() {
		super();
		// The constructor always throws, so even a reflective call cannot create an instance; the
		// class offers only static methods.
		throw new UnsupportedOperationException("A classe HttpHelper nao deve ser instanciada.");
	}

	/**
	 * Ira realizar uma requisicao HTTP para a url informada usando metodo GET quando o tipo de requisicao nao for
	 * informado {@link RequestType#POST} usando metodo POST.
	 * 
	 * @param type o tipo de requisicao que sera efetuada.
	 * @param url a url para onde a requisicao sera enviada.
	 * @param data JSONObject contendo os parametros enviados para o webservice.
	 * 
	 * @return HttpResponseResult o objeto contendo o resultado da requisicao.
	 * 
	 * @throws ClientProtocolException se um problema de protocolo HTTP emergir.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendRequest(final RequestType type, final String url, final JSONObject data)
			throws ClientProtocolException, IOException, JSONException {
		// The builder starts as GET, but type(type) overrides that, so a null type makes execute
		// return null instead of sending anything. data must not be null, since its keys are read
		// directly.
		return new HttpRequestBuilder().url(url).addParams(data).type(type).execute();
	}

	/**
	 * Ira realizar uma requisicao HTTP para a url informada usando metodo GET quando o tipo de requisicao nao for
	 * informado {@link RequestType#POST} usando metodo POST.
	 * 
	 * @param type o tipo de requisicao que sera efetuada.
	 * @param url a url para onde a requisicao sera enviada.
	 * @param nameValuePairs Lista de parametros no formato NameValuePair a ser enviada na requisicao.
	 * 
	 * @return HttpResponseResult o objeto contendo o resultado da requisicao.
	 * 
	 * @throws ClientProtocolException se um problema de protocolo HTTP emergir.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendRequest(final RequestType type, final String url,
			final List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException, JSONException {
		// Same rule as the JSON overload: a null type yields a null result, and a null list fails
		// when its items are copied into the builder.
		return new HttpRequestBuilder().url(url).addParams(nameValuePairs).type(type).execute();
	}

	/**
	 * Ira realizar uma requisicao GET na url passada contendo os os parametros no formato json informados.
	 * 
	 * @param url a url para ser requisitada.
	 * @param data o JSONObject contendo os dados serem enviados na requisicao.
	 * @return HttpResponseResult contendo o resultado da requisicao.
	 * @throws ClientProtocolException se ocorrer algum problema na conexao HTTP.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendGetRequest(final String url, final JSONObject data)
			throws ClientProtocolException, IOException, JSONException {
		// Each call builds a fresh client, and the returned result closes it once the body is
		// read.
		return new HttpRequestBuilder().url(url).addParams(data).get();
	}
	
	/**
	 * Ira realizar uma requisicao POST na url passada contendo os os parametros no formato json informados.
	 * 
	 * @param url a url para ser requisitada.
	 * @param data o JSONObject contendo os dados serem enviados na requisicao.
	 * @return HttpResponseResult contendo o resultado da requisicao.
	 * @throws ClientProtocolException se ocorrer algum problema na conexao HTTP.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendPostRequest(final String url, final JSONObject data)
			throws ClientProtocolException, IOException, JSONException {
		return new HttpRequestBuilder().url(url).addParams(data).post();
	}

	/**
	 * Realiza uma requisicao GET passando os parametros no formato NameValuePair informados.
	 * 
	 * @param url a url para ser requisitada.
	 * @param nameValuePairs a lista de parametros em NameValuePair a ser enviados junto a requisicao.
	 * @return o resultado da requisicao.
	 * @throws ClientProtocolException se ocorrer algum problema na conexao HTTP.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendGetRequest(final String url, final List<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException, JSONException {
		return new HttpRequestBuilder().url(url).addParams(nameValuePairs).get();
	}

	/**
	 * Realiza uma requisicao POST passando os parametros no formato NameValuePair informados.
	 * 
	 * @param url a url para ser requisitada.
	 * @param nameValuePairs a lista de parametros em NameValuePair a ser enviados junto a requisicao.
	 * @return o resultado da requisicao.
	 * @throws ClientProtocolException se ocorrer algum problema na conexao HTTP.
	 * @throws ParseException se ocorrer algum problema no parser do resultado.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public static HttpResponseResult sendPostRequest(final String url, final List<NameValuePair> nameValuePairs)
			throws ClientProtocolException, ParseException, IOException, JSONException {
		return new HttpRequestBuilder().url(url).addParams(nameValuePairs).post();
	}

	/**
	 * Gera uma mensagem de erro padrao em formato JSON baseado nos dados do HttpResponse passado como parametro.
	 * 
	 * @param httpResponse o HttpResponse que sera processado para obter a mensagem de erro.
	 * 
	 * @return a mensagem de erro em formato JSON.
	 */
	public static String montarMensagemErro(final HttpResponse httpResponse) {
		// Example: a 404 response with reason phrase "Not Found" produces
		// {"Error":{"Codigo":"404","Mensagem":"Not Found"}}. The code is written as a string, not
		// a number.
		final int status = httpResponse.getStatusLine().getStatusCode();
		final String statusMsg = httpResponse.getStatusLine().getReasonPhrase();

		// montar a mensagem de erro em formato JSON padrao.
		JSONObject error = new JSONObject();
		// Any failure while building is ignored, so this method never throws. It returns whatever
		// was added so far, which is at worst "{}".
		try {
			JSONObject errorDescriptor = new JSONObject();
			errorDescriptor.put("Codigo", String.valueOf(status));
			// org.json drops a key whose value is null, so a missing reason phrase leaves Mensagem
			// out rather than writing null.
			errorDescriptor.put("Mensagem", statusMsg);
			error.put("Error", errorDescriptor);
		} catch (Exception e) {
			// suprimido
		}

		return error.toString();
	}

	/**
	 * Verifica a existência de erro no HttpResponse a partir dos status informados e retorna true ou false,
	 * respectivamente.
	 * 
	 * @param httpResponse o HttpResponse que sera processado para verificacao.
	 * @return boolean avisando sobre erros encontrados.
	 */
	public static boolean isHttpErro(final HttpResponse httpResponse) {
		boolean isErro = false;

		final int status = httpResponse.getStatusLine().getStatusCode();

		// Only the listed codes count as errors. Other codes, such as 405, 409 or 429, and every
		// 1xx, 2xx and 3xx status return false, so isHttpError does not flag them.
		switch (status) {
		case 400:// Bad Request
		case 401:// Unautorized
		case 403:// Forbidden
		case 404:// Not Found
		case 406:// Not Acceptable
		case 413:// Request Entity Too Large
		case 414:// Request-URI Too Long
		case 500:// Internal Server Error
		case 502:// Bad Gateway
		case 503:// Service Unavailable
		case 504:// Gateway Timeout
			isErro = true;
			break;
		default:
			isErro = false;
			break;
		}

		return isErro;
	}
}
