package br.com.lordavan.android.cinequanon.model.json;

import br.com.lordavan.android.cinequanon.enums.LoginType;

import java.io.Serializable;

/**
 * Object model received from social networks to create a user
 */
public class UserData implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** User's first name */
    public String firstName;

    /** User's last name */
    public String lastName;

    /** User's email */
    public String email;

    /** User's birthday (format: E.g.: 01/01/1990) */
    public String birthday;

    /** User's id on the social network */
    public String externalID;

    /** User's login type */
    public LoginType loginType;
}
