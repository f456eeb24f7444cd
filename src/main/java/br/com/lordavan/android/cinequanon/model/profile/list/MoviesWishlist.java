/*
 * A typed ArrayList of profile wishlist entries with a fixed serialization version id.
 */
package br.com.lordavan.android.cinequanon.model.profile.list;

import br.com.lordavan.android.cinequanon.model.profile.MovieWishlist;

import java.util.ArrayList;

public class MoviesWishlist extends ArrayList<MovieWishlist> {
	private static final long	serialVersionUID	= 1L;
}
