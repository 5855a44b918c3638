/*
 * Contract for a vertically scrolling container: edge checks, offset and size queries,
 * programmatic scrolling, scroll-bar and touch-listener setup, and a touch-up hook.
 */
package com.zallabex.phone.Control;

import android.view.View;

public interface UIScrollViewDelegate {
	public boolean isTop();
	public boolean isBottom(int spacy);
	public void scrollTo(int x, int y);
	public void scrollToY(int y, boolean motion);
	public int getVerticalOffset();
	public int getVerticalSize();
	public void setScrollBarEnabled(boolean enabled);
	public void setOnTouchListener(View.OnTouchListener listener);
	public void TouchUp();
}
