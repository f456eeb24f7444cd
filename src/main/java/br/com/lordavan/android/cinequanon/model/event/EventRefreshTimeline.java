package br.com.lordavan.android.cinequanon.model.event;

/**
 * Change message data indicating that the timeline data must be refresh
 * 
 */
public class EventRefreshTimeline {
	
}
