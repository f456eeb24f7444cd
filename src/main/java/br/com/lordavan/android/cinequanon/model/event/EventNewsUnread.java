package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.enums.NotificationType;

/**
 * Class to represent news list have unread message
 * 
 */
public class EventNewsUnread {
	
	//Attributes ===========================================================================================
	
	/**
	 * Notification type
	 */
	public NotificationType notificationType;
}
