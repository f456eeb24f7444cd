package br.com.lordavan.android.cinequanon.model.json;

import java.io.Serializable;
import java.util.Date;

/**
 * Object model to news list response
 */
public class News implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** News ID */
    public String newsID;

    /** News title */
    public String title;

    /** News caption */
    public String summary;

    /** News content */
    public String content;

    /** News date */
    public Date date;

    /** News feed name */
    public String feedName;

    /** Thumb image of this news */
    public String thumb;

    /** Public URL of this news */
    public String url;

    /** Marker if the current user clicked this news link */
    public boolean readed;

    /** Likes count of this news */
    public int likes;

    /** Marker if the current user like this news */
    public boolean liked;

    //
    //  Addicional transient properties
    //

    /** Using for forced load new thumb image. */
    public boolean thumbLoaded;
}
