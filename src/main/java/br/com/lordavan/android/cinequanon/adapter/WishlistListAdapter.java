/*
 * Holds the wishlist movies shown in an endless scrolling list. Pages of entries are appended with
 * addEntriesToBottom, or emptied with clearEntries and remove. getView binds each entry to a
 * reused or new WishlistMovieView. The overridden onScrollNext passes the end-of-list signal to an
 * optional NewPageListener, so the caller can load and append the next page.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.model.json.MovieWishlist;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.WishlistMovieView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import java.util.ArrayList;
import java.util.List;

public class WishlistListAdapter extends EndlessListAdapter {

    private Context context;
    private NewPageListener newPageListener;
    private List<MovieWishlist> entries;

    public WishlistListAdapter(Context context) {
        this.context = context;
        this.entries = new ArrayList<MovieWishlist>();
        // Registration happens once per adapter, at construction, against the bus held by the
        // shared singleton.
        CinequanonContext.getInstance().bus.register(this);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after remove or clearEntries an id points at whatever entry
        // now sits at that index.
        return position;
    }

    public void addEntriesToBottom(List<MovieWishlist> entries) {
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    public void clearEntries() {
        this.entries.clear();
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MovieWishlist movie = entries.get(position);
        // A recycled row is cast directly to WishlistMovieView, so the list must only hand back
        // rows this adapter created.
        WishlistMovieView row = (WishlistMovieView) convertView;

        if (row == null) {
            row = new WishlistMovieView(this.context);
        }

        row.setParent(parent);
        row.setPosition(position);
        row.updateData(movie);
        return row;
    }

    public final void setNewPageListener(NewPageListener newPageListener) {
        this.newPageListener = newPageListener;
    }

    @Override
    public void onScrollNext() {
        // With no listener set, reaching the end of the list does nothing.
        if (this.newPageListener != null) this.newPageListener.onScrollNext();
    }

    public void remove(int movieID) {
        // Only the first entry with a matching movieID is removed. The break stops the loop right
        // after the removal, before the iterator would be advanced over the changed list. An
        // unknown id leaves both the list and the view untouched.
        for (MovieWishlist item : this.entries) {
            if (item.movieID == movieID) {
                this.entries.remove(item);
                super.notifyDataSetChanged();
                break;
            }
        }
    }

}
