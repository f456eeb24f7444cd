package br.com.lordavan.android.cinequanon.model.event;

/**
 * Class to represent report problem message data
 * 
 */
public class EventReportProblem {
	
	/**
	 * Post ID
	 */
	public String postID;
	
	/**
	 * Movie ID
	 */
	public int movieID;
		
	/**
	 * Comment ID
	 */
	public String commentID;
	
	/**
	 * Message
	 */
	public String message;
}
