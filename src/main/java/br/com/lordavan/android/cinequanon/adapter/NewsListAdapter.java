/*
 * Endless-scrolling adapter for News items kept in a list. addEntriesToTop inserts a batch above
 * the current items in reverse order, addEntriesToBottom appends, clearEntries empties, and each
 * calls notifyDataSetChanged. getView binds a NewsView with its parent, position and entry, and
 * hides the divider on the last row. onScrollNext forwards the next-page request to the
 * NewPageListener when one is set.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.android.cinequanon.view.news.NewsView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsListAdapter extends EndlessListAdapter {

    private Context context;
    private List<News> entries;
    private NewPageListener newPageListener;

    public NewsListAdapter(Context context) {
        this.context = context;
        entries = new ArrayList<News>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public News getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addEntriesToTop(List<News> pEntries) {
        if (pEntries != null) {
            // The passed list is reversed in place before insertion, so [n1, n2] placed above [n0]
            // yields [n2, n1, n0].
            Collections.reverse(pEntries);
            entries.addAll(0, pEntries);
        }
        super.notifyDataSetChanged();
    }

    public void addEntriesToBottom(List<News> pEntries) {
        // There is no null check here, unlike addEntriesToTop, so a null batch cannot be passed.
        entries.addAll(pEntries);
        super.notifyDataSetChanged();
    }

    public void clearEntries() {
        entries.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        News entry = entries.get(position);
        NewsView row = (NewsView) convertView;

        if (row == null) {
            row = new NewsView(context);
        }
        row.setParent(parent);
        row.setPosition(position);
        row.updateData(entry);
        // With three items, only positions 0 and 1 show the divider, because getCount() - 1 is 2.
        row.showDivisor(position != getCount() - 1);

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
