/*
 * A concrete ArrayList of User entries; it has the same shape as UserNetwork but is a distinct
 * type.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.User;

import java.util.ArrayList;

public class UserFriends extends ArrayList<User> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
