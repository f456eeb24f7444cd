/*
 * Tells rating posts apart from sponsored posts by numeric id.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum PostType {

    RATING_MOVIE(1),
    SPONSORED(2);

    public final int id;

    private PostType(int id) {
        this.id = id;
    }

    public static PostType valueOf(long id) {
        for (PostType e : values()) {
            if (e.id == id) {
                return e;
            }
        }

        return null;
    }

    /**
     * True only for ids 1 and 2; every other id has no matching type.
     */
    public static boolean isValid(long id) {
        return valueOf(id) != null;
    }

}
