/*
 * Shows a vertical ticker of one-line tips built from JSON rows, each carrying a name and a url.
 * SetInfo rebuilds the rows below the first child and stores each url by row position. It then
 * starts a background Timer that every five seconds asks a Handler to scroll the tips ScrollView
 * one row height further, wrapping back to the top. Tapping a row passes its url to the base
 * activity's OpenLinkCheckIsInt, and detaching from the window stops the timer.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendScrollView;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ThridView extends BaseView implements
		ListHomeChildViewDelegate,View.OnClickListener {
	Timer main_time;
	ExtendScrollView scrollview_tips=(ExtendScrollView)findViewById(R.id.scrollview_tips);
	LinearLayout scrollview_content=(LinearLayout)findViewById(R.id.scrollview_content);
	int height=0;
	int tips_count=0;
	int tips_index=0;
	ArrayList<String> mess_url=new ArrayList<String>();
	public ThridView(Context context) {
		super(context);
		// 禁止用户手动滚动
		scrollview_tips.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Row height in pixels, converted from 34 dip; SetInfo uses it both as each row's height
		// and as the scroll step per tick.
		height=Default.dip2px(34, context);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * 设置返回信息
	 * 
	 * @param result
	 */
	@Override
	public void SetInfo(JSONObject[] result) throws JSONException {
		// Child 0 is kept; only rows added by an earlier call are removed before rebuilding. The
		// earlier call's timer stops and the new tips start again from the first.
		if (main_time!=null) {
			main_time.cancel();
		}
		tips_index=0;
		while (scrollview_content.getChildCount()>1) {
			scrollview_content.removeViewAt(1);
		}
		tips_count=result.length;
		mess_url.clear();
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		for (int i = 0; i < result.length; i++) {
			TextView text=new TextView(getContext());
			text.setLayoutParams(params);
			scrollview_content.addView(text);
			text.setText(result[i].getString("name"));
			text.setTextSize(13);
			text.setSingleLine(true);
			// The tag holds the url's index in mess_url, which onClick reads back; both start at 0
			// because mess_url was cleared above.
			text.setTag(mess_url.size());
			mess_url.add(result[i].getString("url"));
			text.setTextColor(Color.parseColor("#FDA216"));
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setOnClickListener(this);
		}
		if (tips_count>=1) {
			// Timer ticks run on a background thread, so they post a message to this Handler,
			// created on the thread calling SetInfo, and the scroll runs there.
			final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					tips_index++;
					// With 3 tips the index goes 1, 2, 0, scrolling to 1, 2 and 0 row heights;
					// with one tip it always returns to 0.
					if (tips_index==tips_count) {
						tips_index=0;
					}
					scrollview_tips.scrollToY(height*tips_index,true);
				}
			};
			// A daemon timer, so it does not keep the process alive; the field lets a later
			// SetInfo or a detach cancel it.
			main_time = new Timer(true);
			main_time.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				}
			}, 5000, 5000);// 5s后启动任务，每5s执行一次
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The home list detaches a row only when it drops it, so the ticker stops with the view.
		if (main_time!=null) {
			main_time.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		GetBaseActivity().OpenLinkCheckIsInt(mess_url.get((Integer)v.getTag()), null);
	}
}
