package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.MovieSearch;

/**
 * Class to represent movie view message data
 * 
 */
public class EventMovieView {
	
	/**
	 * Movie Search basic data
	 */
	public MovieSearch movieSearch;
}
