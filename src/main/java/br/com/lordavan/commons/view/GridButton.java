/*
 * A LinearLayout that inflates an image child and a text child and shows either a normal or a
 * hover set of icon, text, colors, background and border, switching between the two as touches
 * arrive. Each constructor resets the public fields and calls init to inflate the children. The
 * code-only constructor then calls updateControls at once; the XML constructors call
 * readStyleParameters, which posts a runnable that records the laid-out size and then calls
 * updateControls. updateControls picks the state from active and attaches onTouch unless readOnly.
 * Bordered backgrounds are drawn into bitmaps at layoutWidth by layoutHeight and cached per state.
 */
package br.com.lordavan.commons.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordavan.commons.R;
import br.com.lordavan.commons.helper.ImageHelper;
import br.com.lordavan.commons.helper.ResourceHelper;

import java.util.HashMap;
import java.util.Locale;

public class GridButton extends LinearLayout implements View.OnTouchListener {
	/**
	 * Kept by each GridButton and created on first use. Entries are keyed by the background
	 * drawable and the border color, so the same pair reuses the bordered drawable built the first
	 * time.
	 */
	private HashMap<Pair<Drawable, Integer>, Drawable> backgroundCache = null;
	/**
	 * Same role as backgroundCache, for the hover background and hover border color; the two
	 * states keep separate maps.
	 */
	private HashMap<Pair<Drawable, Integer>, Drawable> hoverBackgroundCache = null;
	private ImageView imageView;
	private TextView textView;
	private OnGridButtonClickListener onGridButtonClickListener;
	/**
	 * Set on ACTION_DOWN to the view's bounds in its parent's coordinates, and cleared on cancel
	 * or when a move leaves them; a non-null value at ACTION_UP is what lets the click listener
	 * fire.
	 */
	private Rect touchBounds;

	/**
	 * Captured by the runnable posted from readStyleParameters and used as the bitmap size for
	 * bordered backgrounds; the code-only constructor leaves both at 0.
	 */
	public int layoutWidth;
	public int layoutHeight;
	public int padding;
	/**
	 * When above 0, a full rectangle is drawn and the four per-side widths are ignored.
	 */
	public int borderWidth;
	public int borderWidthLeft;
	public int borderWidthRight;
	public int borderWidthTop;
	public int borderWidthBottom;
	public int borderColor;
	public int lastBorderColor;
	public int hoverBorderColor;
	public int orientation;
	public Drawable icon;
	public Drawable hoverIcon;
	public Drawable background;
	public Drawable hoverBackground;
	public String text;
	public String hoverText;
	public int textColor;
	public int hoverTextColor;
	public int textSize;
	public boolean textAllCaps;
	public int textStyle;
	public int hoverTextSize;
	public int textImageDistance;
	/**
	 * When true, updateControls detaches the touch listener, so touches change nothing and no
	 * click is reported.
	 */
	public boolean readOnly;
	/**
	 * Keeps the hover appearance: up, cancel and leaving moves do not return to the normal state
	 * while this is true.
	 */
	public boolean active;
	public boolean focusTouchMode;
	/**
	 * When false, touches no longer swap appearance or request focus, but ACTION_UP still reports
	 * the click.
	 */
	public boolean monitorHover;
	public int id;
	
	public interface OnGridButtonClickListener {
		void onClick(GridButton layout);
	}

	/**
	 * With no attributes, updateControls runs right away on all-default fields: background and
	 * text are null, so neither is applied, and orientation 0 is LinearLayout.HORIZONTAL.
	 */
	public GridButton(Context context) {
		super(context);
		
		imageView = null;
		textView = null;
		layoutWidth = 0;
		layoutHeight = 0;
		padding = 0;
		borderWidth = 0;
		borderWidthLeft = 0;
		borderWidthRight =  0;
		borderWidthTop = 0;
		borderWidthBottom = 0;
		borderColor = 0;
		lastBorderColor = 0;
		hoverBorderColor = 0;
		orientation = 0;
		icon = null;
		hoverIcon = null;
		background = null;
		hoverBackground = null;
		text =  null;
		hoverText = null;
		textColor = 0;
		hoverTextColor = 0;
		textSize = 0;
		textAllCaps = false;
		textStyle = 0;
		hoverTextSize = 0;
		textImageDistance = 0;
		readOnly = false;
		active = false;
		focusTouchMode = true;
		monitorHover = true;
		
		init();
		updateControls();
	}

