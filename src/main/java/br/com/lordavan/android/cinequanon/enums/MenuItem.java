/*
 * Lists the navigation menu entries. Each entry has a numeric id, a flag saying whether it opens a
 * screen, and the fragment class for that screen. valueOf turns a stored id back into an entry.
 * instanceFragment builds a fresh fragment for entries that have a class and yields null for the
 * rest.
 */
package br.com.lordavan.android.cinequanon.enums;

import android.support.v4.app.Fragment;

import br.com.lordavan.android.cinequanon.fragments.AboutFragment;
import br.com.lordavan.android.cinequanon.fragments.InviteFriendsFragment;
import br.com.lordavan.android.cinequanon.fragments.NoConnectionFragment;
import br.com.lordavan.android.cinequanon.fragments.NotificationFragment;
import br.com.lordavan.android.cinequanon.fragments.WishlistFragment;
import br.com.lordavan.android.cinequanon.fragments.classification.ClassificationSearchFragment;
import br.com.lordavan.android.cinequanon.fragments.news.NewsFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.fragments.ranking.RankingFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineEditorsFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;

public enum MenuItem {

    /**
     * Ids run from 0 to 17 in declaration order with no repeats, so valueOf finds at most one
     * match. Every entry flagged false has a null class, and every entry flagged true has one.
     */
    USER_ITEM(0, true, UserProfileFragment.class),
    MY_MOVIES_ITEM(1, false, null),
    CLASSIFICATION_ITEM(2, true, ClassificationSearchFragment.class),
    RANKING_ITEM(3, true, RankingFragment.class),
    MOVIE_COUNTER_ITEM(4, false, null),
    WISHLIST_ITEM(5, true, WishlistFragment.class),
    FEED_ITEM(6, false, null),
    TIMELINE_ITEM(7, true, TimelineUserFragment.class),
    EDITORS_ITEM(8, true, TimelineEditorsFragment.class),
    NOTIFICATION_ITEM(9, true, NotificationFragment.class),
    NEWS_ITEM(10, true, NewsFragment.class),
    OTHERS_ITEM(11, false, null),
    ABOUT_ITEM(12, true, AboutFragment.class),
    FEEDBACK_ITEM(13, false, null),
    LOGOFF_ITEM(14, false, null),
    BETA_USERS_ITEM(15, false, null),
    INVITE_FRIENDS_ITEM(16, true, InviteFriendsFragment.class),
    NO_CONNECTION_ITEM(17, true, NoConnectionFragment.class);

    private long uniqueId;
    private boolean hasView;
    private Class<? extends Fragment> clazz;

    private MenuItem(long uniqueId, boolean hasView, Class<? extends Fragment> clazz) {
        this.uniqueId = uniqueId;
        this.hasView = hasView;
        this.clazz = clazz;
    }

    public final long getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns null for any id outside the table, for example 18 or -1.
     */
    public static MenuItem valueOf(long uniqueId) {
        for(MenuItem menu : values()) {
            if (menu.getUniqueId() == uniqueId) {
                return menu;
            }
        }

        return null;
    }

    public final boolean hasView() {
        return hasView;
    }

    public final Class<? extends Fragment> getClazz() {
        return clazz;
    }

    /**
     * Creates a new instance on each call through the class's public no-argument constructor. A
     * missing or inaccessible constructor shows up as one of the declared exceptions, and entries
     * without a class return null.
     */
    public final Fragment instanceFragment() throws java.lang.InstantiationException, java.lang.IllegalAccessException  {
        if (clazz != null && Fragment.class.isAssignableFrom(clazz)) {
            return clazz.newInstance();
        } else {
            return null;
        }
    }
}
