package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.json.Post;

/**
 * Class to represent post delete message data
 * 
 */
public class EventPostDelete {
	
	/**
	 * post
	 */
	public Post post;
}
