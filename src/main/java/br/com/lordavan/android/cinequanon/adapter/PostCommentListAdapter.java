/*
 * Endless-scrolling adapter for Comment items. addGroupEntriesToTop inserts a batch above the
 * current comments in reverse order, addEntrieToBottom appends a single comment, and delete and
 * clearEntries remove items. Each change is followed by notifyDataSetChanged. getView binds a
 * PostCommentView with its divider, position and entry, and onScrollNext forwards next-page
 * requests to the listener when one is set.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.lordavan.android.cinequanon.model.json.Comment;
import br.com.lordavan.android.cinequanon.view.PostCommentView;
import br.com.lordavan.commons.view.list.EndlessListAdapter;
import br.com.lordavan.commons.view.list.NewPageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostCommentListAdapter extends EndlessListAdapter {

    private Context context;
    private List<Comment> entries;
    private NewPageListener newPageListener;

    public PostCommentListAdapter(Context context) {
        this.context = context;
        entries = new ArrayList<Comment>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Comment getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because ids are positions, deleting a comment shifts the id of every later comment down
        // by one.
        return position;
    }

    public void delete(int position) {
        // Removes by index, so position must lie between 0 and getCount() - 1; rows after it are
        // given their new positions on the next getView.
        entries.remove(position);
        super.notifyDataSetChanged();
    }

    public void addGroupEntriesToTop(List<Comment> comments) {
        if (comments != null) {
            // Reversal happens in the caller's list, so a batch [c1, c2] added above [c0] becomes
            // [c2, c1, c0].
            Collections.reverse(comments);
            entries.addAll(0, comments);
        }
        super.notifyDataSetChanged();
    }

    public void addEntrieToBottom(Comment pComment) {
        entries.add(pComment);
        super.notifyDataSetChanged();
    }

    public void clearEntries() {
        entries.clear();
        super.notifyDataSetChanged();
    }

    public final void setNewPageListener(NewPageListener newPageListener) {
        this.newPageListener = newPageListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment entry = entries.get(position);
        PostCommentView row = (PostCommentView) convertView;

        if (row == null) {
            row = new PostCommentView(context);
        }
        // The divider is set before binding; the last row, at getCount() - 1, has none.
        row.showDivisor(position != getCount() - 1);
        row.setPosition(position);
        row.updateData(entry);
        return row;
    }

    @Override
    protected void onScrollNext() {
        if (newPageListener != null) {
            newPageListener.onScrollNext();
        }
    }
}
