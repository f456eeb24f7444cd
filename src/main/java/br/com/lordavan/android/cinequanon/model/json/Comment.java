package br.com.lordavan.android.cinequanon.model.json;

import br.com.lordavan.android.cinequanon.model.tags.HashTag;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Comment on a post thread. position orders it within that thread. mentions and hashTags stay null
 * until they are assigned.
 */
public class Comment implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Comment ID */
    public String commentID;

    /** Comment post ID */
    public String postID;

    /** User ID of this comment */
    public String userID;

    /** User fullname of this comment */
    public String userFullName;

    /** Comment content */
    public String content;

    /** Comment sent date */
    public Date date;

    /** Comment position on a list of comments on a thread */
    public int position;

    /** Comment computed mentions */
    public List<UserMention> mentions;

    /** Comment computed hash tags */
    public List<HashTag> hashTags;

}
