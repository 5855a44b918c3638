package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical ScrollView that UIScrollView can drive through UIScrollViewDelegate. Also used on its
 * own, for example as the news ticker of ThridView.
 */
public class ExtendScrollView extends ScrollView implements UIScrollViewDelegate {

	public ExtendScrollView(Context context) {
		super(context);
	}

	public ExtendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 是否在顶部
	@Override
	public boolean isTop() {
		return getScrollY() <= 0;
	}

	// 是否在底部, spacy px 以内也算底部
	@Override
	public boolean isBottom(int spacy) {
		return getScrollY() + getHeight() >= getVerticalSize() - spacy;
	}

	/**
	 * motion true scrolls with the ScrollView animation, false jumps straight to y.
	 */
	@Override
	public void scrollToY(int y, boolean motion) {
		if (motion)
			smoothScrollTo(0, y);
		else
			scrollTo(0, y);
	}

	@Override
	public int getVerticalOffset() {
		return getScrollY();
	}

	/**
	 * Height of the scrolled content, or 0 when there is none.
	 */
	@Override
	public int getVerticalSize() {
		View child = getChildAt(0);
		if (child == null)
			return 0;
		return child.getHeight();
	}

	@Override
	public void setScrollBarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}

	/**
	 * Called by UIScrollView when the finger lifts. A ScrollView settles by itself.
	 */
	@Override
	public void TouchUp() {

	}
}
