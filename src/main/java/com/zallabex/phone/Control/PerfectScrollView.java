/*
 * Scrolls content both ways by nesting a vertical ScrollView inside this horizontal one, with a
 * RelativeLayout as the content holder. scrollTo splits the position, giving x to the outer view
 * and y to the inner one. setContentSize grows the content to at least the view's own size.
 * setContentOffset only records a target, which onLayout reapplies until both actual offsets match
 * it.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class PerfectScrollView extends HorizontalScrollView{

	private RelativeLayout contentview;
	private VerticalScrollview verticalScrollview;
	
	

	public PerfectScrollView(Context context) {
		super(context);
		CreateView();
	}

	public PerfectScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateView();
	}

	public void CreateView() {
		if(!this.isInEditMode()){
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			verticalScrollview = new VerticalScrollview(this.getContext());
			verticalScrollview.setLayoutParams(para);
			// super.addView is used because the addView override below adds into contentview,
			// which does not exist yet here.
			super.addView(verticalScrollview);
	
			FrameLayout.LayoutParams para3 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
	
			contentview = new RelativeLayout(this.getContext());
			contentview.setLayoutParams(para3);
			verticalScrollview.addView(contentview);
	
			setHorizontalScrollBarEnabled(false);
			verticalScrollview.setVerticalScrollBarEnabled(false);
		}
	}

	/**
	 * A value of -1 in either field means no pending offset.
	 */
	private int scrolltox = -1;
	private int scrolltoy = -1;

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The base class re-claims its offset with scrollTo(x, 0), which takes the inner view to
		// the top, so the inner view's offset is put back after it.
		int y = this.isInEditMode() ? 0 : verticalScrollview.getScrollY();
		super.onLayout(changed, l, t, r, b);
		if (!this.isInEditMode()) {
			verticalScrollview.scrollTo(0, y);
			if (scrolltox >= 0 && scrolltoy >= 0) {
				// The target is reissued on every layout until both offsets reach it. For example,
				// after setContentOffset(200, 300) it keeps retrying while the content is still
				// too small to scroll that far.
				if (getOffsetX() == scrolltox && verticalScrollview.getOffsetY() == scrolltoy) {
					scrolltoy = -1;
					scrolltox = -1;
				} else {
					scrollTo(scrolltox, scrolltoy);
				}
			}
		}
	}

	
	public void setContentSize(int width,int height){
		// Content smaller than the view is enlarged to the view's size. The inner scroll view gets
		// only the width, and the holder gets both width and height.
		if(width<this.getWidth()){
			width = this.getWidth();
		}
		if(height<this.getHeight())
			height = this.getHeight();
		
		Log.d("test",width+","+height);
			
		FrameLayout.LayoutParams para2 = (FrameLayout.LayoutParams)verticalScrollview.getLayoutParams();
		para2.width = width;
		verticalScrollview.setLayoutParams(para2);
		
		
		FrameLayout.LayoutParams para3 = (FrameLayout.LayoutParams)contentview.getLayoutParams();
		para3.width = width;
		para3.height = height;
		contentview.setLayoutParams(para3);
	}
	
	
	/**
	 * Nothing is scrolled until the next layout pass, and this method does not request one.
	 */
	public void setContentOffset(int x,int y){
		scrolltox = x;
		scrolltoy = y;
	}
	
	
	public void addView(View view) {
		contentview.addView(view);
	}
	
	

	/**
	 * The outer view only moves horizontally and the inner view only vertically, so the pair gives
	 * two-way scrolling.
	 */
	public void scrollTo(int x,int y){
		verticalScrollview.scrollTo(0, y);
		super.scrollTo(x, 0);
	}

	private int getOffsetX(){
		// computeHorizontalScrollOffset is protected, so this wrapper exposes it to onLayout.
		return computeHorizontalScrollOffset();
	}
		
	public class VerticalScrollview extends ScrollView{

		public VerticalScrollview(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public VerticalScrollview(Context context) {
			super(context);
		}
		
		/**
		 * This exposes the protected vertical offset so the outer view can compare it with the
		 * pending target.
		 */
		public int getOffsetY(){
			return computeVerticalScrollOffset();
		}
	}
}