	/**
	 * Unlike the code-only constructor, this one defers updateControls to the runnable posted by
	 * readStyleParameters.
	 */
	public GridButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		imageView = null;
		textView = null;
		layoutWidth = 0;
		layoutHeight = 0;
		padding = 0;
		borderWidth = 0;
		borderWidthLeft = 0;
		borderWidthRight =  0;
		borderWidthTop = 0;
		borderWidthBottom = 0;
		borderColor = 0;
		lastBorderColor = 0;
		hoverBorderColor = 0;
		orientation = 0;
		icon = null;
		hoverIcon = null;
		background = null;
		hoverBackground = null;
		text =  null;
		hoverText = null;
		textColor = 0;
		hoverTextColor = 0;
		textSize = 0;
		textAllCaps = false;
		textStyle = 0;
		hoverTextSize = 0;
		textImageDistance = 0;
		readOnly = false;
		active = false;
		focusTouchMode = true;
		monitorHover = true;
		
		init();
		readStyleParameters(context, attrs);
	}

	@SuppressLint("NewApi")
	public GridButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		imageView = null;
		textView = null;
		layoutWidth = 0;
		layoutHeight = 0;
		padding = 0;
		borderWidth = 0;
		borderWidthLeft = 0;
		borderWidthRight =  0;
		borderWidthTop = 0;
		borderWidthBottom = 0;
		borderColor = 0;
		lastBorderColor = 0;
		hoverBorderColor = 0;
		orientation = 0;
		icon = null;
		hoverIcon = null;
		background = null;
		hoverBackground = null;
		text =  null;
		hoverText = null;
		textColor = 0;
		hoverTextColor = 0;
		textSize = 0;
		textAllCaps = false;
		textStyle = 0;
		textImageDistance = 0;
		readOnly = false;
		active = false;
		focusTouchMode = true;
		monitorHover = true;
		
		init();
		readStyleParameters(context, attrs);
	}

	// Inicialização dos objetos e do layout
	private void init() {
		// Must run before updateControls, which writes to imageView and textView.
		LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.grid_button, this, true);

		imageView = (ImageView) super.findViewById(R.id.grid_button_image);
		textView = (TextView) super.findViewById(R.id.grid_button_text);
	}

	// Atualiza os componentes do layout
	public void updateControls() {
		// Hover values are filled from normal ones only while null or 0, so once hoverIcon has
		// taken icon, a later change to icon no longer reaches it; setText handles text
		// separately.
		fixNullAttributes();
		setGeralProperties();

		if (active)
			setHoverStateElementsProperties();
		else
			setNormalStateElementsProperties();

		// Re-evaluated on each call, so toggling readOnly takes effect on the next updateControls.
		if (!readOnly)
			super.setOnTouchListener(this);
		else
			super.setOnTouchListener(null);
	}

	// Propriedades gerais do layout
	private void setGeralProperties() {
		super.setPadding(padding, padding, padding, padding);
		super.setOrientation(orientation);
		super.setGravity(Gravity.CENTER);
	}

	// Propriedades do ImageView.
	private void setImageViewProperties(Drawable icon) {
		// A null icon leaves whatever image the ImageView already shows.
		if (icon != null) {
			LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			imageView.setImageDrawable(icon);
			imageView.setLayoutParams(iconParams);
		}
	}

	// Propriedades do TextView.
	private void setTextViewProperties(String text, int textColor, float textSize) {
		// A null text leaves the TextView's previous text and styling in place.
		if (text != null) {
			LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// The distance is a margin before the text along the layout axis: left margin when
			// horizontal, top margin otherwise.
			if (orientation == LinearLayout.HORIZONTAL) {
				textParams.setMargins(this.textImageDistance, 0, 0, 0);
			} else {
				textParams.setMargins(0, this.textImageDistance, 0, 0);
			}

			textView.setLayoutParams(textParams);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			// Upper-casing uses the current configuration's locale rather than the default locale.
			final Locale locale = getResources().getConfiguration().locale;
			textView.setText(textAllCaps ? text.toUpperCase(locale) : text);
			textView.setTypeface(Typeface.defaultFromStyle(textStyle));
			textView.setTextColor(textColor);
			// Sizes come from getDimensionPixelSize, so they are applied as raw pixels to avoid a
			// second scaling.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
		}
	}

	private void setNormalStateElementsProperties() {
		// The map is created lazily, the first time the normal state is drawn.
		if (backgroundCache == null)
			backgroundCache = new HashMap<Pair<Drawable, Integer>, Drawable>();
		setLayoutBackgroundAndBorder(backgroundCache, background, borderColor);
		setImageViewProperties(icon);
		setTextViewProperties(text, textColor, textSize);
	}

	private void setHoverStateElementsProperties() {
		if (hoverBackgroundCache == null)
			hoverBackgroundCache = new HashMap<Pair<Drawable, Integer>, Drawable>();
		setLayoutBackgroundAndBorder(hoverBackgroundCache, hoverBackground, hoverBorderColor);
		setImageViewProperties(hoverIcon);
		setTextViewProperties(hoverText, hoverTextColor, hoverTextSize);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Bounds are in parent coordinates, so ACTION_MOVE adds getLeft and getTop to the
			// view-relative event point; for a view at left 100, top 50, sized 200 by 80, the
			// bounds are (100,50,300,130), and a move to (210,10) maps to (310,60), which lies
			// outside.
			touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			if (monitorHover) {
				textView.requestFocus();
				if (this.focusTouchMode)
					textView.requestFocusFromTouch();
				setHoverStateElementsProperties();
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (monitorHover) {
				textView.requestFocus();
				if (this.focusTouchMode)
					textView.requestFocusFromTouch();
				// An active button stays in its hover look after release.
				if (!active)
					setNormalStateElementsProperties();
			}
			// Fires even when monitorHover is false; it is skipped only after a cancel or a move
			// outside the bounds cleared touchBounds.
			if (touchBounds != null && onGridButtonClickListener != null)
				onGridButtonClickListener.onClick(this);
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (monitorHover && !active)
				setNormalStateElementsProperties();
			touchBounds = null;
			return true;

		case MotionEvent.ACTION_MOVE:
			if (touchBounds != null && !touchBounds.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
				if (monitorHover && !active)
					setNormalStateElementsProperties();
				touchBounds = null;
			}
			return true;
		}

		// Actions other than these four are left unhandled.
		return false;
	}

	// Obtém do XML os atributos do layout
	private void readStyleParameters(Context context, AttributeSet attrs) {
		// With null attrs nothing is read, but the size-capturing runnable is still posted.
		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GridButton);

			try {
				padding 			= attributes.getDimensionPixelSize(R.styleable.GridButton_android_padding, 0);
				borderWidth 		= attributes.getDimensionPixelSize(R.styleable.GridButton_border_width, 0);
				borderWidthLeft 	= attributes.getDimensionPixelSize(R.styleable.GridButton_border_width_left, 0);
				borderWidthRight 	= attributes.getDimensionPixelSize(R.styleable.GridButton_border_width_right, 0);
				borderWidthTop 		= attributes.getDimensionPixelSize(R.styleable.GridButton_border_width_top, 0);
				borderWidthBottom 	= attributes.getDimensionPixelSize(R.styleable.GridButton_border_width_bottom, 0);
				borderColor 		= attributes.getColor(R.styleable.GridButton_border_color, getResources().getColor(R.color.transparente));
				// Falls back to borderColor, so it must be read after the line above.
				hoverBorderColor 	= attributes.getColor(R.styleable.GridButton_hover_border_color, borderColor);
				icon 				= attributes.getDrawable(R.styleable.GridButton_normal_icon);
				hoverIcon 			= attributes.getDrawable(R.styleable.GridButton_hover_icon);
				background 			= attributes.getDrawable(R.styleable.GridButton_normal_background);
				hoverBackground 	= attributes.getDrawable(R.styleable.GridButton_hover_background);
				text 				= attributes.getString(R.styleable.GridButton_android_text);
				hoverText			= attributes.getString(R.styleable.GridButton_hover_text);
				textColor 			= attributes.getColor(R.styleable.GridButton_android_textColor, getResources().getColor(R.color.transparente));
				hoverTextColor 		= attributes.getColor(R.styleable.GridButton_hover_textColor, getResources().getColor(R.color.transparente));
				textSize 			= attributes.getDimensionPixelSize(R.styleable.GridButton_android_textSize, 0);
				hoverTextSize 		= attributes.getDimensionPixelSize(R.styleable.GridButton_hover_textSize, 0);
				textAllCaps 		= attributes.getBoolean(R.styleable.GridButton_android_textAllCaps, false);
				textStyle 			= attributes.getInt(R.styleable.GridButton_android_textStyle, 0);
				textImageDistance 	= attributes.getDimensionPixelSize(R.styleable.GridButton_textImageDistance, 0);
				// Defaults to VERTICAL here, while the code-only constructor leaves 0, which is
				// HORIZONTAL.
				orientation 		= attributes.getInt(R.styleable.GridButton_android_orientation, VERTICAL);
				readOnly 			= attributes.getBoolean(R.styleable.GridButton_read_only, false);
				active 				= attributes.getBoolean(R.styleable.GridButton_active, false);
				
				fixNullAttributes();
				
			} finally {
				// Recycled in finally so the TypedArray is returned even if a read throws.
				attributes.recycle();
			}
		}
		
		// The runnable runs later from the view's message queue, after the constructor has
		// returned, so the size read there can reflect layout instead of the zero present during
		// construction.
		super.post(new Runnable() {
			@Override
			public void run() {
				layoutWidth 	= GridButton.super.getWidth();
				layoutHeight 	= GridButton.super.getHeight();
				GridButton.this.updateControls();
			}
		});
	}
	
	// Corrige atributos null.
	private void fixNullAttributes() {
		// A hover text color of 0 counts as unset and takes textColor; likewise a hover size of 0
		// takes textSize.
		if (hoverIcon == null)
			hoverIcon = icon;
		if (hoverText == null)
			hoverText = text;
		if (hoverTextColor == 0)
			hoverTextColor = textColor;
		if (hoverTextSize == 0)
			hoverTextSize = textSize;
	}
	
	// Cor de fundo e borda do layout.
	@SuppressLint("NewApi")
	private void setLayoutBackgroundAndBorder(HashMap<Pair<Drawable, Integer>, Drawable> cache, Drawable background, int borderColor) {
		// A null background leaves the view's current background unchanged.
		if (background == null)
			return;

		// The key holds only the drawable and the color, which Pair compares with equals (Drawable
		// uses identity). Border widths and layout size are not part of it, so a cached entry
		// keeps the widths and size it was built with.
		final Pair<Drawable, Integer> drawablePair = new Pair<Drawable, Integer>(background, borderColor);
		Drawable drawable = cache.get(drawablePair);

		if (drawable == null) {
			boolean hasBorder = false;

			// A uniform width takes priority; per-side widths count only when it is 0.
			if (borderWidth > 0) {
				hasBorder = true;
			} else if (borderWidthTop > 0 || borderWidthBottom > 0 || borderWidthLeft > 0 || borderWidthRight > 0) {
				hasBorder = true;
			}

			if (!hasBorder) {
				drawable = background;
			} else {
				// The drawable is rendered at the captured layout size, then copied as a mutable
				// ARGB_8888 bitmap because a Canvas needs a mutable target; the first bitmap is
				// recycled once copied.
				Bitmap bitmap = ImageHelper.drawableToBitmap(background, layoutWidth, layoutHeight);
				Bitmap withBorderBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

				if (!bitmap.isRecycled())
					bitmap.recycle();

				Canvas canvas = new Canvas(withBorderBitmap);
				Paint borderPaint;

				if (borderWidth > 0) {
					borderPaint = getBorderPaint(borderColor, borderWidth);

					// Strokes are centered on their path, so a rectangle along the bitmap edges
					// keeps only half its width inside: borderWidth 4 shows 2 pixels per side.
					canvas.drawRect(0.0f, 0.0f, withBorderBitmap.getWidth(), withBorderBitmap.getHeight(), borderPaint);
				} else if (borderWidthTop > 0 || borderWidthBottom > 0 || borderWidthLeft > 0 || borderWidthRight > 0) {
					if (borderWidthTop > 0) {
						borderPaint = getBorderPaint(borderColor, borderWidthTop);

						canvas.drawLine(0, 0, withBorderBitmap.getWidth(), 0, borderPaint);
					}

					if (borderWidthBottom > 0) {
						borderPaint = getBorderPaint(borderColor, borderWidthBottom);

						// The line lies on y equal to the height, so as with the others only the
						// inner half of the stroke is visible.
						canvas.drawLine(0, withBorderBitmap.getHeight(), withBorderBitmap.getWidth(), withBorderBitmap.getHeight(), borderPaint);
					}

					if (borderWidthLeft > 0) {
						borderPaint = getBorderPaint(borderColor, borderWidthLeft);

						canvas.drawLine(0, 0, 0, withBorderBitmap.getHeight(), borderPaint);
					}

					if (borderWidthRight > 0) {
						borderPaint = getBorderPaint(borderColor, borderWidthRight);

						canvas.drawLine(withBorderBitmap.getWidth(), 0, withBorderBitmap.getWidth(), withBorderBitmap.getHeight(), borderPaint);
					}
				}

				drawable = new BitmapDrawable(getResources(), withBorderBitmap);
			}

			cache.put(drawablePair, drawable);
		}

		// The chosen drawable is cached even when no border applies, and is then set as the view's
		// background.
		ResourceHelper.setBackgroundDrawable(this, drawable);
	}

	/**
	 * Builds a non-antialiased stroke paint whose width is in pixels, matching the dimension
	 * values read from XML.
	 */
	private Paint getBorderPaint(int color, int width) {
		Paint borderPaint = new Paint();

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(false);
		borderPaint.setColor(color);
		borderPaint.setStrokeWidth(width);

		return borderPaint;
	}

	public final void setOnGridButtonClickListener(OnGridButtonClickListener onGridButtonClickListener) {
		this.onGridButtonClickListener = onGridButtonClickListener;
	}

	/**
	 * Resolves the string resource and goes through setText(String), so the hover-text rule
	 * applies.
	 */
	public void setText(int resId) {
		setText(ResourceHelper.getStr(super.getContext(), resId));
	}

	public void setText(String text) {
		// A hover text that only repeats the old text follows the new one.
		if (TextUtils.equals(this.hoverText, this.text))
			this.hoverText = text;
		// updateControls re-applies every property for the current state, not just the text.
		this.text = text;
		updateControls();
	}

	public void setHoverText(int resId) {
		this.hoverText = ResourceHelper.getStr(super.getContext(), resId);
		updateControls();
	}

	/**
	 * Setting null makes fixNullAttributes copy the normal text back on this same update.
	 */
	public void setHoverText(String hoverText) {
		this.hoverText = hoverText;
		updateControls();
	}
}
