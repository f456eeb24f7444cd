package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent notification list have all unread message reads
 * 
 */
public class EventNotificationRead {
	
}
