package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.UserIdentifier;

/**
 * Class to represent answer a user message data
 * 
 */
public class EventCommentReply {
	
	/**
	 * User to answer
	 */
	public UserIdentifier userIdentifier;
}
