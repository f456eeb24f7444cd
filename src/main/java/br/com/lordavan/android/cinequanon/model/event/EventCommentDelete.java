package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent comment delete message data
 * 
 */
public class EventCommentDelete {
	
	/**
	 * Post ID
	 */
	public String postID;
	
	/**
	 * Comment ID
	 */
	public String commentID;
	
	/**
	 * Comment position
	 */
	public int commentPosition;
}
