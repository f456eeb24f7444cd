/*
 * Names the user profile tabs, plus a LOADING state.
 */
package br.com.lordavan.android.cinequanon.enums;

public enum  UserProfileTabType {

    POSTS,
    WISHLIST,
    FOLLOWERS,
    FOLLOWING,
    LOADING;

}
