/*
 * Shared constant naming the UTF-8 character encoding as a string.
 */
package br.com.lordavan.commons.http.contract;

public interface Constants {

    String UTF8 = "utf-8";
}
