/*
 * A row of page-indicator dots. setCount appends one weighted cell per dot, each holding a
 * centered 7dp dot, and highlights the first. setIndex then highlights exactly one dot by
 * position.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.List;

//圆圈分面view
public class UIPageView extends LinearLayout {

	public UIPageView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.view_uipage, this);
	}
	
	public UIPageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    LayoutInflater.from(context).inflate(R.layout.view_uipage, this); 
	}
	
	public UIPageView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    LayoutInflater.from(context).inflate(R.layout.view_uipage, this); 
	}
	
	private List<ImageView> img_round = new ArrayList<ImageView>();
	
	//设置圆点个数
	public void setCount(int count){
		
		// One params object is shared by all cells. Weight 1 spreads the cells evenly across the
		// row.
		LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(Default.dip2px(15, this.getContext())
				,Default.dip2px(37, this.getContext()));
		cellParams.weight = 1.0f;
		
		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(Default.dip2px(7, this.getContext())
				,Default.dip2px(7, this.getContext()));
		dotParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Cells are appended to any already present, so calling setCount twice doubles the dots.
		for(int i=0;i<count;i++){
			RelativeLayout cell = new RelativeLayout(this.getContext());
			cell.setLayoutParams(cellParams);
			this.addView(cell);
			
			ImageView img_view = new ImageView(getContext());
			img_view.setLayoutParams(dotParams);
			img_view.setImageResource(i==0?R.drawable.img_android_round1:R.drawable.img_android_round2);
			cell.addView(img_view);
			
			img_round.add(img_view);
		}
	}
	
	//设置当前指定第几个
	public void setIndex(int index){
		for(int i=0;i<img_round.size();i++){
			img_round.get(i).setImageResource(R.drawable.img_android_round2);
		}
		
		// The index must lie between 0 and the dot count minus 1, or get throws. This means
		// setCount has to run first.
		img_round.get(index).setImageResource(R.drawable.img_android_round1);
	}
}
