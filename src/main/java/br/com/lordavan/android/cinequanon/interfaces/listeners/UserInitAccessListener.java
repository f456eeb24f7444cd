/*
 * Abstract base with no-op success and error hooks, so subclasses override only what they need.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

public abstract class UserInitAccessListener {

	public void onSuccess(){}

	public void onError(boolean preserveUserSession){}

}
