/*
 * Pairs each header button with its normal and hover drawable resources. HeaderHolder passes these
 * to SelectorHelper.selector when a HeaderSpecification names the button. UNLIKE_BUTTON reuses
 * LIKE_BUTTON's two drawables in reverse order, so its resting state shows the hover icon.
 */
package br.com.lordavan.android.cinequanon.helper.header;

import br.com.lordavan.android.cinequanon.R;

public enum HeaderButtonType {
	MENU_BUTTON(R.drawable.icon_menu, 
				R.drawable.icon_menu_hover), 
	REFRESH_BUTTON(R.drawable.icon_refresh,
				   R.drawable.icon_refresh_hover), 
	BACK_BUTTON(R.drawable.icon_back, 
				R.drawable.icon_back_hover), 
	CONFIRM_BUTTON(R.drawable.icon_ok,
				   R.drawable.icon_ok_hover),
	SETTINGS_BUTTON(R.drawable.icon_settings,
					R.drawable.icon_settings_hover),
	UNFOLLOW_BUTTON(R.drawable.icon_network_unfollow_action,
					R.drawable.icon_network_unfollow_action_hover),
	FOLLOW_BUTTON(R.drawable.icon_network_follow_action,
				  R.drawable.icon_network_follow_action_hover),
	LIKE_BUTTON(R.drawable.icon_likes_g,
				R.drawable.icon_likes_g_hover),
	UNLIKE_BUTTON(R.drawable.icon_likes_g_hover,
				  R.drawable.icon_likes_g),
	OPTIONS_BUTTON(R.drawable.icon_options, 
				   R.drawable.icon_options_hover);
	
	/**
	 * Drawable resource IDs, fixed per constant when it is constructed.
	 */
	private int normalResourceId;
	private int hoverResourceId;
	
	private HeaderButtonType(int normalResourceId, int hoverResourceId) {
		this.normalResourceId = normalResourceId;
		this.hoverResourceId = hoverResourceId;
	}
	
	public final int getNormalResourceId() {
		return normalResourceId;
	}
	
	public final int getHoverResourceId() {
		return hoverResourceId;
	}
}
