package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.json.Comment;

import java.util.ArrayList;

/**
 * Object model to comments list response
 */
public class Comments extends ArrayList<Comment> {

    /** Class serial */
    private static final long serialVersionUID = 1L;
}
