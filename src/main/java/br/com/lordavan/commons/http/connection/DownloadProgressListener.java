package br.com.lordavan.commons.http.connection;

/**
 * Interface com o proposito de prover metodos para tratar o progresso do download.
 */
public interface DownloadProgressListener {
	
	/**
	 * Este metodo ira notificar sobre o progresso do download em andamento. 
	 * @param progress o progresso atual do download.
	 */
	void onProgressUpdate(final Integer progress);
}
