/*
 * Lets the user classify a movie by giving it a star rating, picking stamps and writing a comment
 * with user mentions, then saves it through the web API and can also publish a Facebook story. Two
 * modes share one path: onDataReceived stores either a MovieSearch (new classification) or a Post
 * (edit), and renderData fills the views, first turning a Post into a MovieSearch through
 * getPostData. The header confirm button calls postData, which checks the rating and sends the
 * request. On success it goes through postOnFacebook or straight to closeFragment, which opens the
 * timeline and posts the created event on the shared bus. The listeners share the rating, the
 * postingData guard and a scroll-lock state, which toggleLockScroll switches while the comment or
 * rating bar is in use.
 */
package br.com.lordavan.android.cinequanon.fragments.classification;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.FullScreenImageActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.StampsAdapter;
import br.com.lordavan.android.cinequanon.enums.MenuItem;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.enums.Stamps;
import br.com.lordavan.android.cinequanon.fragments.MovieActionFragment;
import br.com.lordavan.android.cinequanon.fragments.WishlistFragment;
import br.com.lordavan.android.cinequanon.fragments.base.FacebookDataFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineFragment;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookPermissionListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.FacebookPublishListener;
import br.com.lordavan.android.cinequanon.model.FacebookPostObject;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.event.EventPostCreated;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.components.LockableScrollView;
import br.com.lordavan.android.cinequanon.view.components.QuotableEditTextView;
import br.com.lordavan.commons.animation.AnimationType;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.ActivityHelper;
import br.com.lordavan.commons.helper.DialogHelper;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.ExpandableHeightGridView;
import br.com.lordavan.commons.view.RoundedDrawable;
import br.com.lordavan.commons.view.image.DoubleTapImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The view, aquery and context fields used here are inherited from the base fragment chain, which
 * also supplies checkPermission and publishStory for the Facebook steps.
 */
public class ClassificationDetailFragment extends FacebookDataFragment {

    private LockableScrollView scrollView;
    private TextView name;
    private TextView year;
    private TextView ratingDescription;
    private RatingBar ratingBar;
    private DoubleTapImageView poster;
    private Button btFacebook;
    private ExpandableHeightGridView stampsGridView;
    private QuotableEditTextView comment;

    /**
     * The movie being classified: set directly for a new classification, or rebuilt from post by
     * getPostData when editing, so postData and postOnFacebook read the same fields in both modes.
     */
    private MovieSearch movieSearch;
    /**
     * Non-null only in edit mode; renderData reads it to prefill the views, and postData sends its
     * postID.
     */
    private Post post;
    /**
     * Stays -1 until the user moves the rating bar or an edited post supplies a value; postData
     * treats any negative value as no rating given.
     */
    private float rating;
    /**
     * Blocks a second submission while a request is in flight; only the failure paths reset it,
     * because on success the screen navigates away.
     */
    private boolean postingData;
    /**
     * Created in renderData, so postData relies on data having been received and rendered before
     * confirm is pressed.
     */
    private StampsAdapter stampsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Registers the publish_actions permission with the base class when the fragment is
        // created, before the Facebook toggle can call checkPermission.
        setFacebookPermissionsToRequest(Arrays.asList("publish_actions"), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        super.setCanPressBack(true);
        // Registered here and unregistered in onDestroyView, so bus registration follows the
        // lifetime of the view rather than of the fragment.
        CinequanonContext.getInstance().bus.register(this);
        initViewElements(inflater, container);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        CinequanonContext.getInstance().bus.unregister(this);
    }


