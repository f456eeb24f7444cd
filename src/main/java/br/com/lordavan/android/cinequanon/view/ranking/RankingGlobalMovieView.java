/*
 * Renders one movie of the global ranking as a list row with poster, title, star rating and
 * description, vote count and rank label. init inflates the layout, caches its children and wires
 * a row tap that opens the movie action menu. The owning list must call setParent and setPosition
 * before updateData, because the position feeds both AQuery's deferred poster loading and the rank
 * text. updateData can be called again to show another movie in the same view.
 */
package br.com.lordavan.android.cinequanon.view.ranking;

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
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.json.RatingGlobalSumaryMovie;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

import java.util.Locale;

public class RankingGlobalMovieView extends RelativeLayout {
    private TextView title;
    private RatingBar ratingBar;
    private TextView ratingDescription;
    private TextView ratingCount;
    private TextView labelRatingCount;
    private TextView ranking;
    private ImageView poster;
    private ImageView posterBG;
    private ProgressBar progress;

    private AQuery aquery;
    private View view;
    private Context context;
    private RatingGlobalSumaryMovie movie;
    private ViewGroup parent;
    private int position;

    public RankingGlobalMovieView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(
                R.layout.listview_row_ranking_global_movie, this, true);

        aquery = new AQuery(context);

        loadHolder();

        // The movie field is read at tap time, so updateData must have run before any tap. The
        // listener copies the fields the menu needs, including the date, and the Context must be a
        // FragmentActivity.
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                MovieSearch movieSearch = new MovieSearch();
                movieSearch.movieID = movie.movie_id;
                movieSearch.movieTitlePTBR = movie.title;
                movieSearch.movieTitle = movie.titleOriginal;
                movieSearch.moviePosterG = movie.posterG;
                movieSearch.moviePosterP = movie.posterP;
                movieSearch.movieTrailerID = movie.trailerID;
                movieSearch.movieDate = movie.date;

                ContextMenuHelper.showMovieActions((FragmentActivity) context,
                        movieSearch, true, false);
            }
        });
    }

    public void updateData(RatingGlobalSumaryMovie movie) {
        this.movie = movie;

        // Only the small poster URL is used here, at the small poster width, for both the
        // foreground and background images. When loading is deferred, the images are hidden and
        // the progress bar is shown instead.
        if (!this.aquery.shouldDelay(this.position, this.view, this.parent,
                movie.posterP)) {

            PosterHelper.setupPosterLoader(this.aquery, movie.posterP, poster,
                    this.progress, Constants.MOVIE_POSTER_P_WIDTH);
            PosterHelper.setupPosterLoader(this.aquery, movie.posterP, posterBG,
                    Constants.MOVIE_POSTER_P_WIDTH);

        } else {
            this.aquery.clear();
            this.aquery.invisible();
            this.aquery.id(this.progress).visible();
            this.aquery.id(this.poster).invisible();
            this.aquery.id(this.posterBG).invisible();
        }

        // The title is capped at two lines and upper-cased with Locale.US so that casing does not
        // depend on the device locale.
        title.setMaxLines(2);

        String movieTitle = TextHelper.localeMovieTitle(movie.titleOriginal,
                movie.title);
        title.setText(movieTitle.toUpperCase(Locale.US));

        // votes selects the plural form of the label, and the raw number is written to ratingCount
        // separately.
        String labelCounter = ResourceHelper.getPlural(this.context,
                R.plurals.ranking_movie_rating_counter, movie.votes,
                movie.votes);
        labelRatingCount.setText(labelCounter);
        ratingCount.setText(String.valueOf(movie.votes));

        // The rank text is the localized label, a space and the position exactly as the list set
        // it, so position 3 gives the label followed by " 3". The list must therefore pass the
        // rank it wants displayed.
        this.ranking.setText(ResourceHelper
                .getStr(this.context, R.string.ranking_global_movie_top)
                + " " + String.valueOf(this.position));

        this.ratingBar.setRating(movie.rating);

        String description = getRatingDescription(movie.rating);

        ratingDescription.setText(description);
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Wraps the RatingStars description for this rating in parentheses.
     */
    private String getRatingDescription(float rating) {
        RatingStars ratingStar = RatingStars.valueOf(rating);
        String description = "(" + ratingStar.getDescription(this.context) + ")";

        return description;
    }

    private void loadHolder() {
        poster = (ImageView) view.findViewById(R.id.poster);
        posterBG = (ImageView) view.findViewById(R.id.poster_bg);

        title = (TextView) view.findViewById(R.id.title);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingDescription = (TextView) view.findViewById(R.id.rating_description);
        ranking = (TextView) view.findViewById(R.id.ranking);
        progress = (ProgressBar) view.findViewById(R.id.poster_progress);
        ratingCount = (TextView) view.findViewById(R.id.rating_count);
        labelRatingCount = (TextView) view.findViewById(R.id.rating_count_label);
    }

    public final void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final RatingGlobalSumaryMovie getModel() {
        return this.movie;
    }
}
