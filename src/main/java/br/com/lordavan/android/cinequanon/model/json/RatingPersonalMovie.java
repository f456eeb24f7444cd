package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Per-user movie row. Unlike the summary classes, it does not implement RankingItemInterface.
 */
public class RatingPersonalMovie implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Movie ID */
    public int movie_id;

    /** Movie name */
    public String title;

    /** Movie original name */
    public String titleOriginal;

    /** Poster image */
    public String poster;

    /** User reviews of this movie counter */
    public int reviews_counter;

}
