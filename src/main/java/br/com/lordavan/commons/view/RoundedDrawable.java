package br.com.lordavan.commons.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap clipped to a rounded rectangle or an oval, framed by up to two rings: the
 * border on the outer edge and the second border just inside it. The picture fills what is left
 * inside both rings. The scale type says where the frame lies within the bounds and how the
 * bitmap fills it, as ImageView would place the plain bitmap.
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint bitmapPaint;
	private final Paint borderPaint;
	private final Paint secondBorderPaint;
	private final BitmapShader shader;
	private final Matrix shaderMatrix = new Matrix();
	private final RectF bitmapRect;
	/** The outer edge of the first ring, in bounds coordinates. */
	private final RectF frameRect = new RectF();

	private float cornerRadius = 0;
	private boolean oval = false;
	private int borderWidth = 0;
	private int secondBorderWidth = 0;
	private ScaleType scaleType = ScaleType.FIT_CENTER;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setShader(shader);

		borderPaint = newBorderPaint();
		secondBorderPaint = newBorderPaint();
	}

	private static Paint newBorderPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	/**
	 * @return null for a null bitmap.
	 */
	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return bitmap != null ? new RoundedDrawable(bitmap) : null;
	}

	/**
	 * Wraps any drawable in a RoundedDrawable; one that already is one comes back as it is. The
	 * layers of a LayerDrawable (such as the TransitionDrawable of a fade-in) are wrapped one by one
	 * and the LayerDrawable itself is returned.
	 * 
	 * @return null for a null drawable.
	 */
	public static Drawable fromDrawable(Drawable drawable) {
		if (drawable == null || drawable instanceof RoundedDrawable)
			return drawable;

		if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				layers.setDrawable(i, fromDrawable(layers.getDrawable(i)));
			}
			return layers;
		}

		// A BitmapDrawable without a bitmap is left as it is.
		Bitmap bitmap = drawableToBitmap(drawable);
		return bitmap != null ? new RoundedDrawable(bitmap) : drawable;
	}

	/**
	 * @return the bitmap a RoundedDrawable or BitmapDrawable holds (not a copy); any other drawable
	 *         is drawn at its intrinsic size (at least 1x1) into a new bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof RoundedDrawable)
			return ((RoundedDrawable) drawable).bitmap;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();

		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public RoundedDrawable setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setOval(boolean oval) {
		this.oval = oval;
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		borderPaint.setStrokeWidth(borderWidth);
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	public RoundedDrawable setSecondBorderWidth(int secondBorderWidth) {
		this.secondBorderWidth = secondBorderWidth;
		secondBorderPaint.setStrokeWidth(secondBorderWidth);
		updateShaderMatrix();
		return this;
	}

	public RoundedDrawable setSecondBorderColor(int color) {
		secondBorderPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	/**
	 * @param scaleType null means FIT_CENTER.
	 */
	public RoundedDrawable setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType != null ? scaleType : ScaleType.FIT_CENTER;
		updateShaderMatrix();
		return this;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
	}

	/**
	 * Places the frame and the picture for the current bounds, scale type and ring widths.
	 */
	private void updateShaderMatrix() {
		RectF bounds = new RectF(getBounds());

		// The FIT types, and CENTER_INSIDE when the bitmap is larger than the bounds, frame the
		// fitted bitmap; a smaller bitmap keeps its own size under CENTER_INSIDE. The other types
		// frame the whole bounds.
		switch (scaleType) {
			case CENTER_INSIDE:
				if (bitmapRect.width() <= bounds.width() && bitmapRect.height() <= bounds.height()) {
					frameRect.set(bitmapRect);
					frameRect.offset(bounds.centerX() - bitmapRect.centerX(), bounds.centerY() - bitmapRect.centerY());
					break;
				}
				// fall through
			case FIT_CENTER:
				frameRect.set(fit(bounds, Matrix.ScaleToFit.CENTER));
				break;
			case FIT_START:
				frameRect.set(fit(bounds, Matrix.ScaleToFit.START));
				break;
			case FIT_END:
				frameRect.set(fit(bounds, Matrix.ScaleToFit.END));
				break;
			default:
				frameRect.set(bounds);
				break;
		}

		// The picture fills what is left inside both rings.
		RectF imageRect = new RectF(frameRect);
		imageRect.inset(borderWidth + secondBorderWidth, borderWidth + secondBorderWidth);

		// CENTER keeps the bitmap unscaled and CENTER_CROP fills the picture area keeping the
		// aspect ratio, both centred and cut by the shape. The rest stretch the bitmap over the
		// picture area, which already has the bitmap's shape apart from the rings.
		shaderMatrix.reset();
		if (scaleType == ScaleType.CENTER || scaleType == ScaleType.CENTER_CROP) {
			float scale = 1;
			if (scaleType == ScaleType.CENTER_CROP)
				scale = Math.max(imageRect.width() / bitmapRect.width(), imageRect.height() / bitmapRect.height());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(imageRect.centerX() - bitmapRect.width() * scale / 2, imageRect.centerY() - bitmapRect.height() * scale / 2);
		} else {
			shaderMatrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.FILL);
		}
		shader.setLocalMatrix(shaderMatrix);

		invalidateSelf();
	}

	private RectF fit(RectF bounds, Matrix.ScaleToFit scaleToFit) {
		Matrix matrix = new Matrix();
		matrix.setRectToRect(bitmapRect, bounds, scaleToFit);
		RectF fitted = new RectF();
		matrix.mapRect(fitted, bitmapRect);
		return fitted;
	}

	@Override
	public void draw(Canvas canvas) {
		drawShape(canvas, borderWidth + secondBorderWidth, bitmapPaint);

		// Strokes are centred on their path, so each ring's path runs through the middle of its
		// width: the border from the frame edge inwards, the second border just inside it.
		if (secondBorderWidth > 0)
			drawShape(canvas, borderWidth + secondBorderWidth / 2f, secondBorderPaint);
		if (borderWidth > 0)
			drawShape(canvas, borderWidth / 2f, borderPaint);
	}

	/**
	 * Draws the oval or rounded rectangle of the frame shrunk by inset on every side. The corner
	 * radius belongs to the frame's outer edge, so it shrinks by the same inset.
	 */
	private void drawShape(Canvas canvas, float inset, Paint paint) {
		RectF shape = new RectF(frameRect);
		shape.inset(inset, inset);

		if (oval) {
			canvas.drawOval(shape, paint);
		} else {
			float radius = Math.max(cornerRadius - inset, 0);
			canvas.drawRoundRect(shape, radius, radius, paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		bitmapPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
