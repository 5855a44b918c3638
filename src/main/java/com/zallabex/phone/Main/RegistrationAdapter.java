/*
 * Shows a grid of cards, each an image pair that flips between a front and a back face when
 * tapped. getView inflates a card once, loads two animator sets and keeps them, with the flip
 * state, in a ViewHolder. The click listener swaps which face each animator set targets. Card
 * width is a third of the screen minus fixed margins, and card height is 1.41 times the width.
 */
package com.zallabex.phone.Main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import java.util.List;

public class RegistrationAdapter extends BaseAdapter{

	private Context context;
	private List<RegistrationEntity> data;
	/**
	 * col is the number of cards per row and mar the gap in dp; both feed the width computed in
	 * getView.
	 */
	private int col = 3; 
	private int mar = 10;
	
	RegistrationAdapter(Context context, List<RegistrationEntity> data)
	{
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entity.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_registration_item, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			viewHolder.front = (ExtendImageView) convertView.findViewById(R.id.front);
			viewHolder.back = (ExtendImageView) convertView.findViewById(R.id.back);
			// The flip state lives in the holder; a recycled view is turned back to its front
			// below.
			viewHolder.mIsShowBack = false;
			viewHolder.animatorSetOut = (AnimatorSet) AnimatorInflater.loadAnimator(context , R.animator.anim_out);
			viewHolder.animatorSetIn = (AnimatorSet) AnimatorInflater.loadAnimator(context , R.animator.anim_in);
			
			// Taps are disabled from the start of the out animation until the in animation ends,
			// so a card cannot flip again mid-turn.
			viewHolder.animatorSetOut.addListener(new AnimatorListenerAdapter() {
			    @Override
			    public void onAnimationStart(Animator animation) {
			        super.onAnimationStart(animation);
			        viewHolder.layout.setClickable(false);
			    }
			    
			});
			
			viewHolder.animatorSetIn.addListener(new AnimatorListenerAdapter() {
				@Override
			    public void onAnimationEnd(Animator animation) {
			        super.onAnimationEnd(animation);
			        viewHolder.layout.setClickable(true);
			    }
			});
			
			//修改摄像距离
			int distance = 16000;  
			// A camera distance of density × 16000 flattens the perspective of the Y rotation; at
			// density 3 this is 48000.
			final float scale = context.getResources().getDisplayMetrics().density * distance; 
			viewHolder.front.setCameraDistance(scale);  
			viewHolder.back.setCameraDistance(scale);  
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			if(viewHolder.mIsShowBack) {
				// Both sets are ended first, so a running animation cannot overwrite the rotation
				// and alpha values set next.
				viewHolder.animatorSetOut.end();
				viewHolder.animatorSetIn.end();
				viewHolder.front.setRotationY(0);
				viewHolder.front.setAlpha(1f);
				viewHolder.back.setAlpha(0f);
				viewHolder.mIsShowBack = false;
			}
		}
		
		viewHolder.front.SetUrl(data.get(position).getFront());
		viewHolder.back.SetUrl(data.get(position).getBack());
		
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The out set always targets the face now shown and the in set the hidden face;
				// the flag then records which face will be showing.
				if(!viewHolder.mIsShowBack){
					viewHolder.animatorSetOut.setTarget(viewHolder.front);
					viewHolder.animatorSetIn.setTarget(viewHolder.back);
					viewHolder.animatorSetOut.start();
					viewHolder.animatorSetIn.start();
					viewHolder.mIsShowBack = true;
				} else {
					viewHolder.animatorSetOut.setTarget(viewHolder.back);
					viewHolder.animatorSetIn.setTarget(viewHolder.front);
					viewHolder.animatorSetOut.start();
					viewHolder.animatorSetIn.start();
					viewHolder.mIsShowBack = false;
				}
				
			}
		});
		
		// With col 3 and mar 10 the margins total 120 dp. On a 1080 px screen at density 3 that is
		// (1080 − 360) / 3 = 240 px, and the height is 240 × 1.41 = 338. context must be an
		// Activity for the cast.
		int w = (Default.getScreenWidth((Activity) context) - Default.dip2px(col * mar + 100 - mar, context)) / col;
		viewHolder.layout.setLayoutParams(new RelativeLayout.LayoutParams(w, (int) (w * 1.41)));
		
		return convertView;
	}
	
	class ViewHolder
	{
		private AnimatorSet animatorSetOut;
		private AnimatorSet animatorSetIn;
		ExtendImageView front;
		ExtendImageView back;
		RelativeLayout layout;
		boolean mIsShowBack;
		
	}
	
	public static class RegistrationEntity
	{
		private String front;
		private String back;
		
		public String getBack() {
			return back;
		}
		public void setBack(String back) {
			this.back = back;
		}
		public String getFront() {
			return front;
		}
		public void setFront(String front) {
			this.front = front;
		}
		
		
	}
}
