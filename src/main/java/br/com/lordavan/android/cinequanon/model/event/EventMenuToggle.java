package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent menu toggle message data
 * 
 */
public class EventMenuToggle {
	
	/**
	 * With this flag equals true the menu is 
	 * gotta be closed forcibly
	 */
	public boolean forceClose;
}
