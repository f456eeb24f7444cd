/*
 * Endless-scrolling list adapter for MovieSearch results kept in an in-memory list. Batches join
 * at the top in reversed order through addEntriesToTop, or at the end through addEntriesToBottom,
 * and each change is followed by notifyDataSetChanged. getView fills a
 * ClassificationMovieSearchView with its parent, position and entry. onScrollNext hands the
 * request for the next page to the listener from setNewPageListener and does nothing while none is
 * set.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.view.ClassificationMovieSearchView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MovieSearchListAdapter extends EndlessListAdapter {

	private Context context;
	private List<MovieSearch> entries;
	private NewPageListener newPageListener;

	public MovieSearchListAdapter(Context context) {
		this.context = context;
		entries = new ArrayList<MovieSearch>();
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
		return position;
	}
	
	public void addEntriesToTop(List<MovieSearch> pEntries){
	    if(pEntries != null){
	    	// Reversing and then inserting at index 0 puts the batch's last element first: [a, b,
	    	// c] added above [x] gives [c, b, a, x]. The caller's list is reversed in place.
	    	Collections.reverse(pEntries);	
	    	entries.addAll(0, pEntries);
	    }
        // This runs even when pEntries is null, which simply redraws the unchanged data.
        super.notifyDataSetChanged();
	}
	
    public void addEntriesToBottom(List<MovieSearch> pEntries) {
        // Unlike addEntriesToTop there is no null check here, so pEntries must not be null.
        entries.addAll(pEntries);
        super.notifyDataSetChanged();
    }

	public void clearEntries() {
	    entries.clear();
        super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ClassificationMovieSearchView row = (ClassificationMovieSearchView) convertView;

		if (row == null) {
		    row = new ClassificationMovieSearchView(context);	
		}
		MovieSearch entry = entries.get(position);
		row.setParent(parent);
        row.setPosition(position);
		row.updateData(entry);
		row.setBackgroundResource(R.drawable.listview_background);
		return row;
	}
	
	public final void setNewPageListener(NewPageListener newPageListener) {
        this.newPageListener = newPageListener;
    }

	@Override
	public void onScrollNext() {
		if (newPageListener != null) {
			newPageListener.onScrollNext();
		}
	}
}
