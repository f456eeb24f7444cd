package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Result of a follow action. Both flags default to false.
 */
public class UserFriendship implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Flag for successfully action */
    public boolean success;

    /** Flag for bidirectional friendship */
    public boolean bidirectionalFollowing;
}
