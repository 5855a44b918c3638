package com.zallabex.phone.Control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Container that lets its content (the first UIScrollViewDelegate inside it, such as an
 * ExtendListView or ExtendScrollView) be pulled past its top or bottom edge, and reports positions
 * to a ScrollListener.
 * A pull down from the top moves the content down and reports minus the pull distance, so a 60 px
 * pull reports -60. A pull up at the bottom reports the content offset plus the pull distance.
 * Ordinary scrolling reports the content offset.
 */
public class UIScrollView extends RelativeLayout {

	private UIScrollViewDelegate content;
	private ScrollListener listener;

	/**
	 * 0 no pull, 1 pulling down from the top, 2 pulling up at the bottom.
	 */
	private int pulltype = 0;
	/**
	 * Pull distance in px, half the finger's travel.
	 */
	private int pull = 0;
	/**
	 * True after onScrollEnd answered true for a top pull: the content stays pulled until
	 * RecoverTopBottomView.
	 */
	private boolean ishold = false;
	private boolean incontent = false;
	private float downx, downy, starty;
	private int lastoffset = 0;
	private ValueAnimator recover;

	public UIScrollView(Context context) {
		super(context);
	}

	public UIScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = FindContent(this);
	}

	// 找到第一个 UIScrollViewDelegate
	private UIScrollViewDelegate FindContent(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof UIScrollViewDelegate)
				return (UIScrollViewDelegate) child;
			if (child instanceof ViewGroup) {
				UIScrollViewDelegate found = FindContent((ViewGroup) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public void setScrollChange(ScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Ordinary scrolls and flings of the content are reported through the window's scroll
	 * notifications, only when the offset really changed.
	 */
	private ViewTreeObserver.OnScrollChangedListener scrollchanged = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (content == null || pulltype != 0)
				return;
			int offset = content.getVerticalOffset();
			if (offset != lastoffset) {
				lastoffset = offset;
				Changed(offset);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollchanged);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollchanged);
		super.onDetachedFromWindow();
	}

	private void Changed(int y) {
		if (listener != null)
			listener.onScrollChanged(y);
	}

	// Value reported for the current pull.
	private int PullValue() {
		if (pulltype == 1)
			return -pull;
		return content.getVerticalOffset() + pull;
	}

	// Only a top pull moves the content; a bottom pull is measured and reported.
	private void SetPull(int value) {
		pull = value;
		((View) content).setTranslationY(pulltype == 1 ? pull : 0);
		Changed(PullValue());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (content == null || ishold || (recover != null && recover.isRunning()))
			return super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downx = ev.getX();
			downy = ev.getY();
			pulltype = 0;
			pull = 0;
			// Only a touch that lands on the content can pull it; other children (and a
			// content collapsed to height 0) keep their touches.
			View view = (View) content;
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			incontent = ev.getRawY() >= location[1] && ev.getRawY() < location[1] + view.getHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!incontent)
				break;
			if (pulltype == 0) {
				float dy = y - downy;
				// A pull starts only on a mostly vertical move, so sideways swipes of a pager in
				// the content are left alone.
				if (Math.abs(dy) > Math.abs(ev.getX() - downx)) {
					if (dy > 0 && content.isTop())
						pulltype = 1;
					else if (dy < 0 && content.isBottom(0))
						pulltype = 2;
				}
				downy = y;
				downx = ev.getX();
				if (pulltype == 0)
					break;
				starty = y;
				// The content stops tracking this finger while the pull lasts.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			int value = (int) ((pulltype == 1 ? y - starty : starty - y) / 2);
			if (value < 0) {
				// Pushed back past the edge: the content scrolls again from here.
				SetPull(0);
				pulltype = 0;
				downy = y;
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
			} else {
				SetPull(value);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			content.TouchUp();
			if (pulltype != 0) {
				End();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Release: onScrollEnd true keeps a top pull in place until RecoverTopBottomView, false
	 * springs back at once. A bottom pull never moved the content, so after true it just ends,
	 * with nothing more reported while the listener works.
	 */
	private void End() {
		boolean result = false;
		if (listener != null)
			result = listener.onScrollEnd(PullValue());
		if (!result) {
			RecoverTopBottomView();
		} else if (pulltype == 1) {
			ishold = true;
		} else {
			pulltype = 0;
			pull = 0;
		}
	}

	/**
	 * Animates a pulled content back to rest, reporting each step, and ends the pull.
	 */
	public void RecoverTopBottomView() {
		ishold = false;
		if (content == null || (recover != null && recover.isRunning()))
			return;
		if (pulltype == 0 || pull == 0) {
			pulltype = 0;
			pull = 0;
			((View) content).setTranslationY(0);
			return;
		}
		recover = ValueAnimator.ofInt(pull, 0);
		recover.setDuration(200);
		recover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				SetPull((Integer) animation.getAnimatedValue());
			}
		});
		recover.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				pulltype = 0;
				pull = 0;
			}
		});
		recover.start();
	}

	/**
	 * A negative y acts as a pull down to that value followed by a release, e.g. -55dp makes the
	 * home page refresh. Zero or more scrolls the content to y.
	 */
	public void setVerticalOffset(int y) {
		if (content == null)
			return;
		if (y < 0) {
			if (recover != null)
				recover.cancel();
			pulltype = 1;
			SetPull(-y);
			End();
		} else {
			content.scrollToY(y, false);
			Changed(y);
		}
	}
}
