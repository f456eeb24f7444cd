/*
 * Small working replacement of the PanningView library's PanningView (com.fourmob.panningview):
 * only the members this app calls. An ImageView that fills itself with its image and slowly pans
 * it back and forth along the side that overflows.
 */
package com.fourmob.panningview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class PanningView extends ImageView {

	/** Time of one pass from one end of the image to the other. */
	private static final int PASS_DURATION = 20000;

	private final Matrix matrix = new Matrix();
	private ValueAnimator animator;

	public PanningView(Context context) {
		super(context);
	}

	public PanningView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts panning, from the image's top left corner, until the view leaves the window.
	 */
	public void startPanning() {
		if (animator != null) {
			animator.cancel();
		}
		setScaleType(ScaleType.MATRIX);
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(PASS_DURATION);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pan((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * Scales the image to cover the view and moves it by a fraction of what overflows.
	 */
	private void pan(float fraction) {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
				(float) viewHeight / drawable.getIntrinsicHeight());
		float extraX = drawable.getIntrinsicWidth() * scale - viewWidth;
		float extraY = drawable.getIntrinsicHeight() * scale - viewHeight;
		matrix.setScale(scale, scale);
		matrix.postTranslate(-extraX * fraction, -extraY * fraction);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Panning may start before the first layout, when there is no size to fill yet.
		if (animator != null) {
			pan((Float) animator.getAnimatedValue());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}
}
