/*
 * Callback pair: a registration id on success, or the failure's exception.
 */
package br.com.lordavan.commons.googleservices.gcm;

public interface GCMEventListener {

	void onSuccess(String registerId);

	void onError(Exception e);

}
