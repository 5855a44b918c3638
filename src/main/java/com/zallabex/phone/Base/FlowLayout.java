/*
 * Arranges children in wrapping rows. onMeasure walks the children to find the widest row and the
 * total height, and onLayout repeats the same walk with the final width to place each child at its
 * padding-and-margin offset. Both passes skip GONE children, put the spacing gap between
 * neighbours and between rows, and cast every child's params to MarginLayoutParams.
 */
package com.zallabex.phone.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new line when the next one does not fit. A child
 * with width MATCH_PARENT takes a whole line. Children keep the order they were added in.
 */
public class FlowLayout extends ViewGroup {
	// Gap between children, across and down.
	private int spacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = Default.dip2px(6, context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so every child stays on the first line.
		int maxwidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineheight = 0, usedwidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Height is measured UNSPECIFIED, so each child takes its natural height whatever the
			// parent allows.
			measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			MarginLayoutParams para = (MarginLayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth() + para.leftMargin + para.rightMargin;
			int height = child.getMeasuredHeight() + para.topMargin + para.bottomMargin;
			// x > 0 stops a child wider than the row from opening an empty row before it. With
			// maxwidth 300, spacing 6 and children 120 wide, x goes 0, 126, 252; the third child
			// needs 372 > 300, so it wraps.
			if (x > 0 && x + width > maxwidth) {
				y += lineheight + spacing;
				x = 0;
				lineheight = 0;
			}
			// Taken before spacing is added, so the last child's trailing gap is not counted.
			usedwidth = Math.max(usedwidth, x + width);
			x += width + spacing;
			lineheight = Math.max(lineheight, height);
		}
		int width = usedwidth + getPaddingLeft() + getPaddingRight();
		int height = y + lineheight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same walk as onMeasure, with the width now known.
		int maxwidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineheight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams para = (MarginLayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth() + para.leftMargin + para.rightMargin;
			int height = child.getMeasuredHeight() + para.topMargin + para.bottomMargin;
			// Must match the wrap test in onMeasure, or children would land on rows other than the
			// ones measured.
			if (x > 0 && x + width > maxwidth) {
				y += lineheight + spacing;
				x = 0;
				lineheight = 0;
			}
			int left = getPaddingLeft() + x + para.leftMargin;
			int top = getPaddingTop() + y + para.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += width + spacing;
			lineheight = Math.max(lineheight, height);
		}
	}

	// addView(child) gets these, so the caller can edit getLayoutParams() right after adding.
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// A rejected params object is replaced through generateLayoutParams(p) when a view is
		// added, which keeps the casts in both passes valid.
		return p instanceof MarginLayoutParams;
	}
}
