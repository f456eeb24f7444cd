package br.com.lordavan.commons.googleservices.contract;

/**
 * A separate empty-string constant for the googleservices package.
 */
public interface Constants {

	/**
	 * Constante que representa uma string vazia.
	 */
	public static final String EMPTY_STRING = "";

}
