/*
 * Answers PullToRefreshLayout's edge checks: a vertical move starts a pull only when canPullDown
 * or canPullUp reports that the list is at that edge.
 */
package com.zallabex.phone.openLibrary.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView inside a PullToRefreshLayout.
 */
public class PullableListView extends ListView implements Pullable
{

	public PullableListView(Context context)
	{
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 列表为空, 或第一项完整显示在顶部时可以下拉
	 */
	@Override
	public boolean canPullDown()
	{
		if (getCount() == 0)
			return true;
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/**
	 * 最后一项完整显示在底部时可以上拉
	 */
	@Override
	public boolean canPullUp()
	{
		if (getCount() == 0)
			return false;
		// Child indexes count only the attached rows, so with positions 10 to 14 on screen the
		// last row is child 4.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
