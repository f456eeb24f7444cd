/*
 * Concrete listener whose callbacks are all the inherited no-ops.
 */
package br.com.lordavan.commons.http.task;

public class EmptyWebServiceAccessTaskListener<T> extends WebServiceAccessTaskListener<T> {
}
