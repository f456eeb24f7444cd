package br.com.lordavan.commons.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon as its right compound drawable: the XML android:drawableRight, or
 * the platform's presence_offline icon. The icon shows while the field has focus and text; a
 * focus listener of the app runs after that rule and may show or hide it again through
 * {@link #setClearIconVisible(boolean)}. Tapping the icon empties the field and tells the
 * {@link Listener}.
 */
public class ClearableEditText extends EditText {

	/**
	 * Told when the clear icon has emptied the field.
	 */
	public interface Listener {
		void didClearText();
	}

	private Drawable clearIcon;
	private Listener listener;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null)
			clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
	}

	/**
	 * A touch on the shown icon (its width left of the right padding) is taken whole: the lift
	 * empties the field and then calls the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
				if (listener != null)
					listener.didClearText();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Set before super, which calls the app's focus listener.
		setClearIconVisible(focused && getText().length() > 0);
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from TextView's constructor, before the icon is known; the field has no
		// focus then.
		if (isFocused())
			setClearIconVisible(text.length() > 0);
	}

}
