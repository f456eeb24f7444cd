package br.com.lordavan.commons.http.connection;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Define a resposta de HTTP por um stream
 */
public class HttpResponseStream implements Closeable {

	private File tempFile;
	private InputStream fileIn;

	public HttpResponseStream(File tempFile) {
		this.tempFile = tempFile;
	}

	/**
	 * Abre e devolve um stream de leitura do arquivo temporario.
	 * 
	 * @return o stream com o conteudo da resposta.
	 * @throws FileNotFoundException se o arquivo temporario nao existir.
	 */
	public final InputStream getContent() throws FileNotFoundException {
		// Each call opens a new stream. Only the last one is remembered, so close() closes only
		// that one.
		fileIn = new FileInputStream(this.tempFile);

		return fileIn;
	}

	/**
	 * Fecha a resposta, fechando o canal de entrada e excluindo o arquivo temporario
	 */
	@Override
	public final void close() throws IOException {

		if (this.fileIn != null) {
			this.fileIn.close();
		}

		if (this.tempFile != null) {
			// The file is deleted whether or not getContent was ever called.
			this.tempFile.delete();
		}

	}

}
