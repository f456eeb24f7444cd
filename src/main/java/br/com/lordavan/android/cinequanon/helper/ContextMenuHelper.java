/*
 * Static helper that shows bottom-sheet action menus for a movie, a post or a comment and turns
 * the chosen action into bus events, dialogs, a web request, a fragment change or a trailer
 * intent. Each show method clears the shared current movie, post and comment, stores the item it
 * was given, builds its menu from a layout with options removed according to flags or authorship,
 * and shows it. The click listeners run later and read those static fields, so they act on the
 * item of the last menu shown. The three builders are created on first use and reused until
 * destroyMenus.
 */
package br.com.lordavan.android.cinequanon.helper;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.fragments.MovieActionFragment;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.fragments.classification.ClassificationDetailFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineFragment;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.menu.LeftMenu;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.event.EventCommentDelete;
import br.com.lordavan.android.cinequanon.model.event.EventCommentReply;
import br.com.lordavan.android.cinequanon.model.event.EventMenuToggle;
import br.com.lordavan.android.cinequanon.model.event.EventPostDelete;
import br.com.lordavan.android.cinequanon.model.event.EventReportProblem;
import br.com.lordavan.android.cinequanon.model.event.EventWishlistMovieAdded;
import br.com.lordavan.android.cinequanon.model.event.EventWishlistMovieRemoved;
import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.listener.DialogButtonListener;
import br.com.lordavan.commons.listener.DialogTextInputButtonListener;

import com.cocosw.bottomsheet.BottomSheet;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.Date;

public final class ContextMenuHelper {

    /**
     * Builders are kept across calls; each holds the listener made with the activity passed when
     * that builder was created.
     */
    private static BottomSheet.Builder menuMovieBuilder;
    private static BottomSheet.Builder menuPostBuilder;
    private static BottomSheet.Builder menuCommentBuilder;
    /**
     * Item of the menu most recently shown; the click and dialog callbacks read it because they
     * have no other link to the item.
     */
    private static MovieSearch currentMovie;
    private static Post currentPost;
    private static Comment currentComment;

    private ContextMenuHelper() {
        throw new UnsupportedOperationException("A classe ContextMenuHelper nao deve ser instanciada.");
    }

    /**
     * Drops the cached builders so the next show call creates new ones with the activity it is
     * given; the current items are not cleared here.
     */
    public static void destroyMenus() {
        menuMovieBuilder = null;
        menuPostBuilder = null;
        menuCommentBuilder = null;
    }

    /**
     * Reset before each menu so a value left from an earlier menu cannot leak into the new one,
     * e.g. a post from a post menu being reported when a plain movie menu follows.
     */
    private static void clearData() {
        currentPost = null;
        currentComment = null;
        currentMovie = null;
    }

    public static void showMovieActions(final FragmentActivity context,
                                        final MovieSearch movieSearch, boolean showWishListOpt, boolean showDeleteOpt) {

        // Nothing is shown while the activity is finishing, and in that case the current items are
        // left as they were.
        if (!context.isFinishing()) {
            clearData();

            currentMovie = movieSearch;
            if (menuMovieBuilder == null) {
                menuMovieBuilder = new BottomSheet.Builder(context).title(R.string.search_actions_header_title).grid()
                        .listener(getMovieActionsListerner(context));
            }

            menuMovieBuilder.sheet(R.layout.menu_action_movie);

            if (!showWishListOpt) {
                menuMovieBuilder.removeSheet(R.id.menu_movie_action_item_wishlist);
            }
            if (!showDeleteOpt) {
                menuMovieBuilder.removeSheet(R.id.menu_movie_action_item_delete);
            }

            BottomSheet menuMovie = menuMovieBuilder.build();
            // The trailer option stays visible but is disabled when the movie has no trailer ID;
            // playTrailer checks the ID again.
            menuMovie.setActionEnabled(R.id.menu_movie_action_item_trailer, currentMovie.movieTrailerID != null);
            menuMovie.show();
        }
    }

