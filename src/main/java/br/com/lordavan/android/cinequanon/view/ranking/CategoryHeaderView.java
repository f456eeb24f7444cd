/*
 * Header that summarizes a personal rating category: the average rating as stars with a text
 * description, and the number of movies with a plural-aware label. init inflates the layout and
 * caches the four views, and updateData fills them from a RatingPersonalSumary, which must not be
 * null.
 */
package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;
import br.com.lordavan.commons.helper.ResourceHelper;

public class CategoryHeaderView extends RelativeLayout {
    private RatingBar ratingBar;
    private TextView ratingDescription;
    private TextView moviesCounter;
    private TextView moviesCounterObs;

    private View view;
    private Context context;

    public CategoryHeaderView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.header_ranking_category, this, true);

        ratingBar = (RatingBar) view.findViewById(R.id.rating);
        ratingDescription = (TextView) view.findViewById(R.id.rating_description);
        moviesCounter = (TextView) view.findViewById(R.id.movies_counter);
        moviesCounterObs = (TextView) view.findViewById(R.id.movies_counter_obs);
    }

    public void updateData(RatingPersonalSumary model) {
        // The same average feeds both the bar and the RatingStars lookup, so the stars and the
        // text stay consistent.
        ratingBar.setRating(model.average_rating);

        RatingStars rating = RatingStars.valueOf(model.average_rating);
        ratingDescription.setText(rating.getDescription(context));

        int counter = model.movies_counter;
        moviesCounter.setText(String.valueOf(counter));

        // The count picks the plural form, so counts such as 1 and 5 can get different labels from
        // the same plural resource.
        String labelCounter = ResourceHelper.getPlural(this.context, R.plurals.ranking_category_counter, counter);
        moviesCounterObs.setText(labelCounter);
    }

}
