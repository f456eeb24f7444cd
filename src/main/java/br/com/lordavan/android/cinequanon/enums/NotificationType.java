/*
 * Numbers the kinds of notification the app recognizes.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum NotificationType {

    MENTION_COMMENT(1),
    MENTION_POST(2),
    LIKE_SPONSORED_POST(3),
    MESSAGE(4),
    LIKE_POST(5),
    COMMENT_POST(6),
    FOLLOW_USER(7),
    FEED_NEWS(8);

    public final int id;

    private NotificationType(int id) {
        this.id = id;
    }

    public static NotificationType valueOf(long id) {
        for (NotificationType e : values()) {
            if (e.id == id) {
                return e;
            }
        }

        return null;
    }

    /**
     * True only for ids 1 through 8; any other id, including 0, has no matching type.
     */
    public static boolean isValid(long id) {
        return valueOf(id) != null;
    }

}
