/*
 * Lists the movies of one personal ranking category under a single sticky header that shows the
 * category summary. Pages of RatingsPersonalMovies are appended with addEntriesToBottom. setModel
 * supplies the summary that the header binds each time the list asks for it.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.lordavan.android.cinequanon.model.json.RatingPersonalMovie;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsPersonalMovies;
import br.com.lordavan.android.cinequanon.view.ranking.CategoryHeaderView;
import br.com.lordavan.android.cinequanon.view.ranking.RankingPersonalMovieView;
import br.com.lordavan.commons.view.sticky.StickyListHeadersAdapter;

public class RankingCategoryMovieAdapter
        extends BaseAdapter
        implements StickyListHeadersAdapter {

    private Context context;
    private RatingsPersonalMovies entries;
    /**
     * Category summary for the header. It is null until setModel is called, so a header drawn
     * earlier receives null.
     */
    private RatingPersonalSumary model;

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public RankingCategoryMovieAdapter(Context c) {
        this.context = c;
        this.entries = new RatingsPersonalMovies();
    }

    /**
     * Only appends. Nothing in this adapter removes entries, so rows accumulate across calls.
     */
    public void addEntriesToBottom(RatingsPersonalMovies lastEntries) {
        this.entries.addAll(lastEntries);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter declares one view type, so any recycled view handed back is a movie row
        // built here.
        RankingPersonalMovieView row = (RankingPersonalMovieView) convertView;

        if (row == null) {
            row = new RankingPersonalMovieView(this.context);
        }

        RatingPersonalMovie movie = (RatingPersonalMovie) this.getItem(position);

        // Parent and position go to the row along with the movie. The position is the index in
        // entries, starting at 0.
        row.setParent(parent);
        row.setPosition(position);
        row.updateData(movie);

        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header id is always 0, so one header view serves all rows. Its data is filled on every
        // call, so a recycled header shows the current model.
        CategoryHeaderView header = (CategoryHeaderView) convertView;

        if (header == null) {
            header = new CategoryHeaderView(this.context);
        }
        header.updateData(this.model);

        return header;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * The new model reaches the header when the list next asks for it (see getHeaderView).
     */
    public void setModel(RatingPersonalSumary model) {
        this.model = model;
        super.notifyDataSetChanged();
    }
}
