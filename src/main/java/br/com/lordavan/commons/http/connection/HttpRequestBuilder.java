package br.com.lordavan.commons.http.connection;

import android.util.Log;

import ch.boye.httpclientandroidlib.Consts;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpRequestRetryHandler;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.utils.URLEncodedUtils;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ira construir a requisicao para o servidor.
 */
public class HttpRequestBuilder {

	/**
	 * A new client is built on every get or post and stored here. The HttpResponseResult created
	 * from it takes over closing it.
	 */
	private CloseableHttpClient httpClient;
	private int connectionTimeout;
	private boolean traceEnabled = false;
	/**
	 * This stays 0 unless socketTimeout is called. HttpClient reads 0 as no read timeout, so a
	 * silent server can block the call indefinitely.
	 */
	private int socketTimeout;
	private HttpRequestRetryHandler retryHandler;
	private String url;
	private List<String[]> headers;
	private List<NameValuePair> parameters;
	private RequestType requestType;

	/**
	 * Construtor padrao.
	 */
	public HttpRequestBuilder() {
		this.parameters = new ArrayList<NameValuePair>();
		// 10000 ms is used both as the connect timeout and as the wait for a pooled connection.
		this.connectionTimeout = 10000;
		this.traceEnabled = false;
		this.headers = new ArrayList<String[]>();
		this.requestType = RequestType.GET;
	}

