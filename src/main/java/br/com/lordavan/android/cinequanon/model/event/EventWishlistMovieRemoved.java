package br.com.lordavan.android.cinequanon.model.event;

/**
 * Wishlist movie removed message data
 * 
 */
public class EventWishlistMovieRemoved {
	
	/**
	 * Movie id
	 */
	public int movieID;
	
	/**
	 * Movie position
	 */
	public int position;
}
