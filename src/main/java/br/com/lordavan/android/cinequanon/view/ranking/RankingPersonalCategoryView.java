/*
 * List row for one personal rating category, showing its average rating as stars and text, its
 * movie count with a plural-aware label, and an optional divider. updateData stores the category
 * and fills the views, and a tap on the row publishes an event carrying that category on the
 * shared bus. The list decides through showDivisor whether the divider shows.
 */
package br.com.lordavan.android.cinequanon.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.model.event.EventRankingPersonalCategoryView;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

public class RankingPersonalCategoryView extends RelativeLayout {
    private RatingBar ratingBar;
    private TextView ratingDescription;
    private TextView moviesCounter;
    private TextView moviesCounterObs;
    private ImageView divisor;

    private AQuery aquery;
    private Context context;
    private View view;
    private RatingPersonalSumary model;

    public RankingPersonalCategoryView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;

        view = LayoutInflater.from(this.context).inflate(R.layout.listview_row_ranking_personal_category, this, true);

        // The AQuery is bound to the inflated view rather than the Context, so the id lookups in
        // initComponents search only this row.
        aquery = new AQuery(view);

        initComponents();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRankingPersonalCategoryView event = new EventRankingPersonalCategoryView();
                // The event carries the category that updateData stored last; before the first
                // updateData it is null.
                event.category = model;
                CinequanonContext.getInstance().bus.post(event);
            }
        });

    }

    private void initComponents() {
        ratingBar = this.aquery.id(R.id.rating).getRatingBar();
        ratingDescription = this.aquery.id(R.id.rating_description).getTextView();
        moviesCounterObs = this.aquery.id(R.id.movies_counter_obs).getTextView();
        moviesCounter = this.aquery.id(R.id.movies_counter).getTextView();
        divisor = this.aquery.id(R.id.divisor).getImageView();
    }

    public void updateData(RatingPersonalSumary ratingCategory) {
        this.model = ratingCategory;
        ratingBar.setRating(this.model.average_rating);

        RatingStars rating = RatingStars.valueOf(this.model.average_rating);
        ratingDescription.setText(rating.getDescription(this.context));

        // The count fills the number text and also chooses the plural form of its label.
        int counter = this.model.movies_counter;
        moviesCounter.setText(String.valueOf(counter));

        String labelCounter = ResourceHelper.getPlural(this.context, R.plurals.ranking_category_counter, counter);
        moviesCounterObs.setText(labelCounter);
    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden divider takes no space in the row.
     */
    public void showDivisor(boolean showDivisor) {
        if (showDivisor) {
            divisor.setVisibility(View.VISIBLE);
        } else {
            divisor.setVisibility(View.GONE);
        }
    }

}