    /**
     * Runs on every onCreateView, so a recreated view also resets postingData and rating rather
     * than keeping values from an earlier view.
     */
    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_classification_detail, container, false);
        initHeader();

        aquery = new AQuery(view);
        name = aquery.id(R.id.name).getTextView();
        year = aquery.id(R.id.year).getTextView();
        scrollView = (LockableScrollView) aquery.id(R.id.scroll).getView();
        ratingDescription = aquery.id(R.id.rating_description).getTextView();
        ratingBar = aquery.id(R.id.rating).getRatingBar();
        stampsGridView = (ExpandableHeightGridView) view.findViewById(R.id.stamps);
        btFacebook = aquery.id(R.id.bt_facebook).getButton();
        poster = (DoubleTapImageView) aquery.id(R.id.poster).getImageView();
        comment = (QuotableEditTextView) aquery.id(R.id.comment).getEditText();
        comment.setThreshold(0);

        postingData = false;
        // -1 is the no-rating marker that postData checks before sending anything.
        rating = -1;

        btFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's selected state is the only record of the user's choice;
                // onAfterExecute reads it later to decide whether to publish to Facebook.
                boolean newSelected = (!btFacebook.isSelected());
                btFacebook.setSelected(newSelected);

                if (newSelected) {
                    // Only turning the toggle on asks for permissions; if they are not all granted
                    // the toggle is switched back off, so postData will not try to publish a story
                    // without them.
                    checkPermission(new FacebookPermissionListener() {

                        @Override
                        public void onCompleted(boolean allPermissionsGranted) {
                            if (!allPermissionsGranted) {
                                btFacebook.setSelected(false);
                            }
                        }
                    }, true);
                }
            }

        });

        // A touch anywhere in the root view while scrolling is locked hands touch events back to
        // the scroll view and unlocks it; returning false lets the touch carry on as normal.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!scrollView.isScrollable()) {
                    comment.getParent().requestDisallowInterceptTouchEvent(false);
                    toggleLockScroll(false);
                }
                return false;
            }
        });
        // Touching the comment scrolls to the top, focuses it and locks scrolling, so the parent
        // scroll view does not take the gesture while the user types; returning false still lets
        // the field place its cursor.
        comment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //disallow the touch request for parent scroll on touch of child view
                comment.getParent().requestDisallowInterceptTouchEvent(true);
                scrollView.scrollTo(0, 0);
                comment.requestFocus();
                comment.requestFocusFromTouch();
                toggleLockScroll(true);
                return false;
            }
        });
        // Only the Done action undoes the lock and hides the keyboard; other actions return false
        // and keep their default handling.
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    comment.getParent().requestDisallowInterceptTouchEvent(false);
                    toggleLockScroll(false);
                    KeyboardHelper.closeKeyboard(getContext(), getView().getWindowToken());
                    handled = true;
                }

                return handled;
            }

        });
    }

    /**
     * Assumes the host activity is MainActivity, because the header is installed through its
     * setHeaderSpecification.
     */
    private void initHeader() {
        HeaderSpecification headerSpec = new HeaderSpecification();

        //back button
        headerSpec.setLeftButtonType(HeaderButtonType.BACK_BUTTON);
        headerSpec.setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        //confirm button
        headerSpec.setRightButtonType(HeaderButtonType.CONFIRM_BUTTON);
        headerSpec.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores further confirm taps until the current request fails, which is when
                // postData's listeners clear the flag.
                if (!postingData) {
                    postData();
                }
            }
        });

        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.classification_header_title, R.drawable.icon_header_classification);
        ((MainActivity) getContext()).setHeaderSpecification(headerSpec);
    }

    /**
     * Requires movieSearch or post to be set first. In edit mode getPostData replaces movieSearch
     * and the post's stamps are preselected; for a new classification the adapter receives null as
     * its selection.
     */
    private void renderData() {
        List<Integer> selectedStamps = null;
        if (post != null) {
            getPostData();
            selectedStamps = post.stamps;
        }

        String title = TextHelper.localeMovieTitle(movieSearch.movieTitle, movieSearch.movieTitlePTBR);
        name.setText(title);
        // Only the year of the release date is shown; a missing date leaves the field empty.
        year.setText(getDate(movieSearch.movieDate));

        // getPostData runs before this listener is attached, so on the first render its setRating
        // call does not come through here; that is why getPostData sets the rating field and
        // description itself.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Locks scrolling while the bar is in use, so dragging across the stars is not
                // taken as a vertical scroll.
                toggleLockScroll(true);

                ClassificationDetailFragment.this.rating = rating;
                ratingDescription.setText(getRatingDescription(rating, true));
                ratingBar.requestFocus();
                ratingBar.requestFocusFromTouch();
                KeyboardHelper.closeKeyboard(getContext(), getView().getWindowToken());
            }
        });

        //set poster
        PosterHelper.setupPosterLoader(aquery, movieSearch.moviePosterP, poster, Constants.MOVIE_POSTER_P_WIDTH);

        //set onclick
        poster.setOnDoubleTapListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                zoomPoster();
            }
        });

        //set stamps selected (if editing a post)
        stampsGridView.setExpanded(true);
        // Every Stamps value is offered, and in edit mode the adapter receives the post's stamp
        // IDs as its selection.
        List<Stamps> stamps = Arrays.asList(Stamps.values());
        stampsAdapter = new StampsAdapter(context, stamps, selectedStamps, false, false);
        // After a stamp click, focus leaves the text fields and scrolling is unlocked, undoing any
        // lock left by the comment or rating bar.
        stampsAdapter.setClickListener(new StampsAdapter.StampsClickListener() {

            @Override
            public void onClick(int stampID) {
                //allow scrollView to scroll again after a stamp click
                comment.clearFocus();
                ratingDescription.clearFocus();
                toggleLockScroll(false);
                KeyboardHelper.closeKeyboard(getContext(), getView().getWindowToken());
            }
        });

        stampsGridView.setAdapter(stampsAdapter);

        //scroll to top
        view.scrollTo(0, 0);
    }

    /**
     * Copies the post's fields into a new MovieSearch. Note the mapping: post.title becomes the
     * Portuguese title and post.titleOriginal the original title, matching the order
     * localeMovieTitle takes them in elsewhere.
     */
    private void getPostData() {
        movieSearch = new MovieSearch();
        movieSearch.movieID = post.movieID;

        movieSearch.movieTitlePTBR = post.title;
        movieSearch.movieTitle = post.titleOriginal;

        movieSearch.movieDate = post.movieDate;
        movieSearch.moviePosterP = post.posterP;
        movieSearch.moviePosterG = post.poster;

        //set rating
        rating = post.rating;
        // Sets the rating field directly so that postData's check passes for an edited post even
        // if the user never touches the bar.
        ratingBar.setRating(rating);
        ratingDescription.setText(getRatingDescription(rating, true));

        //comment
        if (post.content != null) {
            try {
                // If formatting the mentions with colours throws, the comment falls back to the
                // plain stored text without colouring.
                SpannableStringBuilder sp = TextHelper.formatColoredString(context, post.content, post.mentions);
                comment.setText(sp);
            } catch (Exception ex) {
                comment.setText(post.content);
            }

            // Re-registers each mention in the comment field, so getResult in postData returns
            // them again when the edit is saved.
            for (UserMention mention : post.mentions) {
                comment.addQuote(mention);
            }
        }

        //If the post has been posted to the Facebook, it cannot post again. So, hide the button.
        if (post.facebookPostID != null) {
            btFacebook.setVisibility(View.GONE);
        }
    }

    /**
     * RatingStars.valueOf maps the float rating to its enum value; if its description were X, the
     * on-screen form is "(X)", while the Facebook story uses the bare X.
     */
    private String getRatingDescription(float rating, boolean includeParenthesis) {
        RatingStars ratingStar = RatingStars.valueOf(rating);
        String desc = ratingStar.getDescription(context);
        if (includeParenthesis) {
            desc = "(" + desc + ")";
        }
        return desc;
    }

    /**
     * Locking turns off both scrolling and the scroll bar; unlocking turns them back on and also
     * releases the comment's focus.
     */
    private void toggleLockScroll(boolean lockScroll) {
        scrollView.setScrollingEnabled(!lockScroll);
        scrollView.setVerticalScrollBarEnabled(!lockScroll);
        if (!lockScroll) {
            clearCommentFocus();
        }
    }

    /**
     * Turns the comment off and straight back on, so it ends up enabled; this toggle is all
     * toggleLockScroll uses to release the comment when scrolling is unlocked.
     */
    private void clearCommentFocus() {
        comment.setEnabled(false);
        comment.setEnabled(true);
    }

    /**
     * The full-screen view gets the large poster (moviePosterG) under the "url" key, while the
     * screen itself loads the small one (moviePosterP).
     */
    private void zoomPoster() {
        Bundle extras = new Bundle();
        extras.putString("url", movieSearch.moviePosterG);
        ActivityHelper.start(getActivity(), FullScreenImageActivity.class, extras, AnimationType.POPUP);
    }

    private void postData() {
        //a rating is required
        if (rating < 0) {
            // With no rating, the form scrolls to the rating bar and shows an alert; postingData
            // is still false here, so the user can fix it and confirm again.
            scrollView.scrollTo(0, ratingBar.getTop());
            DialogHelper.showAlertDialog(context, R.string.alert_error_rating_title, R.string.alert_error_rating, null);
            return;
        }

        // Set before any network work, so the header button ignores taps until a failure path
        // clears it.
        postingData = true;
        KeyboardHelper.closeKeyboard(getContext(), getView().getWindowToken());

        // Arrays.toString on the copied IDs produces the stamps parameter, e.g. stamps 1 and 4
        // give "[1, 4]"; with no stamps selected it sends "[]".
        final List<Integer> selectedStampsId = new ArrayList<Integer>();
        for (Integer stampID : stampsAdapter.getSelectedStamps()) {
            selectedStampsId.add(stampID);
        }

        // The trimmed text and the mentions JSON both come from one getResult call, so the text
        // and its mentions describe the same content.
        QuotableEditTextView.QuotableResult quotableResult = comment.getResult();
        final String commentPlain = quotableResult.getText().toString().trim();
        final String userMentions = quotableResult.getUserMentionsAsJson().toString();

        final ProgressDialog dialog = NotificationHelper.progressDialog(context, R.string.msg_sending);
        dialog.setIndeterminate(true);
        dialog.show();

        AuthWebServiceAccessTask<EventPostCreated> task = new AuthWebServiceAccessTask<EventPostCreated>();
        task.setUrl(Constants.API_V1_URL + "post");
        task.setRequestType(RequestType.POST);

        //parameters
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.addParameter("movieID", movieSearch.movieID);
        task.addParameter("content", commentPlain);
        task.addParameter("stamps", Arrays.toString(selectedStampsId.toArray(new Integer[0])));
        // Sent as text, e.g. a rating of 3.5 becomes "3.5".
        task.addParameter("rating", Float.toString(rating));
        task.addParameter("mentions", userMentions);
        // postID is added only in edit mode; a new classification omits it.
        if (post != null) {
            task.addParameter("postID", post.postID);
        }

        task.setTaskListener(new WebServiceAccessTaskListener<EventPostCreated>() {

            @Override
            public void onBeforeExecute() {
            }

            @Override
            public EventPostCreated doInBackground(HttpResponseResult result) throws Exception {
                // If checkHttpResult rejects the response, null is returned, and onAfterExecute
                // treats that as a failed save.
                return (CinequanonContext.checkHttpResult(getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), EventPostCreated.class) : null);
            }

            @Override
            public void onAfterExecute(EventPostCreated event) {
                // The Facebook step runs only after the save has succeeded, because the story
                // needs the postID that the server returned in the event.
                if (event != null) {
                    //post story, if user selected
                    if (btFacebook.isSelected()) {
                        postOnFacebook(dialog, event);
                    } else {
                        closeFragment(dialog, event);
                    }
                } else {
                    // Failure resets postingData so the confirm button works again, and keeps the
                    // user's input on screen.
                    dialog.dismiss();
                    postingData = false;
                    NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_movie_classification));
                }
            }

            @Override
            public void onError(Exception error) {
                // Exceptions take the same recovery path as a rejected response: dismiss the
                // dialog, clear the guard and show the error toast.
                dialog.dismiss();
                postingData = false;
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_movie_classification));
            }

        });
        task.execute();
    }

    /**
     * Builds a story object from the localized title, the rating description without parentheses
     * and a link built from the new postID, then publishes it through the base class; the progress
     * dialog stays open until closeFragment.
     */
    private void postOnFacebook(final ProgressDialog dialog, final EventPostCreated event) {
        //web url of the post
        String url = "http://movies.example/post/" + event.postID;

        //facebook post object
        String movieTitle = TextHelper.localeMovieTitle(movieSearch.movieTitle, movieSearch.movieTitlePTBR);
        FacebookPostObject facebookObject = new FacebookPostObject(Constants.ACTION_FACEBOOK_POST_OBJECT);
        facebookObject.addParam("title", movieTitle);
        facebookObject.addParam("type", Constants.ACTION_FACEBOOK_POST_OBJECT_TYPE);
        facebookObject.addParam("description", getRatingDescription(rating, false));
        facebookObject.addParam("url", url);

        //set the image to facebook thumb
        RoundedDrawable img = (RoundedDrawable) poster.getDrawable();
        if (img != null) {
            facebookObject.setImage(RoundedDrawable.drawableToBitmap(img));
        }

        //get Publish Callback listener
        publishStory(Constants.ACTION_FACEBOOK_POST, facebookObject, new FacebookPublishListener() {

            @Override
            public void onCompleted(String facebookPostID, String facebookUserID) {
                //if facebook succeed, update the cinequanon post and add the facebook post ID
                if (facebookPostID != null) {
                    AuthWebServiceAccessTask<EventPostCreated> task = new AuthWebServiceAccessTask<EventPostCreated>();
                    task.setUrl(Constants.API_V1_URL + event.postID + "/fb");
                    task.setRequestType(RequestType.POST);

                    //parameters
                    task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
                    task.addParameter("facebookPostID", facebookPostID);
                    task.addParameter("facebookUserID", facebookUserID);

                    //ignore the result, just send the post
                    task.execute();
                }

                //close the fragment
                closeFragment(dialog, event);
            }
        });

    }

    /**
     * Dismisses the dialog (null is allowed), switches the activity to the timeline, then posts
     * the created event on the bus for its subscribers.
     */
    private void closeFragment(ProgressDialog dialog, EventPostCreated event) {
        if (dialog != null) {
            dialog.dismiss();
        }

        //go to the timeline
        MainActivity activity = (MainActivity) getContext();
        activity.selectMenuOption(MenuItem.TIMELINE_ITEM);

        //notify bus subscribers of the new post
        CinequanonContext.getInstance().bus.post(event);
    }

    /**
     * Reduces a date to its year, e.g. any date in 1994 gives "1994"; null gives an empty string.
     */
    private String getDate(Date date) {
        String dateText;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateText = String.valueOf(calendar.get(Calendar.YEAR));
        } else {
            dateText = "";
        }
        return dateText;
    }

    /**
     * The mode is chosen by the sending fragment's class: search, wishlist and movie-action
     * screens start a new classification, and the timeline starts an edit. Data from any other
     * sender is ignored and nothing is rendered.
     */
    @Override
    public void onDataReceived(FragmentData fragmentData) {
        //new classification of a movie
        if (fragmentData.from == ClassificationSearchFragment.class || fragmentData.from == WishlistFragment.class || fragmentData.from == MovieActionFragment.class) {
            movieSearch = (MovieSearch) fragmentData.data;
            renderData();
        }

        //edit a previous classification
        else if (fragmentData.from == TimelineFragment.class) {
            post = (Post) fragmentData.data;
            renderData();
        }
    }
}
