/*
 * A menu row holding a menu option, a label, an image resource id and display settings.
 * getViewType returns the OPTION_ITEM ordinal so callers can tell row kinds apart by number. The
 * constructors chain, so the arrow flag is first set to true and then overridden by the more
 * specific overloads. Badge count is the only value that can change after construction.
 */
package br.com.lordavan.android.cinequanon.model.menu;

import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.interfaces.MenuItemInterface;

public class OptionItem implements MenuItemInterface {
	private final MenuItem options;
	private final String name;
	private final int resourceImage;
	/**
	 * Starts at 0 and is the only field with a setter.
	 */
	private int badgeCount;
	private boolean showArrow;
	/**
	 * Stays 0 unless the five-argument constructor is used.
	 */
	private int textColor;

	public OptionItem(MenuItem options, String name, int resourceImage) {
		this.options = options;
		this.name = name;
		this.resourceImage = resourceImage;
		this.showArrow = true;
	}
	
	public OptionItem(MenuItem options, String name, int resourceImage, boolean showArrow) {
		this(options, name, resourceImage);
		this.showArrow = showArrow;
	}
	
	public OptionItem(MenuItem options, String name, int resourceImage, int textColor, boolean showArrow) {
		this(options, name, resourceImage, showArrow);
		this.textColor = textColor;
	}	
	
	@Override
	public int getViewType() {
		return RowType.OPTION_ITEM.ordinal();
	}

	public String getName() {
		return name;
	}

	public int getResourceImage() {
		return resourceImage;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}
	
	public boolean getShowArrow() {
		return showArrow;
	}
	
	public int getTextColor() {
		return textColor;
	}

	@Override
	public MenuItem getMenuItemOptions() {
		return options;
	}
}
