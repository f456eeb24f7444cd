package br.com.lordavan.commons.helper;

/**
 * Classe helper para validacao de numeros.
 * 
 */
public final class NumberHelper {

	private NumberHelper() {
		throw new UnsupportedOperationException("A classe NumberHelper nao deve ser instanciada.");
	}

	/**
	 * Verifica se o texto e um inteiro.
	 * 
	 * @param value
	 * @return true exactly when Integer.valueOf(value) would succeed; null, empty, non-digit and
	 *         out-of-range texts give false.
	 */
	public static boolean isInteger(final String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
