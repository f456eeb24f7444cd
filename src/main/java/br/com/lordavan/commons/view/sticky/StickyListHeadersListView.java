package br.com.lordavan.commons.view.sticky;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import br.com.lordavan.commons.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView, wrapped in this FrameLayout, whose rows are grouped in sections by
 * StickyListHeadersAdapter.getHeaderId. Each section's header is drawn above its first row and,
 * once that row scrolls above the sticky top (the top offset plus the list's top padding), a
 * second instance of the header stays pinned there.
 * <p>
 * The padding, clipToPadding, scrollbars, divider, dividerHeight, listSelector and cacheColorHint
 * attributes of this view are handed to the wrapped list.
 */
public class StickyListHeadersListView extends FrameLayout {

	/**
	 * Told when a header gets pinned or its section changes, and when no header is pinned any
	 * longer.
	 */
	public interface OnStickyHeaderChangedListener {

		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);

		void onStickyHeaderCleared(StickyListHeadersListView l, View header);
	}

	private final ListView list;
	private final AbsListView.OnScrollListener listListener;
	private StickyListHeadersAdapter adapter;
	private AbsListView.OnScrollListener onScrollListener;
	private OnStickyHeaderChangedListener onStickyHeaderChangedListener;
	private boolean hasSingleHeader;
	private int stickyHeaderTopOffset;
	/** The pinned header. It is kept, hidden, while none is pinned, to be reused. */
	private View header;
	/** The id of the pinned section, or null while none is pinned. */
	private Long headerId;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyListHeadersListView);
		// The padding moves to the list, so the rows scroll through it.
		int padding = a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_padding, 0);
		list.setPadding(a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_paddingLeft, padding),
				a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_paddingTop, padding),
				a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_paddingRight, padding),
				a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_paddingBottom, padding));
		super.setPadding(0, 0, 0, 0);
		list.setClipToPadding(a.getBoolean(R.styleable.StickyListHeadersListView_android_clipToPadding, true));
		// The flag values of android:scrollbars: horizontal is 0x100, vertical is 0x200.
		int scrollbars = a.getInt(R.styleable.StickyListHeadersListView_android_scrollbars, 0x200);
		list.setVerticalScrollBarEnabled((scrollbars & 0x200) != 0);
		list.setHorizontalScrollBarEnabled((scrollbars & 0x100) != 0);
		if (a.hasValue(R.styleable.StickyListHeadersListView_android_divider)) {
			list.setDivider(a.getDrawable(R.styleable.StickyListHeadersListView_android_divider));
		}
		if (a.hasValue(R.styleable.StickyListHeadersListView_android_dividerHeight)) {
			list.setDividerHeight(a.getDimensionPixelSize(R.styleable.StickyListHeadersListView_android_dividerHeight, 0));
		}
		if (a.hasValue(R.styleable.StickyListHeadersListView_android_listSelector)) {
			list.setSelector(a.getDrawable(R.styleable.StickyListHeadersListView_android_listSelector));
		}
		list.setCacheColorHint(a.getColor(R.styleable.StickyListHeadersListView_android_cacheColorHint, list.getCacheColorHint()));
		a.recycle();

		listListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				updateOrClearHeader(firstVisibleItem);
			}
		};
		// Installed through AQuery, so that rows that load images with AQuery.shouldDelay find
		// AQuery's scroll listener on the list and forward to this one instead of replacing it.
		new AQuery(list).scrolled(listListener);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getWrappedList() {
		return list;
	}

	/**
	 * The scroll listener installed on the wrapped list. It moves the pinned header and forwards
	 * the events, with the wrapped list's own positions, to the listener of setOnScrollListener.
	 */
	public AbsListView.OnScrollListener getWrappedListListener() {
		return listListener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		this.onStickyHeaderChangedListener = listener;
	}

	/**
	 * true when the whole adapter is one section: only its first row carries the header and the
	 * header ids are not compared.
	 */
	public void setHasSingleHeader(boolean hasSingleHeader) {
		this.hasSingleHeader = hasSingleHeader;
	}

	/**
	 * How far below the top of this view the header is pinned.
	 */
	public void setStickyHeaderTopOffset(int offset) {
		this.stickyHeaderTopOffset = offset;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		this.adapter = adapter;
		list.setAdapter(new AdapterWrapper());
	}

	public void addHeaderView(View v) {
		list.addHeaderView(v);
	}

	public void addFooterView(View v) {
		list.addFooterView(v);
	}

	public void removeFooterView(View v) {
		list.removeFooterView(v);
	}

	/**
	 * position is a position of the wrapped list, list headers included.
	 */
	public void setSelectionFromTop(int position, int y) {
		list.setSelectionFromTop(position, y);
	}

	/**
	 * Stops a fling in progress.
	 */
	public void stopScroll() {
		list.smoothScrollBy(0, 0);
	}

	private int stickyHeaderTop() {
		return stickyHeaderTopOffset + (list.getClipToPadding() ? list.getPaddingTop() : 0);
	}

	/**
	 * Pins the header of the section whose rows reach the sticky top, or clears it while the
	 * first row of the adapter is still below it.
	 */
	private void updateOrClearHeader(int firstVisibleItem) {
		int count = (adapter == null) ? 0 : adapter.getCount();
		int top = stickyHeaderTop();
		// The last child that starts at or above the sticky top. Its position is negative while it
		// is a list header.
		int child = -1;
		while (child + 1 < list.getChildCount() && list.getChildAt(child + 1).getTop() <= top) {
			child++;
		}
		int position = firstVisibleItem + child - list.getHeaderViewsCount();
		if (count == 0 || child < 0 || position < 0) {
			clearHeader();
			return;
		}
		// Footers under the sticky top keep the last section pinned.
		position = Math.min(position, count - 1);
		long id = adapter.getHeaderId(position);
		if (headerId == null || headerId.longValue() != id) {
			View newHeader = adapter.getHeaderView(position, header, this);
			if (newHeader != header) {
				if (header != null) {
					removeView(header);
				}
				header = newHeader;
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = list.getPaddingLeft();
				params.rightMargin = list.getPaddingRight();
				addView(header, params);
			}
			header.setTranslationY(top);
			header.setVisibility(View.VISIBLE);
			headerId = id;
			if (onStickyHeaderChangedListener != null) {
				onStickyHeaderChangedListener.onStickyHeaderChanged(this, header, position, id);
			}
		}
		updateHeaderVisibilities();
	}

	private void clearHeader() {
		if (headerId != null) {
			headerId = null;
			header.setVisibility(View.GONE);
			updateHeaderVisibilities();
			if (onStickyHeaderChangedListener != null) {
				onStickyHeaderChangedListener.onStickyHeaderCleared(this, header);
			}
		}
	}

	/**
	 * Hides the headers inside the list that reach the pinned one.
	 */
	private void updateHeaderVisibilities() {
		int top = stickyHeaderTop();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).getHeader() != null) {
				boolean covered = headerId != null && child.getTop() <= top;
				((WrapperView) child).getHeader().setVisibility(covered ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * Shows each adapter row in a WrapperView, with the section header on top of the first row of
	 * each section.
	 */
	private class AdapterWrapper extends BaseAdapter {

		/** Headers taken from recycled rows that no longer need one, to be reused. */
		private final List<View> headerCache = new ArrayList<View>();

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		/**
		 * The list listens to the wrapped adapter directly.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = (convertView != null) ? (WrapperView) convertView : new WrapperView(getContext());
			View item = adapter.getView(position, wrapper.getItem(), parent);
			View sectionHeader = null;
			boolean firstOfSection = position == 0
					|| (!hasSingleHeader && adapter.getHeaderId(position) != adapter.getHeaderId(position - 1));
			if (firstOfSection) {
				View convertHeader = wrapper.getHeader();
				if (convertHeader == null && !headerCache.isEmpty()) {
					convertHeader = headerCache.remove(headerCache.size() - 1);
				}
				sectionHeader = adapter.getHeaderView(position, convertHeader, wrapper);
			} else if (wrapper.getHeader() != null) {
				headerCache.add(wrapper.getHeader());
			}
			// The header of the pinned section is covered by the pinned copy.
			boolean hideHeader = headerId != null && headerId.longValue() == adapter.getHeaderId(position);
			wrapper.update(item, sectionHeader, null, 0, hideHeader);
			return wrapper;
		}
	}
}
