/*
 * A Button that shows an icon above its text and switches to a hover icon while pressed. The XML
 * constructors read both icons and a checkbox flag, then start places the normal icon on top and
 * registers the button as its own touch and click listener. When checkbox is false, touch down
 * selects and touch up deselects; with checkbox true, only explicit setSelected calls change the
 * icon. setSelected swaps the top drawable and records the value in its own field.
 */
package br.com.lordavan.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import br.com.lordavan.commons.R;

public class LabeledButton extends Button implements View.OnClickListener,
		View.OnTouchListener {

	private Drawable icon;
	private Drawable iconHover;
	/**
	 * When true, touches no longer swap the icon, leaving selection to callers of setSelected.
	 */
	private boolean checkbox;
	private boolean selected;

	public LabeledButton(Context context) {
		super(context);
		// Neither icon is set here, so start places no top drawable.
		this.start();
	}

	public LabeledButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LabeledButton);
		this.icon = a.getDrawable(R.styleable.LabeledButton_normal_icon);
		this.iconHover = a.getDrawable(R.styleable.LabeledButton_hover_icon);
		this.checkbox = a.getBoolean(R.styleable.LabeledButton_checkbox, false);
		a.recycle();
		this.start();
	}

	public LabeledButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LabeledButton, defStyle, 0);
		this.icon = a.getDrawable(R.styleable.LabeledButton_normal_icon);
		this.iconHover = a.getDrawable(R.styleable.LabeledButton_hover_icon);
		this.checkbox = a.getBoolean(R.styleable.LabeledButton_checkbox, false);
		a.recycle();
		this.start();
	}

	public void start() {
		super.setCompoundDrawablesWithIntrinsicBounds(null, this.icon, null,
				null);
		super.setOnTouchListener(this);
		// Registering the empty listener also makes the button clickable.
		super.setOnClickListener(this);
		this.selected = false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!checkbox) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.setSelected(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.setSelected(false);
			}
		}
		// Returning false lets the Button's own touch handling, pressed state and clicks, still
		// run.
		return false;
	}

	@Override
	public void setSelected(boolean value) {
		// The superclass setSelected is not called; isSelected reports this class's field, not the
		// View's selected state.
		if (value) {
			super.setCompoundDrawablesWithIntrinsicBounds(null, this.iconHover,
					null, null);
		} else {
			super.setCompoundDrawablesWithIntrinsicBounds(null, this.icon,
					null, null);
		}
		selected = value;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
		super.setCompoundDrawablesWithIntrinsicBounds(null, this.icon, null,
				null);
	}

	public final Drawable getIconHover() {
		return iconHover;
	}

	/**
	 * Takes effect the next time the button is selected; the drawable currently shown is not
	 * refreshed.
	 */
	public final void setIconHover(Drawable iconHover) {
		this.iconHover = iconHover;
	}

	@Override
	public final String getText() {
		// Returns the text as a String instead of a CharSequence.
		return super.getText().toString();
	}

	public final void setText(String text) {
		super.setText(text);
	}

}
