package br.com.lordavan.commons.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import br.com.lordavan.commons.view.RoundedImageView;

/**
 * RoundedImageView that reports a double tap to a click listener.
 */
public class DoubleTapImageView extends RoundedImageView {

	private GestureDetector gestureDetector;
	private View.OnClickListener onDoubleTapListener;

	public DoubleTapImageView(Context context) {
		super(context);
		init(context);
	}

	public DoubleTapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DoubleTapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// The rest of the gesture, whose first up the double tap is measured from, only
				// comes to a view that takes the down.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				onDoubleTapListener.onClick(DoubleTapImageView.this);
				return true;
			}
		});
	}

	/**
	 * @param listener its onClick runs on the second tap of a double tap. Null stops the view from
	 *            taking touches, so a list row under it gets them.
	 */
	public void setOnDoubleTapListener(View.OnClickListener listener) {
		this.onDoubleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onDoubleTapListener != null && gestureDetector.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}

}
