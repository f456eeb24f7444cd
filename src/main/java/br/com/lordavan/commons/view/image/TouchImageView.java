package br.com.lordavan.commons.view.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that is zoomed with two fingers and dragged with one. At zoom 1 the image is fitted
 * and centred in the view; zoom stays between 1 and the maximum zoom (3 unless set), and the image
 * can't be dragged past its edges. A new image, or a new view size, fits the image again.
 */
public class TouchImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private boolean dragging;

	private float zoom = 1f;
	private float maxZoom = 3f;
	/** The size of the image fitted at zoom 1. */
	private float fittedWidth;
	private float fittedHeight;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), maxZoom));
				float factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * @param max the largest zoom, as a multiple of the fitted size.
	 */
	public void setMaxZoom(float max) {
		this.maxZoom = max;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Back to zoom 1 with the image fitted and centred. Does nothing until both the view and the
	 * image have a size; ImageView's constructor calls setImageDrawable before this class's fields
	 * are set, which this also covers.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (getWidth() == 0 || getHeight() == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;

		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		zoom = 1f;
		fittedWidth = drawable.getIntrinsicWidth() * scale;
		fittedHeight = drawable.getIntrinsicHeight() * scale;
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - fittedWidth) / 2, (getHeight() - fittedHeight) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					fixTranslation();
					last.set(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// After a pinch the remaining finger's last point is stale, so dragging waits for a
				// new touch.
				dragging = false;
				break;
		}
		return true;
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
	 * edges from coming inside the view. Then applies the matrix.
	 */
	private void fixTranslation() {
		matrix.getValues(values);
		float dx = fixOffset(values[Matrix.MTRANS_X], getWidth(), fittedWidth * zoom);
		float dy = fixOffset(values[Matrix.MTRANS_Y], getHeight(), fittedHeight * zoom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float fixOffset(float translation, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - translation;
		if (translation > 0)
			return -translation;
		if (translation < viewSize - contentSize)
			return viewSize - contentSize - translation;
		return 0;
	}

}
