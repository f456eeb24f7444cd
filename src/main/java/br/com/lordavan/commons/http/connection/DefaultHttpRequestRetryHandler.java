package br.com.lordavan.commons.http.connection;

import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntityEnclosingRequest;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.NoHttpResponseException;
import ch.boye.httpclientandroidlib.client.HttpRequestRetryHandler;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

/**
 * Classe que implementa o HttpRequestRetryHandler customizado com o objetivo de controlar o processo de retentativa caso
 * a requisicao http falhe.
 */
public class DefaultHttpRequestRetryHandler implements HttpRequestRetryHandler {

	/**
	 * Numero de tentativas de envio.
	 */
	public static final int DEFAULT_HTTP_REQUEST_RETRY_COUNT = 2;

	/**
	 * TAG utilizado nos logs.
	 */
	public static final String TAG = "DefaultHttpRequestRetryHandler";

	/*
	 * (non-Javadoc)
	 * 
	 * @see ch.boye.httpclientandroidlib.client.HttpRequestRetryHandler#retryRequest(java.io.IOException, int,
	 * ch.boye.httpclientandroidlib.protocol.HttpContext)
	 */
	/**
	 * Utilizado para controlar a retentativa de requisicoes HTTP.
	 */
	@Override
	public boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {

		boolean retryRequest = false;

		// HttpClient passes the number of attempts made so far. The first failure arrives with 1
		// and may be retried; the second arrives with 2 and stops, so a request runs at most
		// twice. This check comes first, so it overrides every case below.
		if (executionCount >= DEFAULT_HTTP_REQUEST_RETRY_COUNT) {
			// Do not retry if over max retry count
			Log.i(TAG, "Max retry count");
		} else if (exception instanceof NoHttpResponseException) {
			// Retry if the server dropped connection on us
			Log.i(TAG, "NoHttpResponseException exception");
			retryRequest = true;
		} else if (exception instanceof SSLHandshakeException) {
			// Do not retry on SSL handshake exception
			Log.i(TAG, "SSLHandshakeException exception");
		} else if (exception instanceof SocketTimeoutException) {
			// A timeout is not retried, so a slow server costs one timeout period, not two.
			Log.i(TAG, "SocketTimeoutException exception");
		} else {
			// The current request is read from the execution context. A request carrying a body,
			// such as POST, is not retried here, since sending it twice could repeat its effect.
			final HttpRequest request = (HttpRequest) context.getAttribute("http.request");
			final boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

			// Retry if the request is considered idempotent
			if (idempotent) {
				Log.i(TAG, "Idempotent exception");
				retryRequest = true;
			}
		}

		return retryRequest;
	}
}
