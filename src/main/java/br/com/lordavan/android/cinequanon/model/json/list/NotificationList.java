/*
 * A concrete ArrayList of Notification entries; it adds no members, so it behaves exactly like an
 * ArrayList.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.Notification;

import java.util.ArrayList;

public class NotificationList extends ArrayList<Notification> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
