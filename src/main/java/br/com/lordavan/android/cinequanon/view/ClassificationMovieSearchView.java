/*
 * Renders one movie search result as a list row: poster, localized title, and an info line with
 * release year and director. init inflates the row layout into this view and caches the child
 * views. updateData fills them from a MovieSearch. AQuery's shouldDelay reads the parent and
 * position set by setParent and setPosition, so those should be set before updateData. shouldDelay
 * decides whether the poster loads now or only the progress bar is shown.
 */
package br.com.lordavan.android.cinequanon.view;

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
import br.com.lordavan.android.cinequanon.model.MovieSearch;

import com.androidquery.AQuery;

import java.util.Calendar;
import java.util.Date;

public class ClassificationMovieSearchView extends RelativeLayout {

	private Context context;
	private ImageView poster;
	private ProgressBar progress;
	private TextView name;
	private TextView info;
	private View view;
	private ViewGroup parent;
	private int position;
	
	private AQuery aquery;
	
	public ClassificationMovieSearchView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		view = inflater.inflate(R.layout.listview_row_classification_movie, this, true);
		
		aquery = new AQuery(context);
		
		loadMovieSearchHolder(view);	
	}
	
	public void updateData(MovieSearch model) {	
		// When no delay is needed, the poster loads through PosterHelper at the poster P width.
		if (!aquery.shouldDelay(position, view, parent, model.moviePosterP)) {
			PosterHelper.setupPosterLoader(aquery, model.moviePosterP, poster, progress, Constants.MOVIE_POSTER_P_WIDTH);

		} else {
			// While delayed, the poster is cleared and hidden and only the progress bar shows.
			aquery.id(poster).clear();
			aquery.invisible();
			
			aquery.id(progress).visible();
		}
		
		String title = TextHelper.localeMovieTitle(model.movieTitle, model.movieTitlePTBR);
		name.setText(title);
		
		// The info line joins year and director with ", ". For example, a 1999 date and director
		// "A. B." give "1999, A. B."; with no date it is just "A. B."; with an empty director it
		// is just "1999". movieDirector must not be null, since isEmpty is called on it.
		StringBuilder builder = new StringBuilder();
		
		if (model.movieDate != null) {
			builder.append(getDate(model.movieDate));
		} 
		
		if (!model.movieDirector.isEmpty()) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(model.movieDirector);
		}
		
		info.setText(builder.toString());
	}
	
	private void loadMovieSearchHolder(View view) {
		poster = (ImageView)view.findViewById(R.id.poster);
		progress = (ProgressBar)view.findViewById(R.id.poster_progress);
		name = (TextView)view.findViewById(R.id.name);
		info = (TextView)view.findViewById(R.id.info);
	}
	
	/**
	 * Returns only the year as text, for example "2004" for any date in 2004. A null date gives an
	 * empty string.
	 */
	private String getDate(Date date) {
		String str = "";
		
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			str = String.valueOf(calendar.get(Calendar.YEAR));
		} 
		return str;
	}
	
	public final void setParent(ViewGroup parent) {
		this.parent = parent;
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
}
