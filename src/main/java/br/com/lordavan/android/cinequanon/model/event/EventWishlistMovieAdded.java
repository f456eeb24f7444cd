package br.com.lordavan.android.cinequanon.model.event;

/**
 * Wishlist movie added message data
 * 
 */
public class EventWishlistMovieAdded {
	
}
