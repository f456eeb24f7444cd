/*
 * A concrete ArrayList of Post entries, keeping all list behaviour and serializability unchanged.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.Post;

import java.util.ArrayList;

public class Posts extends ArrayList<Post> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
