package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;

/**
 * Object model to successful comment response
 */
public class CommentNew implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Comment ID */
    public String commentID;
}
