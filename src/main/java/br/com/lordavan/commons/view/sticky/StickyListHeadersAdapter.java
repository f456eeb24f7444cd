package br.com.lordavan.commons.view.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyListHeadersListView. Rows with the same header id form a section, and the
 * section's header view is drawn above its first row and stays pinned at the top while the
 * section scrolls.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * The header of the section holding the given position. The list asks for more than one
	 * instance: one shown inside the list and one pinned at the top.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Rows of one section share the same id.
	 */
	long getHeaderId(int position);
}
