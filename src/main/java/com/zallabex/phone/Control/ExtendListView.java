package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that UIScrollView can drive through UIScrollViewDelegate. It keeps no scroll listener
 * of its own, so callers are free to set theirs.
 */
public class ExtendListView extends ListView implements UIScrollViewDelegate {

	public ExtendListView(Context context) {
		super(context);
	}

	public ExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True when the list is empty or its first row is fully shown at the top.
	 */
	@Override
	public boolean isTop() {
		if (getCount() == 0)
			return true;
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
	}

	/**
	 * True when the last row ends within spacy px of the bottom edge.
	 */
	@Override
	public boolean isBottom(int spacy) {
		if (getCount() == 0)
			return true;
		View last = getChildAt(getChildCount() - 1);
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom() + spacy;
	}

	@Override
	public void scrollToY(int y, boolean motion) {
		int dy = y - getVerticalOffset();
		if (motion)
			smoothScrollBy(dy, 300);
		else
			scrollListBy(dy);
	}

	/**
	 * Rows are not measured until shown, so the offset counts every row above as tall as the
	 * first visible one (the same estimate as HomeView.getMainviewY).
	 */
	@Override
	public int getVerticalOffset() {
		View c = getChildAt(0);
		if (c == null)
			return 0;
		return -c.getTop() + c.getHeight() * getFirstVisiblePosition();
	}

	/**
	 * Estimated like getVerticalOffset: row count times the first visible row's height.
	 */
	@Override
	public int getVerticalSize() {
		View c = getChildAt(0);
		if (c == null)
			return 0;
		return c.getHeight() * getCount();
	}

	@Override
	public void setScrollBarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}

	/**
	 * Called by UIScrollView when the finger lifts. The list settles by itself.
	 */
	@Override
	public void TouchUp() {

	}
}
