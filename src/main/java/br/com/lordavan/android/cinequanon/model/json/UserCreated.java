package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Object model to request to create a new user in fb, tw, or CQ
 */
public class UserCreated implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Boolean for success response */
    public boolean success;

    /** User ID of this created User */
    public String userID;

    /** Token of this created User */
    public String token;
}
