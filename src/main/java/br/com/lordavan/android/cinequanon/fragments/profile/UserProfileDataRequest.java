/*
 * Pages through a user's profile lists (posts, wishlist, followers and following) from the web
 * API, 24 items per request, and hands each batch to a registered listener. requestData picks the
 * tab's request method under one loading flag shared by all tabs, so a second call while a task is
 * in flight starts nothing. Each task parses the response in the background. Its completion
 * callback then marks the tab finished when a batch comes back short, advances that tab's page
 * counter, notifies the listener and clears the flag. The listener should be set before
 * requesting, because notifications made without one are dropped.
 */
package br.com.lordavan.android.cinequanon.fragments.profile;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.support.v4.app.FragmentActivity;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserProfileTabListener;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.profile.list.MoviesWishlist;
import br.com.lordavan.android.cinequanon.model.profile.list.Posts;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollower;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollowing;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;

import java.util.ArrayList;

public class UserProfileDataRequest {

    /**
     * Sent as the limit parameter, and also the end-of-list test: a batch of 24 leaves more to
     * fetch, while a batch of 10 marks the tab finished.
     */
    private final long QUERY_BATCH_SIZE = 24;

    /**
     * Each tab keeps its own counter, starting at 0 and rising by one only after a non-empty batch
     * arrives.
     */
    private long postsPage;
    private long wishlistPage;
    private long followersPage;
    private long followingPage;

    /**
     * Shared by all four tabs, so at most one request from this object is outstanding at a time.
     */
    private boolean loading;

    /**
     * Once set, nothing in this class clears these, so later requests for that tab return without
     * any network call.
     */
    private boolean postsEOF;
    private boolean wishlistEOF;
    private boolean followersEOF;
    private boolean followingEOF;

    /**
     * Holds the outcome of the latest request of any tab, not a per-tab state.
     */
    private boolean isLastRequestEOF;

    private UserIdentifier userIdentifier;

    private UserProfileTabListener listener;

    private FragmentActivity context;

    public UserProfileDataRequest(FragmentActivity context, UserIdentifier userIdentifier) {
        this.context = context;
        this.userIdentifier = userIdentifier;

        postsEOF = false;
        wishlistEOF = false;
        followersEOF = false;
        followingEOF = false;

        isLastRequestEOF = false;

        setLoading(false);
    }

    /**
     * Returns true when a task was started and also when one is already running, since the switch
     * is then skipped. It returns false only when the chosen tab had already reached its end.
     */
    public boolean requestData(UserProfileTabType type) {
        boolean isRequesting = true;

        if (!loading) {
            // Set before the switch and held while the asynchronous task runs; the request methods
            // return right after execute, and the task callbacks clear it.
            setLoading(true);
            switch (type) {
                case POSTS:
                    isRequesting = requestPosts();
                    break;
                case WISHLIST:
                    isRequesting = requestWishlist();
                    break;
                case FOLLOWERS:
                    isRequesting = requestFollowers();
                    break;
                case FOLLOWING:
                    isRequesting = requestFollowing();
                    break;
            }

            // No task was started, so no callback would clear the flag; without this reset every
            // tab would stay blocked.
            if (!isRequesting) {
                isLastRequestEOF = true;
                setLoading(false);
            }
        }
        return isRequesting;
    }

    public void setDataLoadListener(UserProfileTabListener listener) {
        this.listener = listener;
    }

    private boolean requestPosts() {
        boolean isRequesting = true;

        if (!postsEOF) {
            AuthWebServiceAccessTask<Posts> task = new AuthWebServiceAccessTask<>();
            // The path uses the profile owner's ID, while watcher_userID carries the logged-in
            // user's ID.
            task.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/profileMovielist");
            task.addParameter("page", postsPage);
            task.addParameter("limit", QUERY_BATCH_SIZE);
            task.addParameter("watcher_userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
            task.setTaskListener(new WebServiceAccessTaskListener<Posts>() {

                @Override
                public Posts doInBackground(HttpResponseResult result) throws Exception {
                    Posts posts = null;
                    // A response rejected by checkHttpResult yields null, which the completion
                    // callback treats as the end of the list.
                    if (CinequanonContext.checkHttpResult(context, result)) {
                        posts = JsonHelper.stringToModel(result.getResult(), Posts.class);
                    }
                    return posts;
                }

                @Override
                public void onAfterExecute(Posts posts) {
                    // A null result, an empty list or a short one such as 10 items all end the
                    // tab; exactly 24 items keep it open.
                    if (posts == null ||
                            posts.isEmpty() ||
                            posts.size() < QUERY_BATCH_SIZE) {
                        postsEOF = true;
                    }
                    isLastRequestEOF = postsEOF;

                    // A null result marks the tab finished but sends nothing to the listener,
                    // unlike onError, which sends an empty list.
                    if (posts != null) {
                        notifyListener(UserProfileTabType.POSTS, posts);
                        // A short final batch still advances the page, but the EOF flag stops any
                        // further fetch.
                        if (!posts.isEmpty()) {
                            postsPage++;
                        }
                    }

                    setLoading(false);
                }

                @Override
                public void onError(Exception error) {
                    // Neither EOF nor the page changes here, so the next request for this tab
                    // retries the same page.
                    setLoading(false);
                    NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_movie_list));
                    notifyListener(UserProfileTabType.POSTS, new Posts());
                }
            });
            task.execute();
        } else {
            isRequesting = false;
        }

