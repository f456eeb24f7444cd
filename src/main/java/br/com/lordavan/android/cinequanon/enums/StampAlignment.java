/*
 * Marks a stamp as good or bad and gives the color resource for its border.
 */
package br.com.lordavan.android.cinequanon.enums;

import br.com.lordavan.android.cinequanon.R;

public enum StampAlignment {

    GOOD(1, R.color.stamp_border_good),
    BAD(2, R.color.stamp_border_bad);

    public int id;
    public int colorId;

    StampAlignment(int id, int colorId) {
        this.id = id;
        this.colorId = colorId;
    }

}
