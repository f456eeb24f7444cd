/*
 * Maps each half-star rating from 0 to 5 to a description string resource, which getDescription
 * turns into text with a Context.
 */
package br.com.lordavan.android.cinequanon.enums;

import android.content.Context;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.helper.ResourceHelper;

public enum RatingStars {

    RATING_TOTAL_FAILURE(0, R.string.rating_0),
    RATING_WASTE_OF_TIME(0.5f, R.string.rating_1),
    RATING_TERRIBLE(1, R.string.rating_2),
    RATING_TOLERABLE(1.5f, R.string.rating_3),
    RATING_WEAK(2, R.string.rating_4),
    RATING_WATCHABLE(2.5f, R.string.rating_5),
    RATING_GOOD_PASTIME(3, R.string.rating_6),
    RATING_WORTH_THE_TICKET(3.5f, R.string.rating_7),
    RATING_EXCEEDS_EXPECTATIONS(4f, R.string.rating_8),
    RATING_MEMORABLE(4.5f, R.string.rating_9),
    RATING_ANTHOLOGICAL(5f, R.string.rating_10);

    public float rating;
    public int descriptionResource;

    RatingStars(float rating, int descriptionResource) {
        this.rating = rating;
        this.descriptionResource = descriptionResource;
    }

    /**
     * Compares floats exactly. This works because every multiple of 0.5 is exact in binary, so
     * 3.5f matches RATING_WORTH_THE_TICKET. A computed value such as 3.4999f matches nothing and
     * returns null.
     */
    public static RatingStars valueOf(float rating) {
        for (RatingStars en : values()) {
            if (en.rating == rating) {
                return en;
            }
        }
        return null;
    }

    public String getDescription(Context context) {
        return ResourceHelper.getStr(context, descriptionResource);
    }

}
