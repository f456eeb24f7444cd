package br.com.lordavan.android.cinequanon.model.json;

import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.interfaces.RankingItemInterface;

import java.io.Serializable;
import java.util.Date;

/**
 * Global ranking row. Its view type sets it apart from RatingPersonalSumary, which implements the
 * same interface.
 */
public class RatingGlobalSumaryMovie implements Serializable, RankingItemInterface {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Movie ID */
    public int movie_id;

    /** Movie name */
    public String title;

    /** Movie original name */
    public String titleOriginal;

    /** Poster image */
    public String posterP;

    /** Poster image */
    public String posterG;

    /** Trailer ID */
    public String trailerID;

    /** Movie rating */
    public float rating;

    /** Movie votes */
    public int votes;

    /** Date */
    public Date date;

    @Override
    public int getViewType() {
        // Ordinal of GLOBAL, so reordering RankingTabType constants changes this value.
        return RankingTabType.GLOBAL.ordinal();
    }
}
