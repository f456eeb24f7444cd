package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Login result. success stays false and the strings stay null unless set.
 */
public class UserAuthenticated implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Boolean for success response */
    public boolean success;

    /** User ID of this authenticated User */
    public String userID;

    /** Token of this authenticated User */
    public String token;

    /** User full name */
    public String fullName;
}
