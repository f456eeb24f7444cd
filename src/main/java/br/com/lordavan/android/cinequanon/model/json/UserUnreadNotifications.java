package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Unread notification counter. It stays zero when never assigned.
 */
public class UserUnreadNotifications implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Integer with count of Unread Notifications */
    public int count;
}
