package br.com.lordavan.android.cinequanon.model;

import java.util.Date;

/**
 * Wrapper class of a user rating
 *
 */
public class UserClassification {
	
	/**
	 * Attribute rating value
	 */
	public float rating;
	
	/**
	 * Attribute rating date
	 */
	public Date date;
	
	/**
	 * Attribute user comment
	 */
	public String comment;
	
	/**
	 * Attribute array with all stamps selected by user 
	 */
	public Integer[] stamps;
	
	/**
	 * Attribute movie identifier
	 */
	public String movieId;
	
	/**
	 * Attribute user name
	 */
	public String username;
}
