/*
 * Small working replacement of the TwoWayGridView library's TwoWayAbsListView (com.jess.ui):
 * only the members this app calls. It binds a ListAdapter's views as children, rebinds them when
 * the data changes, and scrolls them by dragging along its direction.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The direction comes from the standard android:orientation attribute: horizontal (the default)
 * or vertical.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/**
	 * Layout parameters of the items, sized in pixels or by the ViewGroup constants.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/** Attributes read here and in the subclasses, in ascending id order. */
	protected static final int[] ATTRS = { android.R.attr.orientation, android.R.attr.numColumns, android.R.attr.rowCount };
	private static final int VERTICAL = 1;

	protected final boolean horizontal;
	/** How far the content can scroll; set by the subclass's layout. */
	protected int scrollRange;
	protected ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindChildren(true);
		}
	};
	private final int touchSlop;
	private boolean dragging;
	private float lastX;
	private float lastY;

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		horizontal = a.getInt(0, 0) != VERTICAL;
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		bindChildren(false);
	}

	/**
	 * Makes one child a position. On a data change the old child at a position is handed back to
	 * the adapter as convertView.
	 */
	private void bindChildren(boolean recycle) {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			View convertView = recycle && i < old.length ? old[i] : null;
			addView(adapter.getView(i, convertView, this));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float along = Math.abs(horizontal ? ev.getX() - lastX : ev.getY() - lastY);
			float across = Math.abs(horizontal ? ev.getY() - lastY : ev.getX() - lastX);
			if (scrollRange > 0 && along > touchSlop && along > across) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: keep it, it may become a drag.
			onInterceptTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging || onInterceptTouchEvent(ev)) {
				int delta = (int) (horizontal ? lastX - ev.getX() : lastY - ev.getY());
				int position = Math.max(0, Math.min(scrollRange, (horizontal ? getScrollX() : getScrollY()) + delta));
				scrollTo(horizontal ? position : 0, horizontal ? 0 : position);
				lastX = ev.getX();
				lastY = ev.getY();
			}
			return true;
		default:
			dragging = false;
			return true;
		}
	}
}
