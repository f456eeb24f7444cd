package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent user data update message data
 * 
 */
public class EventUserDataUpdate {
	
}