        return isRequesting;
    }

    /**
     * Follows the same flow as requestPosts, with the wishlist endpoint, counter and EOF flag.
     */
    private boolean requestWishlist() {
        boolean isRequesting = true;

        if (!wishlistEOF) {
            AuthWebServiceAccessTask<MoviesWishlist> task = new AuthWebServiceAccessTask<>();
            task.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/wishlist");
            task.addParameter("page", wishlistPage);
            task.addParameter("limit", QUERY_BATCH_SIZE);
            task.addParameter("watcher_userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
            task.setTaskListener(new WebServiceAccessTaskListener<MoviesWishlist>() {

                @Override
                public MoviesWishlist doInBackground(HttpResponseResult result) throws Exception {
                    MoviesWishlist movies = null;
                    if (CinequanonContext.checkHttpResult(context, result)) {
                        movies = JsonHelper.stringToModel(result.getResult(), MoviesWishlist.class);
                    }
                    return movies;
                }

                @Override
                public void onAfterExecute(MoviesWishlist movies) {
                    if (movies == null ||
                            movies.isEmpty() ||
                            movies.size() < QUERY_BATCH_SIZE) {
                        wishlistEOF = true;
                    }
                    isLastRequestEOF = wishlistEOF;

                    if (movies != null) {
                        notifyListener(UserProfileTabType.WISHLIST, movies);
                        if (!movies.isEmpty()) {
                            wishlistPage++;
                        }
                    }

                    setLoading(false);
                }

                @Override
                public void onError(Exception error) {
                    setLoading(false);
                    NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_movie_list));
                    notifyListener(UserProfileTabType.WISHLIST, new MoviesWishlist());
                }
            });
            task.execute();
        } else {
            isRequesting = false;
        }

        return isRequesting;
    }

    private boolean requestFollowers() {
        boolean isRequesting = true;

        if (!followersEOF) {
            requestUsers(UserProfileTabType.FOLLOWERS,
                    UserNetworkFollower.class, true);
        } else {
            isRequesting = false;
        }

        return isRequesting;
    }

    private boolean requestFollowing() {
        boolean isRequesting = false;

        if (!followingEOF) {
            isRequesting = true;

            requestUsers(UserProfileTabType.FOLLOWING,
                    UserNetworkFollowing.class, false);
        }

        return isRequesting;
    }

    /**
     * Serves both user-list tabs: getFollowers chooses the endpoint, the page counter and the EOF
     * flag, and type is the concrete list class the JSON is parsed into.
     */
    private <T extends ArrayList> void requestUsers(final UserProfileTabType tab,
                                                    final Class<T> type, final boolean getFollowers) {
        String methodName = getFollowers ?
                "profileFollowerlist" :
                "profileFollowinglist";

        // The counter is read once, when the task is built; the callback updates the field itself.
        long page = getFollowers ? followersPage : followingPage;

        AuthWebServiceAccessTask<T> task = new AuthWebServiceAccessTask<>();
        task.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/" + methodName);
        task.addParameter("page", page);
        task.addParameter("limit", QUERY_BATCH_SIZE);
        task.addParameter("watcher_userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.setTaskListener(new WebServiceAccessTaskListener<T>() {
            @Override
            public T doInBackground(HttpResponseResult result) throws Exception {
                T data = null;
                if (CinequanonContext.checkHttpResult(context, result)) {
                    data = JsonHelper.stringToModel(result.getResult(), type);
                }
                return data;
            }

            @Override
            public void onAfterExecute(T data) {
                // Unlike posts and wishlist, a null result here leaves both EOF flags and
                // isLastRequestEOF unchanged, so the tab can be requested again.
                if (data != null) {
                    if (data.isEmpty() ||
                            data.size() < QUERY_BATCH_SIZE) {
                        if (getFollowers) {
                            followersEOF = true;
                        } else {
                            followingEOF = true;
                        }
                        // A full batch sets this back to false, so the value always reflects the
                        // latest completed user-list request.
                        isLastRequestEOF = true;
                    } else {
                        isLastRequestEOF = false;
                    }

                    notifyListener(tab, data);

                    if (!data.isEmpty()) {
                        if (getFollowers) {
                            followersPage++;
                        } else {
                            followingPage++;
                        }
                    }
                }

                setLoading(false);
            }

            @Override
            public void onError(Exception error) {
                setLoading(false);
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_user_network));
                // The empty list has the tab's own class, so the listener gets the same type as on
                // success.
                ArrayList list = getFollowers ? new UserNetworkFollower() : new UserNetworkFollowing();
                notifyListener(tab, list);
            }
        });
        task.execute();
    }

    /**
     * A listener registered later does not receive batches that arrived before it was set.
     */
    private void notifyListener(UserProfileTabType type, ArrayList data) {
        if (listener != null) {
            listener.onDataLoaded(type, data);
        }
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Reports only whether the most recent request reached the end, whichever tab made it.
     */
    public boolean isEOF() {
        return isLastRequestEOF;
    }

}
