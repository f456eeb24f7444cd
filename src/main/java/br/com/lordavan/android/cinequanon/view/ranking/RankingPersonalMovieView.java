package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.helper.TextHelper;
import br.com.lordavan.android.cinequanon.helper.image.PosterHelper;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalMovie;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

import java.util.Locale;

/**
 * Row view of a movie in the personal ranking list.
 */
public class RankingPersonalMovieView extends RelativeLayout {

	/** The movie. */
	private RatingPersonalMovie movie;

	/** item position */
	private int position;

	/** controler parent view */
	private ViewGroup parent;

	/** The poster. */
	private ImageView poster;

	/** The poster bg. */
	private ImageView posterBG;

	/** The progress. */
	private ProgressBar progress;

	/** The title. */
	private TextView title;

	/** The counter. */
	private TextView counter;

	/** The view. */
	private View view;

	/** The a query. */
	private AQuery aquery;

	/** The context. */
	private Context context;

	/**
	 Constructor
	 * @param context
	 */
	public RankingPersonalMovieView(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * Inicia view
	 * @param context
	 */
	public void init(final Context context) {
		this.context = context;

		// Inflate the layout
		view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_ranking_personal_movie, this, true);

		aquery = new AQuery(context);

		// This must follow the inflate call, because the lookups search the inflated layout.
		loadHolder();
	}

	/**
	 * Binds the movie to the row; poster loading is postponed while the list scrolls fast.
	 * @param movie
	 */
	public void updateData(RatingPersonalMovie movie) {
		this.movie = movie;

		// shouldDelay depends on the position and parent set through setPosition and setParent, so
		// both must be set before updateData. Otherwise position is 0 and parent is null. When it
		// returns true, the poster is not loaded now; the progress bar shows and both poster
		// images stay hidden.
		if (aquery.shouldDelay(position, view, parent, movie.poster)) {
			aquery.clear();
			aquery.invisible();
			aquery.id(progress).visible();
			aquery.id(poster).invisible();
			aquery.id(posterBG).invisible();
		}
		else {
			PosterHelper.setupPosterLoader(aquery, movie.poster, poster, progress, Constants.MOVIE_POSTER_P_WIDTH);
			PosterHelper.setupPosterLoader(aquery, movie.poster, posterBG, Constants.MOVIE_POSTER_P_WIDTH);
		}

		title.setMaxLines(2);
		String movieTitle = TextHelper.localeMovieTitle(movie.titleOriginal, movie.title);
		// Locale.US keeps upper-casing the same on every device, so locale rules such as the
		// Turkish dotted i do not change the title.
		title.setText(movieTitle.toUpperCase(Locale.US));

		// The reviews counter is passed twice: as the quantity that picks the plural form and as
		// the value put into the text.
		String labelCounter = ResourceHelper.getPlural(context, R.plurals.ranking_itens,
		                                               movie.reviews_counter, movie.reviews_counter);
		counter.setText(labelCounter);
	}

	/**
	 * Returns a the position of the adapter item
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Load holder with visual components to be accessed later.
	 */
	private void loadHolder() {
		this.poster = (ImageView) view.findViewById(R.id.poster);
		this.posterBG = (ImageView) view.findViewById(R.id.poster_bg);
		this.title = (TextView) view.findViewById(R.id.title);
		this.progress = (ProgressBar) view.findViewById(R.id.poster_progress);
		this.counter = (TextView) view.findViewById(R.id.movie_count);
	}

	/**
	 * configura a view pai do item
	 * @param parent the parent to set
	 */
	public final void setParent(final ViewGroup parent) {
		// This is read only by the shouldDelay check in updateData.
		this.parent = parent;
	}

	/**
	 * sets position in the item
	 * @param position
	 */
	public final void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * @return the movie
	 */
	public final RatingPersonalMovie getModel() {
		return movie;
	}

}
