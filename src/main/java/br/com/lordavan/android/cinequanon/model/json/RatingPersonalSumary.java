/*
 * Holds a user's count of rated movies and their average rating, and identifies itself as a
 * personal ranking row.
 */
package br.com.lordavan.android.cinequanon.model.json;

import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.interfaces.RankingItemInterface;

import java.io.Serializable;

public class RatingPersonalSumary implements Serializable, RankingItemInterface {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** User movies rating number */
    public int movies_counter;

    /** User average rating */
    public float average_rating;

    @Override
    public int getViewType() {
        // The view type is the enum constant's position, so reordering the RankingTabType
        // constants changes this value.
        return RankingTabType.PERSONAL.ordinal();
    }
}
