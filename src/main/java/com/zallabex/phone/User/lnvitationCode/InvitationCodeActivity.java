/*
 * Standalone screen with three fixed tabs (input code, my code, code list) over a ViewPager, all
 * fed the memberid from the launching intent. The tab buttons, the tabList indices and the
 * listFragment indices line up one to one, so a tab click, a page swipe and the input page's
 * delegate all move the same pager. While paging, onPageScrolled slides tab_line by its left
 * margin, a third of the screen width per tab. onPageSelected recolors the buttons and records
 * currentIndex, which the next scroll uses as its starting tab.
 */
package com.zallabex.phone.User.lnvitationCode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Adapter.InvitationCodeAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitationCodeActivity extends FragmentActivity implements View.OnClickListener {
	
	private	ViewPager	viewPager;
	
	/** Button:输入邀请 */
	private	Button	input_btn;
	/** Button:我的邀请 */
	private	Button	my_btn;
	/** Button:邀请列表 */
	private	Button	list_btn;
	/** ImageView:tab_line */
	private	ImageView	tab_line;
	/**
	 * Width in pixels, read once in initView; each tab and the underline take a third of it.
	 */
	private int screenWidth;
	private List<Button> tabList;
	private	InvitationCodeAdapter	adapter;

	private List<Fragment>	listFragment;
	/**
	 * The page last reported by onPageSelected; onPageScrolled measures the underline's movement
	 * from this tab.
	 */
	private int	currentIndex;
	private MainActivity mainActivity;
	private String memberid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitationcode);
		findViewById(R.id.btn_back).setOnClickListener(this);
		memberid = getIntent().getStringExtra("memberid");
		initView();
	}
	
	private void initView() {

		// ImageView:tab_line
		tab_line = (ImageView) findViewById(R.id.tab_line);
		// 获取屏幕的宽度
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		// 设置动态的改变tab_line的宽带值
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab_line.getLayoutParams();
		// The underline width is fixed at one tab's worth, e.g. 1080 px wide gives 360 px.
		lp.width = screenWidth / 3;
		tab_line.setLayoutParams(lp);

		// Button:输入邀请
		input_btn = (Button) findViewById(R.id.input_btn);
		input_btn.setOnClickListener(this);
		// Button:我的邀请
		my_btn = (Button) findViewById(R.id.my_btn);
		my_btn.setOnClickListener(this);
		// Button:邀请列表
		list_btn = (Button) findViewById(R.id.list_btn);
		list_btn.setOnClickListener(this);
		// 把tab存入tabList中，方便管理(关键)
		tabList = new ArrayList<Button>();
		tabList.add(input_btn);
		tabList.add(my_btn);
		tabList.add(list_btn);

		listFragment = new ArrayList<Fragment>();
		listFragment.add(InputCodeFrament.InputCodeFrament(new InputCodeFramentDelegate() {

			@Override
			public void selectIndex(int i) {
				viewPager.setCurrentItem(i);
			}
		}, memberid));
		listFragment.add(MyCodeFrament.MyCodeFrament(memberid, mainActivity));
		listFragment.add(ListCodeFrament.ListCodeFrament(memberid));
		adapter = new InvitationCodeAdapter(getSupportFragmentManager(), listFragment);
		viewPager = (ViewPager) findViewById(R.id.view_page);
		viewPager.setAdapter(adapter);
		// 预加载
		viewPager.setOffscreenPageLimit(listFragment.size());
		currentIndex = 0;
		viewPager.setCurrentItem(currentIndex);
		Button indexBtn = tabList.get(currentIndex);
		indexBtn.setTextColor(getResources().getColor(R.color.appcolor));
		// 设置滑动监听实现动态设置tab_line
		// 里面的几个回调方法
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			/**
			 * 当滑动状态改变时调用
			 * 
			 * @param state
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * 当当前页面被滑动时调用
			 * 
			 * @param position
			 *            当前页面，及你点击滑动的页面
			 * @param offset
			 *            当前页面偏移的百分比
			 * @param offsetPixels
			 *            当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab_line.getLayoutParams();

				/**
				 * 利用currentIndex（当前所在页面）和所要到达的页面来 设置动画,实现三种效果：
				 * 1. 点击切换过来 onPageScrolled ->offset过度滑动百分比 0~1 对应 currentIndex*width ->
				 * width
				 * 2. 点击切换过去时 onPageScrolled ->offset过度滑动百分比 1~0 width -> width*currentIndex
				 * 3. 左右划动 offset......
				 */
				if (currentIndex == 0 && position == 0) {
					// screenWidth / 3 uses integer division while the offset term uses a double
					// third, so on widths not divisible by three the two can differ by under a
					// pixel.
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				} else if (currentIndex == 2 && position == 1) {
					lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
				}
				// 设置滑动的过程动画
				tab_line.setLayoutParams(lp);

			}

			/**
			 * 当前页改变时触发该函数。 //在各个页面间切换就更改按钮的颜色
			 * 
			 * @param position
			 *            当前页面
			 */
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabList.size(); i++) {
					Button itemTab = tabList.get(i);
					if (i == position)
						itemTab.setTextColor(getResources().getColor(R.color.appcolor));

					else
						itemTab.setTextColor(getResources().getColor(R.color.black));
				}
				// Updated after the scroll that led here, so scrolls during the next move start
				// from the newly selected tab.
				currentIndex = position;
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		// Back finishes the activity; tab buttons fall through to the loop below, which turns the
		// clicked id into its tabList index.
		switch (v.getId()) {
		//返回
		case R.id.btn_back:
			finish();
			break;
		}
		for (int i = 0; i < tabList.size(); i++) {
			if ((tabList.get(i).getId() == v.getId()))
				viewPager.setCurrentItem(i);
		}
				
	}
}
