package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Unread news counter. It stays zero when never assigned.
 */
public class NewsUnread implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Integer with count of Unread News */
    public int count;
}
