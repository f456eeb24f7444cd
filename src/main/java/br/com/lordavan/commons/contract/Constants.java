package br.com.lordavan.commons.contract;

/**
 * Interface de constantes do pacote br.com.lordavan.commons.
 * 
 */
public interface Constants {

	/**
	 * Atributo que define o tamanho do buffer utilizado nos helpers.
	 */
	public static final int BUFFER_SIZE = 8192;

	/**
	 * Atributo que define a codificação do conteúdo utilizada nos helpers.
	 */
	public static final String UTF8 = "utf-8";

	/**
	 * Atributo que define se o modo será desenvolvedor.
	 */
	public static final boolean DEVELOPER_MODE = true;

	/**
	 * Constante que representa uma string vazia.
	 */
	public static final String EMPTY_STRING = "";

}
