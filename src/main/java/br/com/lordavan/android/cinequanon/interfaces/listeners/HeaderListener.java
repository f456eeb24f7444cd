/*
 * Callback fired when a header is clicked; it takes no arguments.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

public interface HeaderListener {

	public void onHeaderClick();

}
