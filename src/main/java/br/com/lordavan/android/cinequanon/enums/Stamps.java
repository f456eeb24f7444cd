/*
 * Defines each stamp's id, label string, normal and hover drawables, good or bad alignment, and
 * the ids of the stamps that contradict it. Most opposed stamps share a normal drawable and differ
 * in hover drawable or alignment. valueOf finds a stamp by id, getLabel resolves its text with a
 * Context, and getColor reads the border color through the stamp's alignment.
 */
package br.com.lordavan.android.cinequanon.enums;

import android.content.Context;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.commons.helper.ResourceHelper;

public enum Stamps {

    /**
     * oppositeList holds the ids of contradicting stamps, and every list is symmetric. For
     * example, STAMP_GOOD_LENGTH lists 4 and 5, and each of those lists 3 along with the other
     * one, so any one of the three excludes the other two.
     */
    STAMP_GOOD_VILLAIN(1, R.string.stamp_1, R.drawable.stamp_1, R.drawable.stamp_1_good, StampAlignment.GOOD, new int[] {2}),
    STAMP_BAD_VILLAIN(2, R.string.stamp_2, R.drawable.stamp_1, R.drawable.stamp_1_bad, StampAlignment.BAD, new int[] {1}),
    STAMP_GOOD_LENGTH(3, R.string.stamp_3, R.drawable.stamp_2, R.drawable.stamp_2_good, StampAlignment.GOOD, new int[] {4, 5}),
    STAMP_TOO_LONG(4, R.string.stamp_4, R.drawable.stamp_2, R.drawable.stamp_2_bad, StampAlignment.BAD, new int[] {3, 5}),
    STAMP_TOO_SHORT(5, R.string.stamp_5, R.drawable.stamp_2, R.drawable.stamp_2_bad, StampAlignment.BAD, new int[] {3, 4}),
    STAMP_GOOD_SPECIAL_EFFECTS(6, R.string.stamp_6, R.drawable.stamp_3, R.drawable.stamp_3_good, StampAlignment.GOOD, new int[] {7}),
    STAMP_BAD_SPECIAL_EFFECTS(7, R.string.stamp_7, R.drawable.stamp_3, R.drawable.stamp_3_bad, StampAlignment.BAD, new int[] {6}),
    STAMP_GOOD_DIRECTOR(8, R.string.stamp_8, R.drawable.stamp_4, R.drawable.stamp_4_good, StampAlignment.GOOD, new int[] {9}),
    STAMP_BAD_DIRECTOR(9, R.string.stamp_9, R.drawable.stamp_4, R.drawable.stamp_4_bad, StampAlignment.BAD, new int[] {8}),
    STAMP_GOOD_SOUNDTRACK(10, R.string.stamp_10, R.drawable.stamp_5, R.drawable.stamp_5_good, StampAlignment.GOOD, new int[] {11}),
    STAMP_BAD_SOUNDTRACK(11, R.string.stamp_11, R.drawable.stamp_5, R.drawable.stamp_5_bad, StampAlignment.BAD, new int[] {10}),
    STAMP_GOOD_ENDING(12, R.string.stamp_12, R.drawable.stamp_6, R.drawable.stamp_6_good, StampAlignment.GOOD, new int[] {13}),
    STAMP_WEIRD_ENDING(13, R.string.stamp_13, R.drawable.stamp_7, R.drawable.stamp_7_bad, StampAlignment.BAD, new int[] {12}),
    STAMP_GOOD_PLOT(14, R.string.stamp_14, R.drawable.stamp_8, R.drawable.stamp_8_good, StampAlignment.GOOD, new int[] {15}),
    STAMP_BAD_PLOT(15, R.string.stamp_15, R.drawable.stamp_8, R.drawable.stamp_8_bad, StampAlignment.BAD, new int[] {14}),
    STAMP_MALE_PROTAGONIST_GOOD(16, R.string.stamp_16, R.drawable.stamp_9, R.drawable.stamp_9_good, StampAlignment.GOOD, new int[] {17}),
    STAMP_MALE_PROTAGONIST_BAD(17, R.string.stamp_17, R.drawable.stamp_9, R.drawable.stamp_9_bad, StampAlignment.BAD, new int[] {16}),
    STAMP_FEMALE_PROTAGONIST_GOOD(18, R.string.stamp_18, R.drawable.stamp_10, R.drawable.stamp_10_good, StampAlignment.GOOD, new int[] {19}),
    STAMP_FEMALE_PROTAGONIST_BAD(19, R.string.stamp_19, R.drawable.stamp_10, R.drawable.stamp_10_bad, StampAlignment.BAD, new int[] {18}),
    STAMP_CHOREOGRAPHY_GOOD(20, R.string.stamp_20, R.drawable.stamp_11, R.drawable.stamp_11_good, StampAlignment.GOOD, new int[] {21}),
    STAMP_CHOREOGRAPHY_BAD(21, R.string.stamp_21, R.drawable.stamp_11, R.drawable.stamp_11_bad, StampAlignment.BAD, new int[] {20}),
    /**
     * Stamps built with the five-argument constructor (this one and ids 25 to 27) have a null
     * oppositeList rather than an empty array, so readers must check for null before iterating.
     */
    STAMP_USELESS_CHARACTER(22, R.string.stamp_22, R.drawable.stamp_12, R.drawable.stamp_12_bad, StampAlignment.BAD),
    STAMP_SMART(23, R.string.stamp_23, R.drawable.stamp_13, R.drawable.stamp_13_good, StampAlignment.GOOD, new int[] {24}),
    STAMP_DUMB(24, R.string.stamp_24, R.drawable.stamp_13, R.drawable.stamp_13_bad, StampAlignment.BAD, new int[] {23}),
    STAMP_CUTE(25, R.string.stamp_25, R.drawable.stamp_14, R.drawable.stamp_14_good, StampAlignment.GOOD),
    STAMP_FUNNY(26, R.string.stamp_26, R.drawable.stamp_15, R.drawable.stamp_15_good, StampAlignment.GOOD),
    STAMP_MAGIC(27, R.string.stamp_27, R.drawable.stamp_16, R.drawable.stamp_16_good, StampAlignment.GOOD),
    STAMP_ADAPTATION_GOOD(28, R.string.stamp_28, R.drawable.stamp_17, R.drawable.stamp_17_good, StampAlignment.GOOD, new int[] {29}),
    STAMP_ADAPTATION_BAD(29, R.string.stamp_29, R.drawable.stamp_17, R.drawable.stamp_17_bad, StampAlignment.BAD, new int[] {28}),
    STAMP_PHOTO_GOOD(30, R.string.stamp_30, R.drawable.stamp_18, R.drawable.stamp_18_good, StampAlignment.GOOD, new int[] {31}),
    STAMP_PHOTO_BAD(31, R.string.stamp_31, R.drawable.stamp_18, R.drawable.stamp_18_bad, StampAlignment.BAD, new int[] {30});

