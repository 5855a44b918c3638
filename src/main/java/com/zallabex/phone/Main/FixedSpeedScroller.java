package com.zallabex.phone.Main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller with a fixed duration. setViewPagerScrollSpeed puts it in place of a ViewPager's own
 * scroller, so every page change, setCurrentItem included, takes the same time.
 */
public class FixedSpeedScroller extends Scroller {

	// 翻页时间, 毫秒
	private int mDuration = 600;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * ViewPager keeps its scroller in the private field mScroller. If the field cannot be set,
	 * the pager keeps its own speed.
	 */
	public void setViewPagerScrollSpeed(ViewPager pager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(pager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
