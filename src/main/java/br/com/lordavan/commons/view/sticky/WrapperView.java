package br.com.lordavan.commons.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A row of a StickyListHeadersListView: the optional section header on top, then the optional
 * divider, then the item.
 */
public class WrapperView extends ViewGroup {

	private View item;
	private View header;
	private Drawable divider;
	private int dividerHeight;

	public WrapperView(Context context) {
		super(context);
	}

	public View getItem() {
		return item;
	}

	View getHeader() {
		return header;
	}

	/**
	 * Puts the given views in this row. header and divider may be null.
	 * 
	 * @param hideHeader true leaves the header invisible, because the pinned copy of the list
	 * covers it.
	 */
	public void update(View item, View header, Drawable divider, int dividerHeight, boolean hideHeader) {
		if (this.item != item) {
			removeView(this.item);
			this.item = item;
			// An adapter may hand the same item view to several rows, so it leaves its former row.
			ViewParent parent = item.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(item);
			}
			addView(item);
		}
		if (this.header != header) {
			if (this.header != null) {
				removeView(this.header);
			}
			this.header = header;
			if (header != null) {
				addView(header);
			}
		}
		if (header != null) {
			header.setVisibility(hideHeader ? View.INVISIBLE : View.VISIBLE);
		}
		this.divider = divider;
		this.dividerHeight = (divider != null) ? dividerHeight : 0;
		setWillNotDraw(divider == null);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = dividerHeight;
		if (header != null) {
			header.measure(childWidthSpec, childHeightSpec(header));
			height += header.getMeasuredHeight();
		}
		item.measure(childWidthSpec, childHeightSpec(item));
		height += item.getMeasuredHeight();
		setMeasuredDimension(width, height);
	}

	/**
	 * A fixed height in the layout params is kept; otherwise the view takes its natural height.
	 */
	private static int childHeightSpec(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		return (params != null && params.height >= 0)
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		int top = 0;
		if (header != null) {
			header.layout(0, 0, width, header.getMeasuredHeight());
			top = header.getMeasuredHeight();
		}
		if (divider != null) {
			divider.setBounds(0, top, width, top + dividerHeight);
			top += dividerHeight;
		}
		item.layout(0, top, width, top + item.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (divider != null) {
			divider.draw(canvas);
		}
	}
}
