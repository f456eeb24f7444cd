/*
 * Draws the view's drawable as a circular image ringed by two borders. On each measure pass, init
 * rescales the BitmapDrawable's bitmap to the layout's width and height, wraps it in a clamped
 * BitmapShader and builds three paints. onDraw then strokes two concentric circles and fills a
 * third with the shader, all centred on half the scaled bitmap's width.
 */
package br.com.lordavan.android.cinequanon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.lordavan.commons.helper.MetricsHelper;

public class UserProfileImageView extends ImageView {
	private Bitmap bitmap = null;
	private BitmapShader shader = null;
	private Paint bitmapPaint = null;
	private Paint firstBorderPaint = null;
	private Paint secondBorderPaint = null;

	public UserProfileImageView(Context context) {
		super(context);
	}

	public UserProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// init runs before super.onMeasure on every measure pass, so the shader and paints that
		// onDraw reads exist before the first draw and follow a changed drawable.
		init();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// The drawable must be a BitmapDrawable, and the layout params must hold explicit positive
		// pixel sizes, because createScaledBitmap rejects zero or negative sizes such as
		// MATCH_PARENT or WRAP_CONTENT.
		Bitmap originalBitmap = ((BitmapDrawable) super.getDrawable()).getBitmap();
		
		bitmap = Bitmap.createScaledBitmap(originalBitmap, layoutParams.width,
				layoutParams.height, false);
		
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		
		setPainters();
	}

	private void setPainters() {
		firstBorderPaint = new Paint();
		firstBorderPaint.setStyle(Paint.Style.STROKE);
		firstBorderPaint.setAntiAlias(true);
		firstBorderPaint.setColor(0xFF2B2F32);
		firstBorderPaint.setStrokeWidth(MetricsHelper.getInPixels(getContext(), 6.0));

		secondBorderPaint = new Paint();
		secondBorderPaint.setStyle(Paint.Style.STROKE);
		secondBorderPaint.setAntiAlias(true);
		secondBorderPaint.setColor(0xFFEA4A52);
		secondBorderPaint.setStrokeWidth(MetricsHelper.getInPixels(getContext(), 2.0));
		
		bitmapPaint = new Paint();
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(shader);
		bitmapPaint.setStrokeWidth(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the width serves as both x and y, so the circles fit only a square scaled bitmap.
		// super.onDraw is not called, so only these circles are painted. Later circles cover
		// earlier ones: if the insets convert to 10, 15 and 16 px on a 200 px bitmap, the radii
		// are 90, 85 and 84, and the image disc covers the inner edges of both strokes.
		int circleCenter = (bitmap.getWidth() / 2);
		int insetFirstPaint = getInPixels(5);
		int insetSecondPaint = getInPixels(7.5);
		int insetThirdPaint = getInPixels(8);

		canvas.drawCircle(circleCenter, circleCenter, circleCenter - insetFirstPaint, firstBorderPaint);
		canvas.drawCircle(circleCenter, circleCenter, circleCenter - insetSecondPaint, secondBorderPaint);
		canvas.drawCircle(circleCenter, circleCenter, circleCenter - insetThirdPaint, bitmapPaint);
	}

	private int getInPixels(double dpValue) {
		return MetricsHelper.getInPixels(getContext(), dpValue);
	}
	
}
