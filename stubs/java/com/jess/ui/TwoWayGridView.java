/*
 * Small working replacement of the TwoWayGridView library's TwoWayGridView (com.jess.ui): only the
 * members this app calls. A grid of the adapter's views, in equal cells, that scrolls
 * horizontally or vertically.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells are as large as the largest item. Scrolling vertically, android:numColumns gives the
 * columns; scrolling horizontally, android:rowCount gives the rows (one by default). Cells share
 * out the width (or height) across the scroll direction, with each item centred in its cell.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	private final int lines;
	private int cellWidth;
	private int cellHeight;

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		lines = Math.max(1, horizontal ? a.getInt(2, 1) : a.getInt(1, 1));
		a.recycle();
	}

	private static int childSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		cellWidth = 0;
		cellHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(childSpec(lp.width), childSpec(lp.height));
			cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		int along = (getChildCount() + lines - 1) / lines;
		int width = (horizontal ? along : lines) * cellWidth + getPaddingLeft() + getPaddingRight();
		int height = (horizontal ? lines : along) * cellHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
		int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
		int columnWidth = horizontal ? cellWidth : Math.max(cellWidth, innerWidth / lines);
		int rowHeight = horizontal ? Math.max(cellHeight, innerHeight / lines) : cellHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int column = horizontal ? i / lines : i % lines;
			int row = horizontal ? i % lines : i / lines;
			int left = getPaddingLeft() + column * columnWidth + (columnWidth - child.getMeasuredWidth()) / 2;
			int top = getPaddingTop() + row * rowHeight + (rowHeight - child.getMeasuredHeight()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		int along = (getChildCount() + lines - 1) / lines;
		scrollRange = horizontal ? Math.max(0, along * columnWidth - innerWidth) : Math.max(0, along * rowHeight - innerHeight);
		// Fewer items after a data change may leave the view scrolled past the end.
		scrollTo(Math.min(getScrollX(), horizontal ? scrollRange : 0), Math.min(getScrollY(), horizontal ? 0 : scrollRange));
	}
}
