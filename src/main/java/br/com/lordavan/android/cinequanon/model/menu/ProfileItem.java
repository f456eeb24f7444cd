/*
 * A menu row that holds only a menu option and reports the PROFILE_ITEM ordinal as its view type.
 */
package br.com.lordavan.android.cinequanon.model.menu;

import android.content.Context;

import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.interfaces.MenuItemInterface;

public class ProfileItem implements MenuItemInterface {
	private final MenuItem options;

	public ProfileItem(final Context pContext, final MenuItem options) {
		this.options = options;
	}

	@Override
	public int getViewType() {
		// Returns 2, the position of PROFILE_ITEM in RowType.
		return RowType.PROFILE_ITEM.ordinal();
	}

	@Override
	public MenuItem getMenuItemOptions() {
		return options;
	}
}
