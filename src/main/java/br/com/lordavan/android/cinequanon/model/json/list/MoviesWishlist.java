/*
 * A concrete ArrayList of MovieWishlist entries; the subclass records the element type in the
 * class itself, which a plain generic list cannot do at runtime.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.MovieWishlist;

import java.util.ArrayList;

public class MoviesWishlist extends ArrayList<MovieWishlist> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
