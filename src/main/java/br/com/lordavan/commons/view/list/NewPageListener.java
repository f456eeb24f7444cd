package br.com.lordavan.commons.view.list;

/**
 * Notified by an EndlessListAdapter when the list reached the point where the next page must be
 * requested.
 */
public interface NewPageListener {

	void onScrollNext();
}
