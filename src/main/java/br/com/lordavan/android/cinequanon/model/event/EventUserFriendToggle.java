package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent user friend toggle message data
 * 
 */
public class EventUserFriendToggle {
	
	/**
	 * User ID
	 */
	public String userID;
	
	/**
	 * Is following
	 */
	public boolean following;
}
