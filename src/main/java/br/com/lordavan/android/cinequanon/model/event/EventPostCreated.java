package br.com.lordavan.android.cinequanon.model.event;

import java.io.Serializable;

/**
 * Class to represent post created message data
 * 
 */
public class EventPostCreated implements Serializable {

	/**
	 * A fixed ID lets stored instances still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Post ID
	 */
	public String postID;
}
