package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.UIPageView;
import com.zallabex.phone.Main.FirstViewAdapter;
import com.zallabex.phone.Main.FixedSpeedScroller;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First home row: the banner carousel. One page per {"image","url"} entry, a dot per page, and a
 * timer that turns the page every 5 s. Tapping a banner opens its url.
 */
public class FirstView extends BaseView implements ListHomeChildViewDelegate {

	private RelativeLayout mainviewparent;
	private ViewPager firstview;
	private UIPageView pageView;
	private Timer main_time;

	public FirstView(Context context) {
		super(context);
		// Banners are half as tall as the screen is wide, e.g. 720 px wide gives 360 px.
		int width = Default.getScreenWidth((Activity) context);
		mainviewparent = (RelativeLayout) findViewById(R.id.main_view_parent);
		RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) mainviewparent.getLayoutParams();
		layoutparam.height = width / 2;
		mainviewparent.setLayoutParams(layoutparam);

		pageView = (UIPageView) findViewById(R.id.page_view);
		firstview = (ViewPager) findViewById(R.id.first_view);
		FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(getContext());
		fixedSpeedScroller.setViewPagerScrollSpeed(firstview);
		firstview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				pageView.setIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Builds the pages from every entry. An empty array leaves an empty pager with no dots and
	 * no timer.
	 */
	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < jsondata.length; i++) {
			final String url = jsondata[i].getString("url");
			ExtendImageView imageView = new ExtendImageView(getContext());
			imageView.setLoading();
			imageView.setLayoutParams(rl);
			list.add(imageView);
			imageView.SetUrl(jsondata[i].getString("image"));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GetBaseActivity().OpenLinkCheckIsInt(url, null);
				}
			});
		}
		pageView.setCount(list.size());
		firstview.setAdapter(new FirstViewAdapter(list));

		if (main_time != null)
			main_time.cancel();
		if (list.size() > 1) {
			final int count = list.size();
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// After the last page it wraps to the first.
					firstview.setCurrentItem((firstview.getCurrentItem() + 1) % count, true);
				}
			};
			main_time = new Timer(true);
			// The task runs on the timer thread, so it only sends a message and the handler turns
			// the page.
			main_time.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 5000, 5000);
		}
	}
}
