package br.com.lordavan.commons.http.connection;

/**
 * Enum para definir os tipos de métodos HTTP
 * 
 */
public enum RequestType {
	/**
	 * A constant added here would make execute return null until it is handled there.
	 */
	GET, POST
}
