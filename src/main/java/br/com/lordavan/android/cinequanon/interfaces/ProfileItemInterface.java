/*
 * Contract for profile list rows, exposing only the view type they use.
 */
package br.com.lordavan.android.cinequanon.interfaces;

public interface ProfileItemInterface {
	
	public int getViewType();

}