    /**
     * Maps the option IDs of the movie menu to actions; the report option passes a movie-specific
     * message resource, and any other ID is ignored.
     */
    private static OnClickListener getMovieActionsListerner(final FragmentActivity context) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opt) {
                switch (opt) {
                    case R.id.menu_movie_action_item_classification:
                        rateMovie(context);
                        break;
                    case R.id.menu_movie_action_item_wishlist:
                        // This option always adds; removal goes through the delete option and its
                        // confirmation.
                        toggleMovieWishlist(context, true);
                        break;
                    case R.id.menu_movie_action_item_trailer:
                        playTrailer(context);
                        break;
                    case R.id.menu_movie_action_item_delete:
                        deleteMovieWishlist(context);
                        break;
                    case R.id.menu_movie_action_report_problem:
                        reportAbusePost(context, R.string.msg_report_problem_movie);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Keeps both the post and its movie, since the rate, wishlist and trailer options work on the
     * movie while edit, delete and report work on the post.
     */
    public static void showPostActions(final FragmentActivity context, final Post post, MovieSearch movieSearch) {

        if (!context.isFinishing()) {
            clearData();

            currentPost = post;
            currentMovie = movieSearch;
            if (menuPostBuilder == null) {
                menuPostBuilder = new BottomSheet.Builder(context).title(R.string.search_actions_header_title).grid()
                        .listener(getPostActionsListerner(context));
            }

            menuPostBuilder.sheet(R.layout.menu_action_post);

            // The user counts as the author only when a signed-in ID equals post.userID. With no
            // identifier, or a null userID, edit and delete are hidden and report is shown. The
            // author sees edit and delete but no report option. With no identifier, the wishlist
            // option, which needs one, is hidden too.
            boolean isAuthor = false;
            UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
            if (userIdentifier != null) {
                String userID = userIdentifier.getID();

                if (post.userID != null && post.userID.equals(userID)) {
                    isAuthor = true;
                }
            } else {
                menuPostBuilder.removeSheet(R.id.menu_post_action_item_wishlist);
            }

            if (!isAuthor) {
                menuPostBuilder.removeSheet(R.id.menu_post_action_item_edit);
                menuPostBuilder.removeSheet(R.id.menu_post_action_item_delete);
            } else {
                menuPostBuilder.removeSheet(R.id.menu_post_action_item_report_problem);
            }

            BottomSheet menuPost = menuPostBuilder.build();
            // The movie passed with the post is dereferenced here, so it must not be null; as in
            // the movie menu, a missing trailer ID only disables the trailer option.
            menuPost.setActionEnabled(R.id.menu_post_action_item_trailer, currentMovie.movieTrailerID != null);
            menuPost.show();
        }
    }

    /**
     * Same dispatch as the movie menu, with post edit and delete added and the report text chosen
     * for posts.
     */
    private static OnClickListener getPostActionsListerner(final FragmentActivity context) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opt) {
                switch (opt) {
                    case R.id.menu_post_action_item_classification:
                        rateMovie(context);
                        break;
                    case R.id.menu_post_action_item_wishlist:
                        toggleMovieWishlist(context, true);
                        break;
                    case R.id.menu_post_action_item_trailer:
                        playTrailer(context);
                        break;
                    case R.id.menu_post_action_item_edit:
                        editPost(context);
                        break;
                    case R.id.menu_post_action_item_delete:
                        deletePost(context);
                        break;
                    case R.id.menu_post_action_item_report_problem:
                        reportAbusePost(context, R.string.msg_report_problem_post);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Authorship is decided as in the post menu but calls comment.userID.equals directly, so the
     * comment must carry a user ID. The author gets delete but not reply or report; anyone else
     * gets reply and report but not delete. With no signed-in identifier, the user is treated as
     * not the author.
     */
    public static void showCommentActions(final FragmentActivity context, final Comment comment) {
        if (!context.isFinishing()) {
            clearData();

            currentComment = comment;
            if (menuCommentBuilder == null) {
                menuCommentBuilder = new BottomSheet.Builder(context).title(R.string.search_actions_header_title).grid()
                        .listener(getCommentActionsListerner(context));
            }

            menuCommentBuilder.sheet(R.layout.menu_action_comment);

            boolean isAuthor = false;
            UserIdentifier userIdentifier = CinequanonContext.getUserInstance().getUserIdentifier();
            if (userIdentifier != null) {
                String userID = userIdentifier.getID();

                if (comment.userID.equals(userID)) {
                    isAuthor = true;
                }
            }

            if (!isAuthor) {
                menuCommentBuilder.removeSheet(R.id.menu_comment_action_item_delete);
            } else {
                menuCommentBuilder.removeSheet(R.id.menu_comment_action_item_reply);
                menuCommentBuilder.removeSheet(R.id.menu_comment_action_item_report_problem);
            }

            BottomSheet menuComment = menuCommentBuilder.build();
            menuComment.show();
        }
    }

    private static OnClickListener getCommentActionsListerner(final FragmentActivity context) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opt) {
                switch (opt) {
                    case R.id.menu_comment_action_item_reply:
                        // Reply posts an event carrying a user identifier built from the comment
                        // author's ID and full name, and leaves the reply itself to whichever bus
                        // subscriber handles it.
                        EventCommentReply event = new EventCommentReply();
                        event.userIdentifier = new UserIdentifier(currentComment.userID, currentComment.userFullName);
                        CinequanonContext.getInstance().bus.post(event);
                        break;
                    case R.id.menu_comment_action_item_delete:
                        deleteComment(context);
                        break;
                    case R.id.menu_comment_action_item_report_problem:
                        reportAbusePost(context, R.string.msg_report_problem_comment);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Hands the current post to the fragment now in the main frame, with TimelineFragment as
     * sender and ClassificationDetailFragment as receiver, then shows a new
     * ClassificationDetailFragment. The fragment in the main frame must be a BaseFragment, or the
     * cast fails.
     */
    private static void editPost(FragmentActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        BaseFragment currentFragment = (BaseFragment) fm.findFragmentById(R.id.main_frame);
        currentFragment.sendData(TimelineFragment.class, ClassificationDetailFragment.class, currentPost);
        FragmentUtil.display(context, new ClassificationDetailFragment(), true);
    }

    private static void deletePost(Context context) {
        DialogHelper.showConfirmDialog(context, R.string.post_action_delete_title, R.string.post_action_delete, new DialogButtonListener() {
            @Override
            public void onClick(int buttonPosition, Dialog dialog) {
                // Button position 1 counts as confirmation here and in the other confirm dialogs;
                // any other button only dismisses.
                if (buttonPosition == 1) {
                    EventPostDelete event = new EventPostDelete();
                    event.post = currentPost;
                    CinequanonContext.getInstance().bus.post(event);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for a free-text report and posts it only on button 1 with non-empty text. The target
     * comes from the current items: a post gives its postID, while a comment gives its postID and
     * commentID, and the movie ID is set only when neither ID is present. Example: reporting from
     * a comment menu sends the comment's postID and commentID and no movie ID. The confirmation
     * toast is shown as soon as the event is posted.
     */
    private static void reportAbusePost(final Context context, int subTitleResID) {
        DialogHelper.showTextInputDialog(context, R.string.bt_action_report_problem, subTitleResID, new DialogTextInputButtonListener() {
            @Override
            public void onClick(int buttonPosition, String textInputted, Dialog dialog) {
                if (buttonPosition == 1) {
                    if (textInputted != null && !textInputted.isEmpty()) {
                        String postID = null;
                        if (currentPost != null) {
                            postID = currentPost.postID;
                        } else if (currentComment != null) {
                            postID = currentComment.postID;
                        }

                        EventReportProblem event = new EventReportProblem();
                        event.message = textInputted;
                        event.postID = postID;
                        event.commentID = currentComment != null ? currentComment.commentID : null;

                        if (event.postID == null && event.commentID == null && currentMovie != null) {
                            event.movieID = currentMovie.movieID;
                        }

                        CinequanonContext.getInstance().bus.post(event);

                        String message = ResourceHelper.getStr(context, R.string.alert_success_report_problem);
                        NotificationHelper.longToast(context, message);
                    }
                }

                dialog.dismiss();
            }
        });
    }

    private static void deleteComment(Context context) {
        DialogHelper.showConfirmDialog(context, R.string.comments_msg_remove_title, R.string.comments_msg_remove,
                new DialogButtonListener() {
                    @Override
                    public void onClick(int buttonPosition, Dialog dialog) {
                        if (buttonPosition == 1) {
                            EventCommentDelete event = new EventCommentDelete();
                            // Values are read from currentComment when the user confirms, not when
                            // the dialog opened, so a menu shown in between would change the
                            // target.
                            event.commentPosition = currentComment.position;
                            event.postID = currentComment.postID;
                            event.commentID = currentComment.commentID;
                            CinequanonContext.getInstance().bus.post(event);
                        }

                        dialog.dismiss();
                    }
                });
    }

    /**
     * First posts a forced menu close, then waits LeftMenu.MENU_DELAY before switching fragments,
     * so the close has that much time to run first. The Handler is created on the thread of the
     * click listener, and the runnable later passes currentMovie, as read at that moment, from
     * MovieActionFragment to ClassificationDetailFragment.
     */
    private static void rateMovie(final FragmentActivity context) {
        EventMenuToggle event = new EventMenuToggle();
        event.forceClose = true;
        CinequanonContext.getInstance().bus.post(event);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = context.getSupportFragmentManager();
                BaseFragment currentFragment = (BaseFragment) fm.findFragmentById(R.id.main_frame);
                currentFragment.sendData(MovieActionFragment.class, ClassificationDetailFragment.class, currentMovie);
                FragmentUtil.display(context, new ClassificationDetailFragment(), true);
            }
        }, LeftMenu.MENU_DELAY);
    }

    /**
     * Asks for confirmation, then reuses toggleMovieWishlist with tagged set to false.
     */
    private static void deleteMovieWishlist(final Context context) {
        DialogHelper.showConfirmDialog(context, R.string.wishlist_msg_remove_title, R.string.wishlist_msg_remove,
                new DialogButtonListener() {
                    @Override
                    public void onClick(int buttonPosition, Dialog dialog) {
                        if (buttonPosition == 1) {
                            toggleMovieWishlist(context, false);
                        }

                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends a POST to the signed-in user's movieWishlist endpoint under API_V1_URL, so a user
     * identifier is required. The request carries tagged, movieID, the current time as an ISO date
     * and, when a post is current, its postID. The toast and bus event follow task.execute()
     * directly and do not depend on the request's result. Adding posts an event with no data;
     * removing posts the movie ID.
     */
    private static void toggleMovieWishlist(Context context, boolean tagged) {
        AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
        task.setUrl(Constants.API_V1_URL
                + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/movieWishlist");

        task.setRequestType(RequestType.POST);
        task.addParameter("tagged", Boolean.toString(tagged));
        task.addParameter("movieID", currentMovie.movieID);
        task.addParameter("date", DateHelper.withDefault().formatAsISO(new Date()));
        if (currentPost != null) {
            task.addParameter("postID", currentPost.postID);
        }

        task.execute();

        int message = tagged ? R.string.alert_success_wishlist_add : R.string.alert_success_wishlist_remove;
        NotificationHelper.longToast(context, message);

        if (tagged) {
            EventWishlistMovieAdded event = new EventWishlistMovieAdded();
            CinequanonContext.getInstance().bus.post(event);
        } else {
            EventWishlistMovieRemoved event = new EventWishlistMovieRemoved();
            event.movieID = currentMovie.movieID;
            CinequanonContext.getInstance().bus.post(event);
        }
    }

    private static void playTrailer(Context context) {
        if (currentMovie.movieTrailerID != null) {
            Intent intent = new Intent(null,
                    Uri.parse("ytv://" + currentMovie.movieTrailerID), context, OpenYouTubePlayerActivity.class);
            context.startActivity(intent);
        }
    }
}
