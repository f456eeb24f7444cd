package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * One user who liked an item. Both fields are null until set.
 */
public class Like implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** User ID of this like */
    public String userID;

    /** User full name of this like */
    public String userFullName;

}
