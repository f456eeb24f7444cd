/*
 * Holds the settings HeaderHolder applies to a header: button types and listeners, whether the
 * logo or the title shows, and the title text, string resource and icon. setDisplayLogo also
 * resets the title fields to -1 and the empty string, which HeaderHolder reads as unset. It must
 * therefore be called before any setTitle.
 */
package br.com.lordavan.android.cinequanon.helper.header;

import android.view.View;

public class HeaderSpecification {
	private HeaderButtonType leftButtonType;
	private HeaderButtonType rightButtonType;
	private View.OnClickListener leftButtonListener;
	private View.OnClickListener rightButtonListener;
	private View.OnClickListener notificationButtonListener;
	private boolean displayLogo;
	private int titleResource;
	private String title;
	private int icon;
	
	public HeaderSpecification() {
		this(true);
	}
	
	/**
	 * With false, the fields keep Java defaults (0 and null) rather than those markers until
	 * setDisplayLogo is called.
	 */
	public HeaderSpecification(boolean defaulValues) {
		if (defaulValues) {
			setDisplayLogo(true);
		}
	}
	
	public HeaderButtonType getLeftButtonType() {
		return leftButtonType;
	}

	public void setLeftButtonType(HeaderButtonType leftButtonType) {
		this.leftButtonType = leftButtonType;
	}

	public HeaderButtonType getRightButtonType() {
		return rightButtonType;
	}

	public void setRightButtonType(HeaderButtonType rightButtonType) {
		this.rightButtonType = rightButtonType;
	}

	public View.OnClickListener getLeftButtonListener() {
		return leftButtonListener;
	}

	public void setLeftButtonListener(View.OnClickListener leftButtonListener) {
		this.leftButtonListener = leftButtonListener;
	}
	
	public View.OnClickListener getRightButtonListener() {
		return rightButtonListener;
	}

	public void setRightButtonListener(View.OnClickListener rightButtonListener) {
		this.rightButtonListener = rightButtonListener;
	}
	
	public View.OnClickListener getNotificationButtonListener() {
		return notificationButtonListener;
	}

	public void setNotificationButtonListener(View.OnClickListener notificationButtonListener) {
		this.notificationButtonListener = notificationButtonListener;
	}

	public boolean isDisplayLogo() {
		return displayLogo;
	}

	public void setDisplayLogo(boolean displayLogo) {
		this.displayLogo = displayLogo;
		
		this.titleResource = -1;
		this.title = "";
		this.icon = -1;
	}

	public int getTitleResource() {
		return titleResource;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The icon is set only here, and setTitle(String) leaves it and the resource untouched.
	 * HeaderHolder shows a string title only while titleResource is -1.
	 */
	public void setTitle(int titleResource, int icon) {
		this.titleResource = titleResource;
		this.icon = icon;
	}
	
	public void setTitle(int titleResource) {
		this.setTitle(titleResource, -1);
	}
	
	public void setTitle(String str) {
		this.title = str;
	}

	public int getIcon() {
		return icon;
	}
}
