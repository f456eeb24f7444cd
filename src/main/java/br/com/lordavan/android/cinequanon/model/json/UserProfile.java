package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Full profile of a user. Unlike UserData, loginType is a raw int and birthday is a Date rather
 * than a string. Counts default to zero, and genrePreferences defaults to null.
 */
public class UserProfile implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** User first name */
    public String firstName;

    /** User last name */
    public String lastName;

    /** User full name */
    public String fullName;

    /** User date of birth */
    public Date birthday;

    /** User gender */
    public String gender;

    /** User bio */
    public String bio;

    /** User's following count */
    public int followingCount;

    /** User's followers count */
    public int followersCount;

    /** User's wishlist count */
    public int wishlistCount;

    /** User's movies count */
    public int moviesCount;

    /** User's login type */
    public int loginType;

    /** User's email */
    public String email;

    /** User's id on the social network */
    public String externalID;

    /** User's network size */
    public int networkSize;

    /** Flag for sponsor user */
    public boolean sponsor;

    /** User's genre preferences */
    public List<Integer> genrePreferences;

    /** Marker indicating if this user is following by current user */
    public boolean following;

    /** Marker indicating if this user is deleted */
    public boolean deleted;
}
