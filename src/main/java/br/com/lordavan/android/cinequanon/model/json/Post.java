package br.com.lordavan.android.cinequanon.model.json;

import br.com.lordavan.android.cinequanon.model.json.list.Comments;
import br.com.lordavan.android.cinequanon.model.tags.HashTag;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Object model to post response
 */
public class Post implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** ID of this Post */
    public String postID;

    /** Facebook post ID */
    public String facebookPostID;

    /** User ID of this post */
    public String userID;

    /** User full name of this post */
    public String userFullName;

    /** ID of this movie */
    public int movieID;

    /** Movie title */
    public String title;

    /** Movie original title */
    public String titleOriginal;

    /** Movie poster URL */
    public String poster;

    /** Movie poster URL (P) */
    public String posterP;

    /** Movie rating */
    public float rating;

    /** Movie trailer ID */
    public String trailerID;

    /** Movie on theaters date */
    public Date movieDate;

    /** Date of this Post */
    public Date date;

    /** Type of this Post */
    public int type;

    /** Campaign or new movie type */
    public int campaignType;

    /** Post content */
    public String content;

    /** Marker if the current user like this Post */
    public boolean liked;

    /** Marker if this Post was in user's wishlist */
    public boolean wishTagged;

    /** How much users like this Post */
    public int likes;

    /** Stamps signmarks */
    public List<Integer> stamps;

    /** How much user comments count in this Post */
    public int repliesCount;

    /** Computed comments in this Post */
    public Comments replies;

    /** Last comments in this Post */
    public Comments lastReplies;

    /** Marker if the action bar of this Post is opened */
    public boolean actionbarOpened;

    /** Marker if the stamps action bar of this Post is shown */
    public boolean actionbarStamps;

    /** Last update date of this Post */
    public Date lastUpdate;

    /** Computed mentions in this Post */
    public List<UserMention> mentions;

    /** Computed hash tags in this Post */
    public List<HashTag> hashTags;

    //
    //  Addicional transient properties
    //

    /** Using for forced load new movie poster. */
    public boolean posterLoaded;
}