    public int id;
    public int stringId;
    public int normalResourceId;
    public int hoverResourceId;
    public StampAlignment alignment;
    public int[] oppositeList;

    Stamps (int id, int stringId, int normalResourceId, int hoverResourceId, StampAlignment alignment, int[] opList) {
        this.id = id;
        this.stringId = stringId;
        this.normalResourceId = normalResourceId;
        this.hoverResourceId = hoverResourceId;
        this.alignment = alignment;
        this.oppositeList = opList;
    }

    /**
     * Delegates to the full constructor, passing null for the opposites.
     */
    Stamps (int id, int stringId, int normalResourceId, int hoverResourceId, StampAlignment alignment) {
        this(id, stringId, normalResourceId, hoverResourceId, alignment, null);
    }

    /**
     * Ids run from 1 to 31 with no gaps, in declaration order; any other id returns null.
     */
    public static Stamps valueOf(int id) {
        for (Stamps en : values()) {
            if (en.id == id) {
                return en;
            }
        }
        return null;
    }

    public String getLabel(Context context) {
        return ResourceHelper.getStr(context, stringId);
    }

    /**
     * The color comes from the alignment, so all GOOD stamps share one border color and all BAD
     * stamps share another.
     */
    public int getColor(Context context) {
        return context.getResources().getColor(alignment.colorId);
    }

}
