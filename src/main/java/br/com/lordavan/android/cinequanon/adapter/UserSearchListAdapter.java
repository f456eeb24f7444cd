/*
 * Holds user search results for an endless-scrolling list, appending each page and rendering every
 * user with a reused UserView. The constructor registers the adapter on the shared bus, so
 * follow-toggle events update the matching user's following flag and refresh the rows. Reaching
 * the end of the list is passed on to an optional NewPageListener.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.event.EventUserFriendToggle;
import br.com.lordavan.android.cinequanon.model.json.User;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.UserView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UserSearchListAdapter extends EndlessListAdapter
{
	private Context					context;
	private List<User>				entries;

	private NewPageListener			newPageListener;

	public UserSearchListAdapter(final Context context)
	{
		this.context = context;
		this.entries = new ArrayList<User>();

		CinequanonContext.getInstance().bus.register(this);
	}

	@Override
	public int getCount()
	{
		return this.entries.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return this.entries.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	public void addEntriesToBottom(List<User> entries)
	{
		// Appends the page in its own order; entries must not be null.
		this.entries.addAll(entries);
		super.notifyDataSetChanged();
	}

	public void clearEntries()
	{
		this.entries.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		UserView row = (UserView) convertView;

		if (row == null)
		{
			row = new UserView(this.context);
		}

		User friend = this.entries.get(position);

		row.setParent(parent);
		row.setPosition(position);
		row.updateData(friend);
		// The background is set on every bind, so recycled rows get it as well.
		row.setBackgroundResource(R.drawable.listview_background);

		return row;
	}

	public final void setNewPageListener(final NewPageListener newPageListener)
	{
		this.newPageListener = newPageListener;
	}

	@Override
	public void onScrollNext()
	{
		if (this.newPageListener != null)
			this.newPageListener.onScrollNext();
	}

	@Subscribe
	public void onUserToggleEvent(EventUserFriendToggle event)
	{
		// Updates only the first user whose ID matches and then stops; the list is refreshed even
		// when no user matches.
		for (User u : this.entries)
		{
			if (u.userID.equals(event.userID))
			{
				u.following = event.following;
				break;
			}
		}

		super.notifyDataSetChanged();
	}

}
