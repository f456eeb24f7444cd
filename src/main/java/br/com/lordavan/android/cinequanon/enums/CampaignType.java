/*
 * Maps each campaign kind to a numeric id.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum CampaignType {

    PROMOTE(1),
    CUSTOM_POSTER(2),
    MOVIE_TRAILER(3);

    public final int id;

    private CampaignType(int id) {
        this.id = id;
    }

    /**
     * Scans every constant for the id and returns null when none matches.
     */
    public static CampaignType valueOf(long id) {
        for (CampaignType e : values()) {
            if (e.id == id) {
                return e;
            }
        }

        return null;
    }

}
