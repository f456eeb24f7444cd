package br.com.lordavan.android.cinequanon.model.event;

import android.app.Activity;

import br.com.lordavan.android.cinequanon.model.UserIdentifier;

/**
 * Class to represent user profile view message data
 * 
 */
public class EventUserProfileView {
	
	/**
	 * Source activity
	 */
	public Activity source;
	
	/**
	 * User basic infos
	 */
	public UserIdentifier userIdentifier;
}
