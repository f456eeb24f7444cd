package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent post view message data
 * 
 */
public class EventPostView {
	
	/**
	 * Post ID
	 */
	public String postID;
}
