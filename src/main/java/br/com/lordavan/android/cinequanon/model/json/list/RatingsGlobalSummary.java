/*
 * A concrete ArrayList of RatingGlobalSumaryMovie entries; each element reports the global ranking
 * view type through getViewType.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.RatingGlobalSumaryMovie;

import java.util.ArrayList;

public class RatingsGlobalSummary extends ArrayList<RatingGlobalSumaryMovie> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
