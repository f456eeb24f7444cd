/*
 * Small working replacement of the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu):
 * only the members this app calls. A left menu lies behind the activity content; the content
 * slides right to show it, by toggle/showMenu/showContent or by a swipe from the left edge.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the menu (behind) and the activity content (above). The content is moved
 * with its translation, so the menu's views stay in the activity's window and findViewById reaches
 * them.
 */
public class SlidingMenu extends FrameLayout {

	/** A drag that starts on the content's left margin opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** attachToActivity moves only the activity content, below the window decor. */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_DURATION = 250;
	private static final int MARGIN_DP = 48;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private View above;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;
	private OnClosedListener onClosedListener;

	private boolean menuShowing;
	private float offset;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int marginWidth;
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downY;
	private float downOffset;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * @param resId dimension of the content's width left visible while the menu is open
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) behind.getLayoutParams();
		params.rightMargin = behindOffset;
		behind.setLayoutParams(params);
	}

	/**
	 * @param degree how much the menu fades while it slides in, from 0 (none) to 1
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Takes the activity's content view and puts this menu in its place, with the content above
	 * the menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		above = contentParent.getChildAt(0);
		contentParent.removeView(above);
		addView(above);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		slideTo(getOpenOffset(), animate);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		slideTo(0, animate);
	}

	private int getOpenOffset() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(final float target, boolean animate) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (offset == target) {
			return;
		}
		if (!animate || getWidth() == 0) {
			setOffset(target);
			settled();
			return;
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					animator = null;
					settled();
				}
			}
		});
		animator.start();
	}

	private void settled() {
		if (!menuShowing && onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	private void setOffset(float value) {
		offset = value;
		if (above != null) {
			above.setTranslationX(value);
		}
		behind.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
		int open = getOpenOffset();
		float openFraction = open > 0 ? value / open : 1;
		behind.setAlpha(1 - fadeDegree * (1 - openFraction));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing && animator == null) {
			setOffset(getOpenOffset());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && shadowWidth > 0 && offset > 0) {
			int left = (int) offset;
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = offset;
			dragging = false;
			if (menuShowing) {
				// While the menu is open the visible strip of content only closes it.
				tracking = downX >= offset;
				return tracking;
			}
			tracking = touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth;
			return false;
		case MotionEvent.ACTION_MOVE:
			return tracking && startDragIfMoved(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch: keep it if it may become a drag.
			onInterceptTouchEvent(ev);
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && (dragging || startDragIfMoved(ev))) {
				float value = downOffset + ev.getX() - downX;
				setOffset(Math.max(0, Math.min(getOpenOffset(), value)));
			}
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				if (offset > getOpenOffset() / 2f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (tracking && menuShowing) {
				showContent(true);
			}
			boolean handled = tracking;
			tracking = false;
			dragging = false;
			return handled;
		default:
			return tracking;
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
			downX = ev.getX();
			downOffset = offset;
		}
		return dragging;
	}
}
