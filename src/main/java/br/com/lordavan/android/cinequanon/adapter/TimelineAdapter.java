/*
 * Keeps an in-memory list of posts for an endless-scrolling list and builds or reuses a PostView
 * for each row. New pages go in at the top or the bottom after posts whose type PostType rejects
 * are dropped. The constructor registers the adapter on the shared Otto bus, so comment-created
 * and comment-deleted events look up the matching post by ID and patch its reply count and recent
 * replies in place. Reaching the end of the list is passed on to an optional NewPageListener.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.enums.PostType;
import br.com.lordavan.android.cinequanon.model.event.EventCommentCreated;
import br.com.lordavan.android.cinequanon.model.event.EventCommentDelete;
import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.PostView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TimelineAdapter extends EndlessListAdapter
{
	private Context					context;
	private List<Post>				entries;

	private NewPageListener			newPageListener;

	public TimelineAdapter(final Context context)
	{
		this.context = context;
		this.entries = new ArrayList<Post>();

		// Registration is what lets the two @Subscribe handlers below receive comment events from
		// the shared bus.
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

	public void addEntriesToTop(List<Post> entries)
	{
		if (entries != null)
		{
			// Filtering and the reverse that follows both change the caller's list in place.
			this.cleanupEntries(entries);
			// The page is reversed before it goes in at index 0, so its last element ends up
			// first; for example, a page [A, B, C] sits as [C, B, A] above the existing entries.
			Collections.reverse(entries);
			this.entries.addAll(0, entries);
		}
		// The list is refreshed even when no page was given.
		this.notifyDataSetChanged();
	}

	public void addEntriesToTop(final Post entry)
	{
		if (PostType.isValid(entry.type))
		{
			this.entries.add(0, entry);
			this.notifyDataSetChanged();
		}
	}

	public void addEntriesToBottom(List<Post> entries)
	{
		if (entries != null)
		{
			this.cleanupEntries(entries);
			this.entries.addAll(entries);
		}
		super.notifyDataSetChanged();
	}

	public void addEntryToBottom(final Post entry)
	{
		if (PostType.isValid(entry.type))
		{
			this.entries.add(entry);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Removes posts of invalid type through the iterator, because removing from the list directly
	 * while looping would throw ConcurrentModificationException.
	 */
	private void cleanupEntries(List<Post> entries)
	{
		Iterator<Post> i = entries.iterator();
		while (i.hasNext())
		{
			final Post p = i.next();
			if (!PostType.isValid(p.type))
			{
				i.remove();
			}
		}
	}

	public void clearEntries()
	{
		this.entries.clear();
		super.notifyDataSetChanged();
	}

	public void remove(Post entry)
	{
		this.entries.remove(entry);
		super.notifyDataSetChanged();
	}

	/**
	 * Scans in order and returns the first post whose postID equals id; post is reset to null
	 * after each miss, so a search with no match returns null.
	 */
	public Post getPostById(String id)
	{
		Post post = null;
		for (Iterator<Post> iterator = this.entries.iterator(); iterator.hasNext();)
		{
			post = iterator.next();
			if (post.postID.equals(id))
			{
				break;
			}
			post = null;
		}
		return post;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		PostView row = (PostView) convertView;

		if (row == null)
		{
			row = new PostView(this.context);
		}

		Post post = this.entries.get(position);

		row.setParent(parent);
		// The row is given a position only when the list holds more than one entry.
		if (this.getCount() > 1)
		{
			row.setPosition(position);
		}
		row.updateData(post);

		return row;
	}

	public final void setNewPageListener(final NewPageListener newPageListener)
	{
		this.newPageListener = newPageListener;
	}

	@Subscribe
	public void onComentarioChangeEvent(EventCommentCreated event)
	{
		Post post = this.getPostById(event.postID);
		if (post != null)
		{
			// Appends the new comment and increments the total count; once the cached list grows
			// past three, the oldest entry at index 0 is dropped, so three replies plus one new
			// one leaves three.
			post.lastReplies.add(event.comment);
			post.repliesCount++;

			if (post.lastReplies.size() > 3)
			{
				post.lastReplies.remove(0);
			}

			this.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onCommentDeleteEvent(EventCommentDelete event)
	{
		Post post = this.getPostById(event.postID);
		if (post != null)
		{
			// The total is decremented even when the deleted comment is not among the cached
			// recent replies, since lastReplies holds only a few of them.
			post.repliesCount--;

			for (Iterator<Comment> iterator = post.lastReplies.iterator(); iterator.hasNext();)
			{
				Comment comentario = iterator.next();
				if (event.commentID.equals(comentario.commentID))
				{
					iterator.remove();
					break;
				}

			}

			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollNext()
	{
		// Does nothing when no page listener has been set.
		if (this.newPageListener != null)
			this.newPageListener.onScrollNext();
	}

}
