package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.enums.NotificationType;

/**
 * Class to represent fragments have unread message
 * 
 */
public class EventNotificationReceived {
	
	//Attributes ===========================================================================================
	
	/**
	 * Notification type
	 */
	public NotificationType notificationType;
}
