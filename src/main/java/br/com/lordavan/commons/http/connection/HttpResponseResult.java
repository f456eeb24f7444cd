package br.com.lordavan.commons.http.connection;

import android.content.Context;

import br.com.lordavan.commons.http.HttpHelper;
import br.com.lordavan.commons.http.contract.Constants;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Possui a resposta de uma requisição HTTP
 * 
 */
public class HttpResponseResult {
	private boolean httpError;
	private HttpResponse response;
	private CloseableHttpClient client;
	private String strResult;

	/**
	 * Construtor padrao.
	 */
	public HttpResponseResult(CloseableHttpClient httpClient, HttpResponse httpResponse) {
		this.client = httpClient;
		this.response = httpResponse;

		// The error flag is computed once, from the status line, when the result is built.
		this.httpError = HttpHelper.isHttpErro(this.response);
	}

	/**
	 * Realiza a leitura do corpo da resposta em encoding padrão "utf-8" e, caso ainda não tenha sido encapsulado em um
	 * objeto String, cria um.
	 * 
	 * Observação: Este método assume que o corpo da resposta é texto.
	 * 
	 * @return String com o conteúdo.
	 * @throws ParseException Lançado quando nao for possivel fazer o parse.
	 * @throws IOException se nao for possivel obter o contedudo.
	 */
	public final String getResult() throws ParseException, IOException {
		return getResult(Constants.UTF8);
	}

	/**
	 * Realiza a leitura do corpo da resposta utilizando o encoding informado e, caso ainda não tenha sido encapsulado em
	 * um objeto String, cria um.
	 * 
	 * Observação: Este método assume que o corpo da resposta é texto.
	 * 
	 * @return String com o conteúdo.
	 * 
	 * @throws ParseException Lançado quando nao for possivel fazer o parse.
	 * @throws IOException se nao for possivel obter o contedudo.
	 */
	public final String getResult(final String encoding) throws ParseException, IOException {
		// The body is read and cached only on the first call, so the encoding argument is ignored
		// afterwards. The client is closed in finally on every call, even when reading fails, so
		// the first read ends the connection. Later calls return the cached string.
		try {
			if (this.strResult == null) {

				this.strResult = EntityUtils.toString(this.response.getEntity(), encoding);
			}

			return this.strResult;
		} finally {
			if (this.client != null) {
				this.client.close();
			}
		}
	}

	/**
	 * Grava o corpo da resposta em um arquivo temporario e devolve um HttpResponseStream para le-lo. Uma vez que o
	 * stream seja usado, a instancia de HttpResponseResult nao será mais utilizável.
	 * 
	 * @param context o contexto da aplicacao.
	 * @return o stream contendo o conteudo da resposta.
	 * 
	 * @throws IllegalStateException se ocorrer algum problema.
	 * @throws IOException se nao for possivel ler a resposta ou gravar o arquivo temporario.
	 */
	public final HttpResponseStream getStreamResponse(Context context) throws IllegalStateException, IOException {
		try {
			// create a temporary file to store the input stream to
			final String fileName = "tmp_" + String.valueOf(System.nanoTime());
			final File cacheDir = context.getCacheDir();
			final File tempFile = new File(cacheDir.getPath() + "/" + fileName);
			final OutputStream tempFileOut = new FileOutputStream(tempFile);
			final InputStream responseIn = this.response.getEntity().getContent();
			// write input stream to temporary file
			int len;
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = responseIn.read(buf)) > 0)
				tempFileOut.write(buf, 0, len);
			tempFileOut.close();
			responseIn.close();
			return new HttpResponseStream(tempFile);
		} finally {
			if (this.client != null) {
				this.client.close();
			}
		}
	}

	/**
	 * @return the {@link #httpError}
	 */
	public final boolean isHttpError() {
		return httpError;
	}

	public final HttpResponse getResponse() {
		return response;
	}
}
