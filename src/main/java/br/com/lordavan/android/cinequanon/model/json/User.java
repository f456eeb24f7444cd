package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Basic user entry, held by the UserFriends and UserNetwork lists.
 */
public class User implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** User ID */
    public String userID;

    /** User full name */
    public String userFullName;

    /** Marker indicating if this user is following by current user */
    public boolean following;
}
