package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.enums.MenuItem;

/**
 * Class to represent menu click message data
 * 
 */
public class EventMenuClick {
	
	/**
	 * Selected menu item
	 */
	public MenuItem item;
}
