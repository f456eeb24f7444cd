/*
 * Each of the three constructors hands its arguments unchanged to the matching
 * MultiAutoCompleteTextView constructor.
 */
package br.com.lordavan.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * Base class of the app's multi-suggestion text boxes; all behaviour is MultiAutoCompleteTextView's.
 */
public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

	public CustomMultiAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this form, passing the XML attributes.
	 */
	public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyle is a theme attribute whose style fills in attributes the XML leaves unset.
	 */
	public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
