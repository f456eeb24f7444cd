/*
 * A concrete ArrayList of RatingPersonalSumary entries, each of which reports the personal ranking
 * view type.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;

import java.util.ArrayList;

public class RatingsPersonalSummary extends ArrayList<RatingPersonalSumary> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
