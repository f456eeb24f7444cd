package br.com.lordavan.commons.io;

import java.io.Closeable;
import java.io.IOException;

import android.util.Log;

/**
 * Classe helper para manipulacao de streams.
 * 
 */
public final class IOHelper {

	private IOHelper() {
		throw new UnsupportedOperationException("A classe IOHelper nao deve ser instanciada.");
	}

	/**
	 * Fecha o recurso informado.
	 * 
	 * @param closeable may be null, which does nothing. An IOException on close is only logged.
	 */
	public static void close(final Closeable closeable) {
		if (closeable == null)
			return;

		try {
			closeable.close();
		} catch (IOException e) {
			Log.w(IOHelper.class.getName(), "Erro ao fechar recurso", e);
		}
	}

}
