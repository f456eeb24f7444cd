/*
 * List adapter over an in-memory list of TaggableFriend entries. addEntriesToBottom grows the list
 * and clearEntries empties it, and each calls notifyDataSetChanged so the list view redraws.
 * getView reuses or creates an InvitableFriendView row, binds the entry, and shows a divider on
 * every row except the last.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.lordavan.android.cinequanon.model.facebook.TaggableFriend;
import br.com.lordavan.android.cinequanon.view.InvitableFriendView;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsListAdapter extends BaseAdapter {

    private Context context;
    private List<TaggableFriend> entries;

    public InviteFriendsListAdapter(Context context) {
        this.context = context;
        entries = new ArrayList<TaggableFriend>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public TaggableFriend getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different friend once the entries are cleared
        // and refilled.
        return position;
    }

    public void addEntriesToBottom(List<TaggableFriend> entries) {
        this.entries.addAll(entries);
        super.notifyDataSetChanged();
    }

    public void clearEntries() {
        this.entries.clear();
        super.notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaggableFriend entry = entries.get(position);
		// The cast relies on every row this list recycles having been created here as an
		// InvitableFriendView.
		InvitableFriendView row = (InvitableFriendView) convertView;
		
		if (row == null) {
			row = new InvitableFriendView(context);
		}
		row.updateData(entry);
		// With three entries, only positions 0 and 1 get a divider, because getCount() - 1 is 2.
		row.showDivisor(position != getCount() - 1);
		return row;
	}
}
