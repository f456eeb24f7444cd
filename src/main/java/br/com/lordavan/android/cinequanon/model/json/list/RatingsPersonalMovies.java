/*
 * A concrete ArrayList of RatingPersonalMovie entries, which hold per-movie review counters and no
 * ranking view type.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.RatingPersonalMovie;

import java.util.ArrayList;

public class RatingsPersonalMovies extends ArrayList<RatingPersonalMovie> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
