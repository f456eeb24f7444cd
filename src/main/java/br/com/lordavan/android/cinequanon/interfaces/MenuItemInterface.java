/*
 * Contract for menu list rows: a view type and their menu item option.
 */
package br.com.lordavan.android.cinequanon.interfaces;

import br.com.lordavan.android.cinequanon.enums.MenuItem;

public interface MenuItemInterface {
	
	public int getViewType();
	
	public MenuItem getMenuItemOptions();

}
