package br.com.lordavan.android.cinequanon.model.menu;

import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.interfaces.MenuItemInterface;

/**
 * Menu row for a section title. Its view type is the HEADER_ITEM ordinal, so it depends on the
 * order of RowType.
 */
public class HeaderItem implements MenuItemInterface {
	private final MenuItem options;
	private final String name;

	public HeaderItem(MenuItem options, String name) {
		this.options = options;
		this.name = name;
	}

	@Override
	public int getViewType() {
		return RowType.HEADER_ITEM.ordinal();
	}

	public String getName() {
		return name;
	}

	@Override
	public MenuItem getMenuItemOptions() {
		return options;
	}
}
