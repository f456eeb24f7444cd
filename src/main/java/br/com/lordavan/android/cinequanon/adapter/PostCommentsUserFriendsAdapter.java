/*
 * Drives the friend suggestion dropdown for mentions in post comments by matching typed text
 * against friends' visible names. The constructor keeps a private copy of all friends. On each
 * query, CustomFilter scans that copy, collects matches into the shared filteredItems list, and
 * then replaces the adapter's own contents with them. getView binds rows from filteredItems, so
 * rows and adapter contents only agree after publishResults has run.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.model.tags.UserMention;
import br.com.lordavan.android.cinequanon.view.PostCommentUserFriendView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostCommentsUserFriendsAdapter extends ArrayAdapter<UserMention> {

    /**
     * Full, unfiltered friend list that every query scans. Because it is a separate copy, it
     * survives clear() in publishResults, which empties the adapter's own item list.
     */
    private List<UserMention> friendList;
    private CustomFilter customFilter = null; // filtro de busca
    /**
     * Matches for the latest query. performFiltering rebuilds it and also hands it out as the
     * result values, so the filter and getView read the same list.
     */
    private List<UserMention> filteredItems;
    /**
     * Captured once, so the term and the names are lower-cased with the same locale.
     */
    private Locale locale = Locale.getDefault();

    public PostCommentsUserFriendsAdapter(Context context, List<UserMention> friends) {
        super(context, R.layout.autocomplete_row_user_suggestion, friends);

        this.customFilter = new CustomFilter();
        this.filteredItems = new ArrayList<>();
        this.friendList = new ArrayList<>();
        this.friendList.addAll(friends);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostCommentUserFriendView row = (PostCommentUserFriendView) convertView;

        if (row == null) {
            row = new PostCommentUserFriendView(getContext());
        }

        // With no matches, the row is returned without new data and keeps whatever a recycled view
        // last showed.
        if (!this.filteredItems.isEmpty()) {
            if (position < this.filteredItems.size()) {
                row.updateData(this.filteredItems.get(position));
            }
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        return this.customFilter;
    }

    // classe para realizar os filtros dentro do conjunto de dados
    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            PostCommentsUserFriendsAdapter.this.filteredItems.clear();

            // A null or empty query gives a count of 0, which publishResults treats as no match.
            if (constraint == null || constraint.toString().length() <= 0) {
                return result;
            }

            String term = constraint.toString().toLowerCase(PostCommentsUserFriendsAdapter.this.locale);

            // faz a busca dentro da lista por nomes que começam com a constraint
            for (UserMention mention : PostCommentsUserFriendsAdapter.this.friendList) {
                // Prefix match on the lower-cased name: the term "ma" keeps "Maria" and "Marcos"
                // but not "Ana Maria".
                if (mention.getVisibleName().toLowerCase(PostCommentsUserFriendsAdapter.this.locale).startsWith(term)) {
                    PostCommentsUserFriendsAdapter.this.filteredItems.add(mention);
                }
            }

            result.values = PostCommentsUserFriendsAdapter.this.filteredItems;
            result.count = PostCommentsUserFriendsAdapter.this.filteredItems.size();

            return result;
        }

        @SuppressLint("NewApi")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            if (results != null && results.count > 0) {
                PostCommentsUserFriendsAdapter.this.clear();

                List<UserMention> mentions = (List<UserMention>) results.values;

                // ArrayAdapter.addAll does not exist before Honeycomb, so older releases add the
                // entries one by one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    for (UserMention mention : mentions) {
                        PostCommentsUserFriendsAdapter.this.add(mention);
                    }
                } else {
                    PostCommentsUserFriendsAdapter.this.addAll(mentions);
                }

                PostCommentsUserFriendsAdapter.this.notifyDataSetChanged();
            } else {
                // On no match, the previous entries stay in the adapter and the list is told its
                // data is invalid.
                PostCommentsUserFriendsAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
