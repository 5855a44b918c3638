/*
 * A spinner overlay whose running state is simply its own visibility. start shows it and begins a
 * linear loading animation on its image, and stop hides it and clears the animation. While shown,
 * it consumes every touch.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

public class LoadingView extends BaseView implements View.OnTouchListener{

	
	public LoadingView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}
	
	
	/**
	 * Field initializers run after the BaseView constructor returns and before the rest of either
	 * constructor.
	 */
	public ImageView img_load2 = (ImageView) this.findViewById(R.id.img_load2);
	
	
	public void start(){
		// Since running means visible, calling start on a view that is already visible starts no
		// animation.
		if (!isRun()) {
			this.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			img_load2.startAnimation(animation);
		}
	}

	

	public void stop() {
		if (isRun()) {
			this.setVisibility(View.GONE);
			img_load2.clearAnimation();
		}
	}

	public boolean isRun() {
		return (this.getVisibility() == View.VISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so views beneath the overlay get none while it is
		// shown.
		return true;
	}
	
}
