/*
 * Small working replacement of the TwoWayGridView library's TwoWayAdapterView (com.jess.ui):
 * only the members this app calls. The base of the views whose children come from an adapter.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setAdapter(T adapter);
}
