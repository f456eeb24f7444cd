package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;
import java.util.Date;

/**
 * Wishlist entry for a movie, optionally tied to a post. The post fields stay null when no post is
 * attached. posterLoaded starts false on every new instance.
 */
public class MovieWishlist implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Movie ID */
    public int movieID;

    /** Movie poster URL (G) */
    public String moviePosterG;

    /** Movie poster URL (P) */
    public String moviePosterP;

    /** Using for forced load new movie poster. */
    public boolean posterLoaded;

    /** Movie title */
    public String movieTitle;

    /** Movie PTBR title */
    public String movieTitlePTBR;

    /** Movie trailer ID */
    public String movieTrailerID;

    /** Movie director or directors */
    public String movieDirector;

    /** Movie on theaters date */
    public Date movieDate;

    /** Date of this Post */
    public Date date;

    /** Date of post include to wishlist */
    public Date postDate;

    /** User ID of this post, if tag is a post */
    public String postUserID;

    /** User full name of this post */
    public String postUserFullName;

    /** ID of this post, if tag is a post */
    public String postID;
}
