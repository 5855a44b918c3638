/*
 * Invitation screen embedded as a BaseView in MainActivity and built in stages. loadData fetches
 * the logged-in member id, isOpen asks the writecode endpoint whether the input tab applies, and
 * initView then builds two or three tabs over the ViewPager and reveals the content. Any failure
 * along the way offers a retry dialog that restarts from loadData. The tab buttons, tabList and
 * listFragment share indices, and tabCount, the number of tabs actually shown, sizes the underline
 * and every step of its slide.
 */
package com.zallabex.phone.User.lnvitationCode;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Adapter.InvitationCodeAdapter;
import com.zallabex.phone.User.lnvitationCode.Utils.LoadingDialog;
import com.zallabex.phone.utils.DensityUtil;
import com.zallabex.phone.utils.NetUtils;
import com.zallabex.phone.utils.NetUtilsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvitationView extends BaseView implements View.OnClickListener {
	private LinearLayout content_view;
	/** Button:输入邀请 */
	private Button input_btn;
	/** Button:我的邀请 */
	private Button my_btn;
	/** Button:邀请列表 */
	private Button list_btn;
	/** ImageView:tab_line */
	private ImageView tab_line;
	/**
	 * Shown by the login fetch and by both callbacks of the writecode request, and dismissed at
	 * each end.
	 */
	private LoadingDialog loadingDialog;

	private int screenWidth;
	private List<Button> tabList;
	private InvitationCodeAdapter invitationCodeAdapter;

	private List<Fragment> listFragment;
	private int currentIndex;
	private MainActivity mainActivity;
	private String memberid;
	private ViewPager viewPager;
	/**
	 * Replaced in initView by the real tab count, which is 2 when the input tab is left out.
	 */
	private int tabCount = 3;

	public InvitationView(Context context) {
		super(context);

		// The context must be a MainActivity, since its fragment manager hosts the pages and it
		// owns the retry dialog.
		mainActivity = (MainActivity) context;
		
		// 布局
		content_view = (LinearLayout) findViewById(R.id.content_view);
		// Hidden until initView has chosen which tabs to show.
		content_view.setVisibility(View.INVISIBLE);
		// Button:输入邀请
		input_btn = (Button) findViewById(R.id.input_btn);
		input_btn.setOnClickListener(this);
		// Button:我的邀请
		my_btn = (Button) findViewById(R.id.my_btn);
		my_btn.setOnClickListener(this);
		// Button:邀请列表
		list_btn = (Button) findViewById(R.id.list_btn);
		list_btn.setOnClickListener(this);
		// ImageView:tab_line
		tab_line = (ImageView) findViewById(R.id.tab_line);
		// viewpage
		viewPager = (ViewPager) findViewById(R.id.view_page);

		loadingDialog = new LoadingDialog(context);
	}

	public void loadData() {
		loadingDialog.show();
		Default.PostServerInfo("m_user_get_login_info", new ServerInfo.ServerJsonBack() {

			@Override
			public void OnJsonObject(String strjson) {
				loadingDialog.dismiss();
				// A null result and an empty member_id (optString gives "" for a missing key) both
				// lead to the retry dialog instead of the next step.
				Object obj = Default.CheckServerStatusNoMessageBox(strjson);
				if (obj != null) {
					JSONObject jsonObj = (JSONObject) obj;
					memberid = jsonObj.optString("member_id");
					if (memberid.length() > 0) {
						isOpen();
					} else {
						showErrorDialog();
					}
				} else {
					showErrorDialog();
				}
			}
		});
	}
	
	/**
	 * Uses the same endpoint as the input page, but reads only the boolean "before"; optBoolean
	 * gives false when it is missing or not convertible, which drops the input tab.
	 */
	private void isOpen() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", memberid);
		NetUtils.getIstance(mainActivity.getApplicationContext())
				.postNoState("index.php?moudle=interface&control=invite&method=writecode", params,
						new NetUtilsCallback<String>() {

							@Override
							public void onStart() {
								super.onStart();
								loadingDialog.show();
							}

							@Override
							public void onEnd() {
								super.onEnd();
								loadingDialog.dismiss();
							}

							@Override
							public void onError(Exception e, String msg, int id) {
								super.onError(e, msg, id);
								// Network and parse failures both end in the retry dialog rather
								// than a toast.
								showErrorDialog();
							}

							@Override
							public void onSuccess(String obj, int id) {
								super.onSuccess(obj, id);
								try {
									JSONObject jsonObject = new JSONObject(obj);
									initView(jsonObject.optBoolean("before"));
								} catch (Exception e) {
									showErrorDialog();
								}
							}
						});
	}

	private void showErrorDialog() {
		// Button 0 (retry) restarts from the member id fetch; cancel leaves the content hidden.
		MessageBox.Show("加载失败", "是否重新加载?", new String[] { "重试", "取消" }, mainActivity, new MessageBox.MessBtnBack() {

			@Override
			public void Back(int index) {
				if (index == 0) {
					loadData();
				}
			}
		});
	}

	private void initView(boolean isOpen) {
		content_view.setVisibility(View.VISIBLE);

		// All three tabs are hidden first and only those added to tabList are shown again, so a
		// hidden button never holds a page index.
		list_btn.setVisibility(View.GONE);
		my_btn.setVisibility(View.GONE);
		input_btn.setVisibility(View.GONE);

		// 获取屏幕的宽度
		screenWidth = DensityUtil.getWindowsWidth(context);
		// 把tab存入tabList中，方便管理(关键)
		tabList = new ArrayList<Button>();
		listFragment = new ArrayList<Fragment>();
		
		// With isOpen false, the list holds only my code and code list, so those two shift to
		// indices 0 and 1.
		if (isOpen) {
			// Button:输入邀请
			tabList.add(input_btn);
			input_btn.setVisibility(View.VISIBLE);
			listFragment.add(InputCodeFrament.InputCodeFrament(new InputCodeFramentDelegate() {

				@Override
				public void selectIndex(int i) {
					viewPager.setCurrentItem(i);
				}
			}, memberid));
		}
		// Button:我的邀请
				tabList.add(my_btn);
				my_btn.setVisibility(View.VISIBLE);
				listFragment.add(MyCodeFrament.MyCodeFrament(memberid, mainActivity));
		// Button:邀请列表
		tabList.add(list_btn);
		list_btn.setVisibility(View.VISIBLE);
				listFragment.add(ListCodeFrament.ListCodeFrament(memberid));
		// Must be set before the underline width and the scroll math below read it.
		tabCount = tabList.size();

		
		invitationCodeAdapter = new InvitationCodeAdapter(mainActivity.getSupportFragmentManager(), listFragment);
		viewPager.setAdapter(invitationCodeAdapter);
		// 预加载
		viewPager.setOffscreenPageLimit(listFragment.size());
		currentIndex = 0;
		viewPager.setCurrentItem(currentIndex);
		for (Button itemBtn : tabList) {
			itemBtn.setTextColor(getResources().getColor(R.color.black));
		}
		// Every button goes black first, so only the current tab keeps the highlight colour.
		tabList.get(currentIndex).setTextColor(getResources().getColor(R.color.appcolor));
		// 设置动态的改变tab_line的宽带值
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab_line.getLayoutParams();
		// For example, 1080 px with two tabs gives a 540 px underline, and with three tabs 360 px.
		lp.width = screenWidth / tabCount;
		tab_line.setLayoutParams(lp);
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
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / tabCount)
							+ currentIndex * (screenWidth / tabCount));
				} else if (currentIndex == 1 && position == 0) {
					lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / tabCount)
							+ currentIndex * (screenWidth / tabCount));
				} else if (currentIndex == 1 && position == 1) {
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / tabCount)
							+ currentIndex * (screenWidth / tabCount));
				} else if (currentIndex == 2 && position == 1) {
					lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / tabCount)
							+ currentIndex * (screenWidth / tabCount));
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
				// Recorded last, so the next onPageScrolled measures from this tab.
				currentIndex = position;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked button to its page index; tabList is only built in initView, which is
		// also when the buttons become visible.
		for (int i = 0; i < tabList.size(); i++) {
			if ((tabList.get(i).getId() == v.getId()))
				viewPager.setCurrentItem(i);
		}

	}
}
