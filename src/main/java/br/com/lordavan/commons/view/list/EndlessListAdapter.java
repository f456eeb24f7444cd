package br.com.lordavan.commons.view.list;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

/**
 * Adapter of an EndlessListView. Set as the list's scroll listener, it calls onScrollNext when the
 * last row comes into view, as long as more pages exist and no request holds the lock.
 * <p>
 * Paging starts only after the first page calls notifyHasMore. lock marks a request in flight;
 * notifyHasMore and notifyEndOfList release it and show or hide the list's loading footer.
 */
public abstract class EndlessListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private EndlessListView listView;
	private LoadingMode loadingMode;
	private StopPosition stopPosition;
	private boolean locked;
	private boolean hasMore;

	/**
	 * Asks for the next page.
	 */
	protected abstract void onScrollNext();

	/**
	 * Called by EndlessListView.setAdapter, so the footer of the list that shows this adapter now
	 * is the one toggled.
	 */
	void setListView(EndlessListView listView) {
		this.listView = listView;
	}

	public final void setLoadingMode(LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public final void setStopPosition(StopPosition stopPosition) {
		this.stopPosition = stopPosition;
	}

	public final void lock() {
		locked = true;
	}

	public final void unlock() {
		locked = false;
	}

	public final boolean isLocked() {
		return locked;
	}

	/**
	 * Releases the lock and enables paging again, showing the loading footer.
	 */
	public final void notifyHasMore() {
		locked = false;
		hasMore = true;
		if (listView != null) {
			listView.hasMoreItems();
		}
	}

	/**
	 * Releases the lock and stops paging, hiding the loading footer.
	 */
	public final void notifyEndOfList() {
		locked = false;
		hasMore = false;
		if (listView != null) {
			listView.endOfList();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// SCROLL_TO_BOTTOM is the only loading mode, so the edge is the last row, footer included.
		// Locking before the call keeps the following scroll events from asking for the same page.
		if (!locked && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			lock();
			onScrollNext();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
