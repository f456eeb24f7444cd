/*
 * Backs the list of users who liked a post. Entries only grow by whole pages through
 * addEntriesToBottom or are emptied by clearEntries, and each change refreshes the list. getView
 * binds one PostLikeView per like.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.lordavan.android.cinequanon.model.json.Like;
import br.com.lordavan.android.cinequanon.view.PostLikeView;

import java.util.ArrayList;
import java.util.List;

public class PostLikesListAdapter extends BaseAdapter {

    private Context context;
    private List<Like> entries;

    @Override
    public Like getItem(int index) {
        return this.entries.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so the same like gets a different id after entries are
        // cleared and reloaded in another order.
        return index;
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    public PostLikesListAdapter(Context c) {
        this.context = c;
        this.entries = new ArrayList<Like>();
    }

    public void addEntriesToBottom(List<Like> entries) {
        this.entries.addAll(entries);
        super.notifyDataSetChanged();
    }

    public void clearEntries() {
        this.entries.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Like like = entries.get(position);
        PostLikeView row = (PostLikeView) convertView;

        if (row == null) {
            row = new PostLikeView(context);
        }

        row.updateData(like);
        // Every row but the last shows a divider: with 3 likes, rows 0 and 1 get one and row 2
        // does not.
        row.showDivisor(position != this.getCount() - 1);

        return row;
    }
}
