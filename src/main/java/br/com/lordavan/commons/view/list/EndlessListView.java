package br.com.lordavan.commons.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView for an EndlessListAdapter, with a loading footer shown while more pages exist.
 * <p>
 * It keeps its own scroll listener installed and hands the scroll events to every listener given
 * to setOnScrollListener or addOnScrollListener, so a later listener does not replace an earlier
 * one.
 */
public class EndlessListView extends ListView {

	private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
	private View loadingView;

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (int i = 0; i < scrollListeners.size(); i++) {
					scrollListeners.get(i).onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (int i = 0; i < scrollListeners.size(); i++) {
					scrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/**
	 * Adds the listener instead of replacing the current one.
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		addOnScrollListener(listener);
	}

	public void addOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	/**
	 * Adds the view as the loading footer, hidden until the adapter has more pages. It must come
	 * before setAdapter. The footer stays in the list; only the view inside it is shown or hidden.
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
		FrameLayout footer = new FrameLayout(getContext());
		footer.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingView.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof EndlessListAdapter) {
			((EndlessListAdapter) adapter).setListView(this);
		}
	}

	/**
	 * Shows the loading footer.
	 */
	void hasMoreItems() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the loading footer.
	 */
	public void endOfList() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
