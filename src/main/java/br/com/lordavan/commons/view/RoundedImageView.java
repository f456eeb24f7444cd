package br.com.lordavan.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.lordavan.commons.R;

/**
 * ImageView whose image is always shown through a {@link RoundedDrawable}, so getDrawable()
 * returns one (a LayerDrawable keeps its type, with each layer wrapped). Read from the XML
 * (R.styleable.RoundedImageView): android:scaleType, corner_radius, is_oval, border_width and
 * border_color (the outer ring), second_border_width and second_border_color (the ring just
 * inside it), and round_background, which also gives the background drawable the image's shape,
 * without rings. Ring colours default to black; sizes default to 0.
 */
public class RoundedImageView extends ImageView {

	/** In the order of the android:scaleType enum values. */
	private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
			ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

	private ScaleType scaleType;
	private float cornerRadius;
	private boolean oval;
	private int borderWidth;
	private int borderColor;
	private int secondBorderWidth;
	private int secondBorderColor;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		boolean roundBackground;
		try {
			int scaleTypeIndex = attributes.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
			scaleType = scaleTypeIndex >= 0 ? SCALE_TYPES[scaleTypeIndex] : ScaleType.FIT_CENTER;
			cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
			oval = attributes.getBoolean(R.styleable.RoundedImageView_is_oval, false);
			borderWidth = attributes.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
			borderColor = attributes.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
			secondBorderWidth = attributes.getDimensionPixelSize(R.styleable.RoundedImageView_second_border_width, 0);
			secondBorderColor = attributes.getColor(R.styleable.RoundedImageView_second_border_color, Color.BLACK);
			roundBackground = attributes.getBoolean(R.styleable.RoundedImageView_round_background, false);
		} finally {
			attributes.recycle();
		}

		// ImageView's constructor may already have set the android:src drawable, before these
		// attributes were known.
		setScaleType(scaleType);

		if (roundBackground) {
			Drawable background = RoundedDrawable.fromDrawable(getBackground());
			applyAttributes(background, ScaleType.FIT_XY, false);
			setBackgroundDrawable(background);
		}
	}

	/**
	 * The view itself keeps FIT_XY (MATRIX stays MATRIX), so the drawable covers the whole view
	 * and places the bitmap by this scale type.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		super.setScaleType(scaleType == ScaleType.MATRIX ? ScaleType.MATRIX : ScaleType.FIT_XY);
		applyAttributes(getDrawable(), scaleType, true);
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable rounded = RoundedDrawable.fromDrawable(drawable);
		applyAttributes(rounded, scaleType, true);
		super.setImageDrawable(rounded);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// ImageView would wrap the bitmap in a BitmapDrawable first, which fails for a null one.
		setImageDrawable(RoundedDrawable.fromBitmap(bitmap));
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		setImageDrawable(getDrawable());
	}

	/**
	 * Gives a RoundedDrawable, or each RoundedDrawable layer of a LayerDrawable, this view's shape
	 * and, when rings is true, its rings. Any other drawable is left as it is.
	 */
	private void applyAttributes(Drawable drawable, ScaleType scaleType, boolean rings) {
		if (drawable instanceof RoundedDrawable) {
			((RoundedDrawable) drawable).setScaleType(scaleType).setCornerRadius(cornerRadius).setOval(oval)
					.setBorderWidth(rings ? borderWidth : 0).setBorderColor(borderColor)
					.setSecondBorderWidth(rings ? secondBorderWidth : 0).setSecondBorderColor(secondBorderColor);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				applyAttributes(layers.getDrawable(i), scaleType, rings);
			}
		}
	}

}