	/**
	 * Informa a url quer sera usada para fazer a requisicao.
	 * 
	 * @param url a url a ser informada.
	 * 
	 * @return retorna a instancia do objeto.
	 */
	public HttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Preenche o objeto HttpPost ou HttpGet com os parametros em NameValuePair.
	 * 
	 * @param json o objeto JSONObject contendo os parametros a ser enviados na requisicao.
	 * 
	 * @return retorna a instancia do objeto.
	 */
	public HttpRequestBuilder addParams(final JSONObject json) throws JSONException {
		// json must not be null. Each key becomes one parameter, with its value read as a string.
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Parameters accumulate across calls; duplicate names are kept, not replaced.
			this.parameters.add(new BasicNameValuePair(key, json.getString(key)));
		}
		return this;
	}

	/**
	 * Adiciona os parametros informados na lista de parametros. Serao injetados no conteudo da requisicao no caso de
	 * POST ou na url no caso GET.
	 * 
	 * @param listaParametros a lista de parametros a ser adicionada.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder addParams(final List<NameValuePair> listaParametros) {
		// The items are copied into this builder's own list, so later changes to the caller's list
		// have no effect. A null list fails here.
		this.parameters.addAll(listaParametros);
		return this;
	}

	/**
	 * Adiciona os headers informados na lista de headers da requisicao.
	 * 
	 * @param listaHeaders a lista de headers a serem preenchidas.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder addHeaders(final List<NameValuePair> listaHeaders) {
		for (NameValuePair nameValuePair : listaHeaders) {
			addHeader(nameValuePair.getName(), nameValuePair.getValue());
		}
		return this;
	}

	/**
	 * Informa o tempo de timeout de conexao acordado com o servidor.
	 * 
	 * @param timeout o valor em milisegundos do timeout de conexao.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder connectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
		return this;
	}

	/**
	 * Informa o tempo de timeout do socket acordado com o servidor.
	 * 
	 * @param timeout o valor em milisegundos do timeout de conexao.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder socketTimeout(int timeout) {
		this.socketTimeout = timeout;
		return this;
	}

	/**
	 * Informa a maneira quer sera usada para fazer a requisicao.
	 * 
	 * @param type o tipo de requisicao a ser feita.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder type(RequestType type) {
		// This overrides the GET default. Passing null makes execute return null.
		this.requestType = type;
		return this;
	}

	/**
	 * Informa ao objeto se ele podera ou nao fazer log da requisicao.
	 * 
	 * @param traceEnabled flag avisando sobre fazer o trace ou nao.
	 * 
	 * @return a retorna a instancia do objeto.
	 */
	public HttpRequestBuilder trace(final boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
		return this;
	}

	/**
	 * Adiciona o header manualmente na lista de headers da requisicao.
	 * 
	 * @param key a chave do header.
	 * @param value o valor do header.
	 * 
	 * @return retorna a instancia do objeto.
	 */
	public HttpRequestBuilder addHeader(String key, String value) {
		// Adicionar header
		this.headers.add(new String[] { key, value });
		return this;
	}

	/**
	 * @param retryHandler the retryHandler to set
	 * 
	 * @return retorna a instancia do objeto.
	 */
	public HttpRequestBuilder retryHandler(HttpRequestRetryHandler retryHandler) {
		this.retryHandler = retryHandler;

		return this;
	}

	/**
	 * Ira executar a requisicao com base no tipo informado.
	 * 
	 * @return a resposta da requisicao.
	 * 
	 * @throws ClientProtocolException se algum problema ocorrer durante o protocolo do HTTP.
	 * @throws ParseException Lançado quando nao for possivel fazer o parse.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public HttpResponseResult execute() throws ClientProtocolException, ParseException, IOException, JSONException {
		if (this.requestType == RequestType.GET) {
			return get();
		} else if (this.requestType == RequestType.POST) {
			return post();
		}
		// Only GET and POST are sent. A null type reaches this line, and the caller gets null
		// rather than an exception.
		return null;
	}

	/**
	 * Executa a requisicao HTTP informando os parametros no formato GET.
	 * 
	 * @return a resposta da requisicao.
	 * 
	 * @throws ClientProtocolException se algum problema ocorrer durante o protocolo do HTTP.
	 * @throws ParseException Lançado quando nao for possivel fazer o parse.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public HttpResponseResult get() throws ClientProtocolException, IOException, ParseException, JSONException {

		// preparacao para chamada
		createHttpClient();

		String webServiceUrl = this.url;
		if (!webServiceUrl.contains("?")) {
			webServiceUrl += "?";
		} else if (!webServiceUrl.endsWith("?") && !this.parameters.isEmpty()) {
			webServiceUrl += "&";
		}

		final String paramString = URLEncodedUtils.format(this.parameters, Consts.UTF_8);

		final HttpGet httpGet = new HttpGet(webServiceUrl + paramString);

		if (traceEnabled) {
			Log.i(HttpRequestBuilder.class.getName(), httpGet.getURI().toString());
		}

		// Adicionar headers
		for (String[] header : this.headers) {
			// setHeader replaces any earlier header with the same name, so when a name was added
			// twice the last value wins.
			httpGet.setHeader(header[0], header[1]);
		}

		final HttpResponse response = this.httpClient.execute(httpGet);

		return new HttpResponseResult(this.httpClient, response);
	}

	/**
	 * Executa a requisicao HTTP informando os parametros no formato POST.
	 * 
	 * @return a resposta da requisicao.
	 * 
	 * @throws ClientProtocolException se algum problema ocorrer durante o protocolo do HTTP.
	 * @throws ParseException Lançado quando nao for possivel fazer o parse.
	 * @throws IOException se a requisicao nao puder ser executada.
	 * @throws JSONException Lançado nos casos em que possa ocorrer erro de parse, formatacao, obtencao, busca, etc...
	 *         de algum JSON
	 */
	public HttpResponseResult post() throws ClientProtocolException, IOException, ParseException, JSONException {

		// preparacao para chamada
		createHttpClient();

		final HttpPost httpPost = new HttpPost(this.url);
		// Parameters go in the body as application/x-www-form-urlencoded UTF-8, not in the URL.
		httpPost.setEntity(new UrlEncodedFormEntity(this.parameters, Consts.UTF_8));

		if (traceEnabled) {
			Log.i(HttpRequestBuilder.class.getName(), httpPost.getURI().toString());
			Log.i(HttpRequestBuilder.class.getName(), this.parameters.toString());
		}

		// Adicionar headers
		for (String[] header : this.headers) {
			httpPost.setHeader(header[0], header[1]);
		}

		final HttpResponse response = this.httpClient.execute(httpPost);

		return new HttpResponseResult(this.httpClient, response);
	}

	/**
	 * Cria o client HTTP com as configuracoes setadas no objeto.
	 */
	private void createHttpClient() {

		final RequestConfig.Builder requestBuilder = RequestConfig.custom();

		// TODO - Talvez jogar estas configuracoes para dentro do helper
		requestBuilder.setConnectTimeout(this.connectionTimeout);
		requestBuilder.setConnectionRequestTimeout(this.connectionTimeout);
		requestBuilder.setSocketTimeout(this.socketTimeout);

		final HttpClientBuilder clientBuilder = HttpClientBuilder.create();

		// Without a handler, the builder keeps HttpClient's own retry behaviour.
		// DefaultHttpRequestRetryHandler applies only when passed in.
		if (retryHandler != null) {
			clientBuilder.setRetryHandler(retryHandler);
		}

		clientBuilder.setDefaultRequestConfig(requestBuilder.build());
		this.httpClient = clientBuilder.build();

	}

}
