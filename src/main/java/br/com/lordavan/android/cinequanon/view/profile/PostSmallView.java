/*
 * Renders one post as a compact list row: the constructor inflates the row layout into this
 * RelativeLayout and caches its child views, then updateData fills them from a Post. The owning
 * list must call setParent and setPosition before updateData, because the poster step passes both
 * to AQuery's shouldDelay to decide whether to load the poster now or show only a progress bar.
 * Sponsored posts swap the rating widgets for a sponsored label and use a wider poster. Tapping
 * the options button opens a post action menu, and tapping the row publishes a post-view event on
 * the shared bus.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.PostType;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DateHelper;

import com.androidquery.AQuery;

import java.util.Locale;

public class PostSmallView extends RelativeLayout {
    private TextView title;
    private TextView date;
    private RatingBar ratingBar;
    private TextView ratingDescription;
    private ImageView poster;
    private ImageView posterBG;
    private ProgressBar progress;
    private TextView sponsored;
    private ImageView btActionOptions;

    private AQuery aquery;
    private View view;
    private Context context;
    private Post post;
    private ViewGroup parent;
    private int position;

    public PostSmallView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflation uses attachToRoot true, so the returned view is this layout itself; loadPostHolder
     * must run after it so that findViewById can resolve the children.
     */
    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_post_small, this, true);

        aquery = new AQuery(context);

        loadPostHolder();
    }

    public void updateData(Post post) {
        this.post = post;

        date.setText(DateHelper.withDefault().formatShort(post.date));

        // A type of 0 is treated as a movie rating post; any other value is resolved through
        // PostType.valueOf.
        PostType postType = PostType.RATING_MOVIE;
        if (post.type != 0) {
            postType = PostType.valueOf(post.type);
        }

        // Movie rating posts show the title that TextHelper picks from the original and local
        // titles, and other types show the local title. Locale.US keeps upper-casing independent
        // of the device locale. A null title clears the text so the view does not keep the
        // previous post's title.
        if (post.title != null) {
            title.setMaxLines(2);

            if (postType == PostType.RATING_MOVIE) {
                String postTitle = TextHelper.localeMovieTitle(post.titleOriginal, post.title);
                title.setText(postTitle.toUpperCase(Locale.US));
            } else {
                title.setText(post.title.toUpperCase(Locale.US));
            }
        } else {
            title.setText("");
        }

        // When AQuery defers loading, for example during a fast scroll, the poster images are
        // hidden and only the progress bar shows. posterLoaded is set only when the load is
        // actually started.
        if (!aquery.shouldDelay(this.position, view, parent, post.poster)) {
            int width = Constants.MOVIE_POSTER_P_WIDTH;
            if (postType == PostType.SPONSORED) {
                width = Constants.MOVIE_POSTER_WIDTH;
            }

            // The small poster URL is preferred, and the full poster URL is used when posterP is
            // null.
            String posterP;
            if (post.posterP != null) {
                posterP = post.posterP;
            } else {
                posterP = post.poster;
            }

            PosterHelper.setupPosterLoader(this.aquery, posterP, poster, this.progress, width);
            PosterHelper.setupPosterLoader(this.aquery, posterP, posterBG, width);

            this.post.posterLoaded = true;
        } else {
            aquery.clear();
            aquery.invisible();
            aquery.id(progress).visible();
            aquery.id(poster).invisible();
            aquery.id(posterBG).invisible();
        }

        // Visibility is set in both branches because updateData may run again on the same view
        // with a post of another type.
        if (postType == PostType.SPONSORED) {
            sponsored.setVisibility(VISIBLE);
            ratingBar.setVisibility(GONE);
            ratingDescription.setVisibility(GONE);
        } else {
            sponsored.setVisibility(GONE);
            ratingBar.setVisibility(VISIBLE);
            ratingDescription.setVisibility(VISIBLE);

            ratingBar.setRating(post.rating);
            ratingDescription.setText(getRatingDescription(post.rating));
        }

        // The listeners are replaced on each updateData so they act on the latest post. The click
        // casts the Context to FragmentActivity, so this view must be created with one or the tap
        // throws ClassCastException.
        btActionOptions.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MovieSearch movieSearch = new MovieSearch();
                movieSearch.movieID = post.movieID;
                movieSearch.movieTitlePTBR = post.title;
                movieSearch.movieTitle = post.titleOriginal;
                movieSearch.moviePosterG = post.poster;
                movieSearch.moviePosterP = post.posterP;
                movieSearch.movieTrailerID = post.trailerID;

                ContextMenuHelper.showPostActions((FragmentActivity)context, post, movieSearch);
            }
        });

        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                viewPost();
            }
        });
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Does nothing until updateData has supplied a post; otherwise it publishes only the post's ID
     * on the shared event bus.
     */
    private void viewPost() {
        if (this.post != null) {
            EventPostView event = new EventPostView();
            event.postID = post.postID;
            CinequanonContext.getInstance().bus.post(event);
        }
    }

    /**
     * Maps the numeric rating to a RatingStars value and wraps its localized description in
     * parentheses, so a description D becomes "(D)".
     */
    private String getRatingDescription(float rating) {
        RatingStars ratingStar = RatingStars.valueOf(rating);
        String description = "(" + ratingStar.getDescription(this.context) + ")";

        return description;
    }

    private void loadPostHolder() {
        poster = (ImageView) view.findViewById(R.id.poster);
        posterBG = (ImageView) view.findViewById(R.id.poster_bg);
        title = (TextView) view.findViewById(R.id.title);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingDescription = (TextView) view.findViewById(R.id.rating_description);
        date = (TextView) view.findViewById(R.id.date);
        sponsored = (TextView) view.findViewById(R.id.sponsored);
        btActionOptions = (ImageView) view.findViewById(R.id.bt_action_options);
        progress = (ProgressBar) view.findViewById(R.id.poster_progress);
    }

    public final void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final Post getModel() {
        return this.post;
    }
}
