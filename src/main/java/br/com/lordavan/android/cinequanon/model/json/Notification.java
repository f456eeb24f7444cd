package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;
import java.util.Date;

/**
 * Notification about a movie, fired by a user. posterLoaded starts false on every new instance.
 * Reference fields stay null unless assigned.
 */
public class Notification implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Movie ID of this Notification */
    public int movieID;

    /** Movie poster of this Notification */
    public String poster;

    /** Using for forced load new movie poster. */
    public boolean posterLoaded;

    /** Notification type */
    public int type;

    /** User ID of who fire this notification */
    public String userID;

    /** User full name of who fire this notification */
    public String userFullName;

    /** Date of this Notification */
    public Date date;

    /** Post ID of this Notification */
    public String postID;
}
