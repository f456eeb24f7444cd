package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.json.Post;

/**
 * Class to represent post view message data
 * 
 */
public class EventPostCommentsView {
	
	/**
	 * Post data
	 */
	public Post post;
}
