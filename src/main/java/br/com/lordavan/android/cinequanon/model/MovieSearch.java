package br.com.lordavan.android.cinequanon.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple wrapper class with basic information about a film
 *
 */
public class MovieSearch implements Serializable {
	
	//Default Serial ID
	private static final long serialVersionUID = 1L;
	
	//Attributes
	public int movieID;
	/**
	 * All fields are public with no checks, and any field left unset stays null, or 0 for movieID.
	 */
	public String movieTitlePTBR;
	public String movieTitle;
	public String movieDirector;
	public Date movieDate;
	public String moviePosterP;
	public String moviePosterG;
	public String movieTrailerID;
}
