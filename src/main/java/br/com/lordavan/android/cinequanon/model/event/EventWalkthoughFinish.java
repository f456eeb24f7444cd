package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent walkthough finish message data
 * 
 */
public class EventWalkthoughFinish {
	
}
