/*
 * A list row for one wishlist entry. updateData fills in the date, the upper-cased title and the
 * poster, shows an attribution line when the entry came from another user's post, and rewires the
 * click listeners. Taps are not handled here: they are posted on CinequanonContext's bus, as
 * EventMovieView for the row and EventPostView for the attribution line. setPosition and setParent
 * should be called before updateData, because the poster load decision reads position and parent.
 */
package br.com.lordavan.android.cinequanon.view;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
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
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.event.EventMovieView;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.json.MovieWishlist;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class WishlistMovieView extends RelativeLayout {
	private Context context;
	private View view;
	private ViewGroup parent;
	private int position;

	private AQuery aquery;
	private MovieWishlist movie;

	private TextView date;
	private TextView title;
	private ImageView poster;
	private ImageView posterBG;
	private ProgressBar progress;
	private TextView originalPost;

	public WishlistMovieView(Context context) {
		super(context);

		init(context);
	}

	public void init(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_wishlist_movie, this, true);

		aquery = new AQuery(context);

		loadPostHolder();
	}

	public void updateData(final MovieWishlist movie) {
		this.movie = movie;

		// postDate wins when present; date is only the fallback.
		Date wishlistDate = (movie.postDate == null ? movie.date : movie.postDate);

		String formattedDate = DateHelper.withDefault().formatShort(wishlistDate);

		date.setText(formattedDate);

		String movieTitle = TextHelper.localeMovieTitle(movie.movieTitle, movie.movieTitlePTBR);

		// Locale.US keeps the upper-casing independent of the device language, so an i, for
		// example, does not become a dotted capital İ under a Turkish locale.
		title.setText(movieTitle.toUpperCase(Locale.US));

		// When AQuery reports that the load should be delayed for this position, no request is
		// made. Earlier state is cleared, the poster and its background are hidden, and only the
		// progress bar shows.
		if (!aquery.shouldDelay(position, view, parent, movie.moviePosterP)) {
			// The same width feeds both the poster and its blurred-or-not background loader, so
			// they stay the same size.
			int width = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 50 : Constants.MOVIE_POSTER_P_WIDTH; // Android 4.0

			PosterHelper.setupPosterLoader(aquery, movie.moviePosterP, poster, progress, width);
			PosterHelper.setupPosterLoader(aquery, movie.moviePosterP, posterBG, width);
		}
		else {
			aquery.clear();
			aquery.invisible();
			aquery.id(progress).visible();
			aquery.id(poster).invisible();
			aquery.id(posterBG).invisible();
		}

		// The attribution line appears only for a non-null, non-empty postUserID. Otherwise it is
		// GONE, so a recycled row does not keep an older attribution.
		if (movie.postUserID != null && !movie.postUserID.isEmpty()) {
			originalPost.setVisibility(View.VISIBLE);

			String msg = ResourceHelper.getStr(context, R.string.wishlist_user_post_tip);

			UserMention userMention = new UserMention();
			userMention.setIdentifier(movie.postUserID);
			userMention.setVisibleName(movie.postUserFullName);
			userMention.setColorId(R.color.comments_username);

			// Any exception from the coloured formatting falls back to plain text: the tip
			// followed directly by the full name.
			try {
				SpannableStringBuilder sp =
						TextHelper.formatColoredString(
								context, (msg + " " + userMention.getVisibleIdentifier()),
								Arrays.asList(userMention));

				originalPost.setText(sp);
			}
			catch (Exception e) {
				originalPost.setText(msg + movie.postUserFullName);
			}
		}
		else {
			originalPost.setVisibility(View.GONE);
		}

		// Listeners are replaced on each updateData and capture the movie argument, so a recycled
		// row always acts on its latest entry.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these movie fields are copied into the MovieSearch that the event carries.
				MovieSearch movieSearch = new MovieSearch();
				movieSearch.movieID = movie.movieID;
				movieSearch.movieTitlePTBR = movie.movieTitlePTBR;
				movieSearch.movieTitle = movie.movieTitle;
				movieSearch.moviePosterG = movie.moviePosterG;
				movieSearch.moviePosterP = movie.moviePosterP;
				movieSearch.movieTrailerID = movie.movieTrailerID;
				movieSearch.movieDate = movie.movieDate;

				EventMovieView event = new EventMovieView();
				event.movieSearch = movieSearch;
				CinequanonContext.getInstance().bus.post(event);
			}
		});

		originalPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a postID there is no post to open, so the tap is ignored.
				if (movie.postID != null) {
					viewPost();
				}
			}
		});
	}

	public int getPosition() {
		return position;
	}

	private void loadPostHolder() {
		poster = (ImageView) view.findViewById(R.id.poster);
		posterBG = (ImageView) view.findViewById(R.id.poster_bg);
		title = (TextView) view.findViewById(R.id.title);
		date = (TextView) view.findViewById(R.id.date);
		originalPost = (TextView) view.findViewById(R.id.original_post);

		progress = (ProgressBar) view.findViewById(R.id.poster_progress);
	}

	public final void setParent(ViewGroup parent) {
		this.parent = parent;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final MovieWishlist getModel() {
		return movie;
	}

	private void viewPost() {
		EventPostView event = new EventPostView();
		event.postID = movie.postID;
		CinequanonContext.getInstance().bus.post(event);
	}

}
