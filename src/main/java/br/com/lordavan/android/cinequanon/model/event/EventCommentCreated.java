package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.json.Comment;

/**
 * Class to represent comment created message data
 * 
 */
public class EventCommentCreated {
	
	/**
	 * Post ID
	 */
	public String postID;
	
	/**
	 * Comment
	 */
	public Comment comment;
}
