/*
 * A concrete ArrayList of Like entries, giving a list of likes its own named type.
 */
package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.Like;

import java.util.ArrayList;

public class Likes extends ArrayList<Like> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
