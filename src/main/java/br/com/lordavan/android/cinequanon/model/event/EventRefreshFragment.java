package br.com.lordavan.android.cinequanon.model.event;

/**
 * Change message data indicating that the active screen must be refreshed
 * 
 */
public class EventRefreshFragment {
	
}
