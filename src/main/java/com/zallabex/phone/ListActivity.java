/*
 * Shows a paged, filterable goods list from the server action "goods_get_data", optionally
 * narrowed by a class id and a search key passed in the intent. Each request sends "page" and
 * "search[name]", plus the class id and sort status unless isSelect is set. Pull-to-refresh, the
 * filter buttons and ChangeKey follow the same reset sequence: clear the adapter, set pageindex to
 * 1 and nowpageindex to -1, re-add the footer if it was removed, then request. nowpageindex holds
 * the page in flight, so repeated scroll triggers send only one request per page. A UIScrollView
 * forwards scroll offsets to a DropDownView, which decides when a pull counts as a refresh.
 */
package com.zallabex.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseAdActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.DropDownView;
import com.zallabex.phone.Control.ExtendListView;
import com.zallabex.phone.Control.ListGoodsViewAdapter;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.Control.ScrollListener;
import com.zallabex.phone.Control.UIScrollView;
import com.zallabex.phone.Main.HomeHeadView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商品列表
 */
public class ListActivity extends BaseAdActivity {
	ListGoodsViewAdapter adapter;
	ExtendListView list_view;
	TextView footertextView;

	/*
	 * 当前页码
	 */
	int pagecount = 10;
	int pageindex = 1;
	/**
	 * -1 means no request is pending. Otherwise it equals the page whose reply is awaited.
	 */
	int nowpageindex = -1;

	private String strclassid = "";
	/**
	 * "-1" means no sort. Filter tags 1, 2 and 3 toggle between the value pairs "0"/"1", "2"/"3"
	 * and "4"/"5".
	 */
	private String statetype = "-1";
	private String skey = "";

	private int showtype = 1;
	DropDownView dropDownView;
	UIScrollView scrollView;
	LoadingView loading;
    /**
     * Set by ChangeKey. Once true, later requests in this activity leave out search[classid] and
     * search[status].
     */
    boolean isSelect = false;

	TextView lab_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        HomeHeadView headView = (HomeHeadView) findViewById(R.id.home_head_view);
        headView.Change();

		list_view = (ExtendListView) findViewById(R.id.list_view);
		loading = (LoadingView) findViewById(R.id.loading);
		lab_tips = (TextView) findViewById(R.id.lab_tips);

		footertextView = new TextView(this);
		footertextView.setText("正在加载...");
		footertextView.setTextSize(16);
		footertextView.setGravity(Gravity.CENTER);
		footertextView.setTextColor(Color.parseColor("#999999"));
		list_view.addFooterView(footertextView);

		AbsListView.LayoutParams para = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				Default.dip2px(44, ListActivity.this));
		footertextView.setLayoutParams(para);

		addTopAdToView(list_view, 1449195437);

		// Both extras are optional. When absent, the class id and key stay empty strings and are
		// still sent.
		Object cid = GetIntentData("classid");
		if (cid != null) {
			strclassid = cid.toString();
		}

		Object key = GetIntentData("key");
		if (key != null) {
			skey = key.toString();
            headView.SetKey(skey);
		}

		adapter = new ListGoodsViewAdapter(this,
				new ArrayList<HashMap<String, String>>());
		list_view.setAdapter(adapter);
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This can fire repeatedly near the bottom. GetServerData's nowpageindex check
				// drops repeats for a page already in flight.
				if (view.getLastVisiblePosition() > adapter.getCount())
					GetServerData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

			}
		});

		dropDownView = (DropDownView) findViewById(R.id.dropdown_view);
		scrollView = (UIScrollView) findViewById(R.id.uiscrollview);
		scrollView.setScrollChange(new ScrollListener() {

			@Override
			public void onScrollChanged(int height) {
				dropDownView.ChangeValue(height);
			}

			@Override
			public boolean onScrollEnd(int height) {
				// When ChangeEndValue accepts the release, a background thread waits 300 ms and
				// then posts to a Handler. The Handler was created on the thread running
				// onScrollEnd, so RecoverTopBottomView runs on that thread's looper. Returning
				// true reports that the end was handled.
				boolean isend = false;
				Handler finsh = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						scrollView.RecoverTopBottomView();
					}
				};
				if (dropDownView.ChangeEndValue(height)) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message mess = new Message();
							finsh.sendMessage(mess);
						};
					}.start();

					isend = true;
				}

				return isend;
			}
		});
		// A refresh resets paging to page 1. The footer is added back only if an earlier last page
		// removed it.
		dropDownView.addRefreshTarget(new DropDownView.DropDownViewRefresh() {
			@Override
			public void onRefresh() {
				adapter.Clear();
				pageindex = 1;
				nowpageindex = -1;
				if (list_view.getFooterViewsCount() == 0)
					list_view.addFooterView(footertextView);
				GetServerData();
			}
		});

		GetServerData();
	}

	/*
	 * 判断是否是结束
	 */
	public boolean isEnd(JSONObject enddata) throws JSONException {
		// Same rule as the footprint list. For example, index "5" with maxpage "4" still returns
		// true.
		int index = Integer.parseInt(enddata.getString("index"));
		int maxpage = Integer.parseInt(enddata.getString("maxpage"));
		if (index >= maxpage)
			return true;

		return false;
	}

	/*
	 * 切换列表模式
	 */
	public void btn_change_click(View sender) {
		// The tag string toggles between "0" and "1" and must be set on the view before the first
		// click. From "0" the adapter switches to type 1 with the single icon, and otherwise to
		// type 2.
		ImageView imageView = (ImageView) sender;
		if (imageView.getTag().equals("0")) {
			imageView.setImageResource(R.drawable.list_single);
			imageView.setTag("1");
			adapter.ChangeType(1);
		} else {
			imageView.setImageResource(R.drawable.list_double);
			imageView.setTag("0");
			adapter.ChangeType(2);
		}
	}

	/*
	 * 筛选按钮点击事件
	 */
	public void select_view_click(View sender) {
		// All four filter buttons, looked up by the names select_view1 to select_view4, are first
		// reset to grey text and the neutral icon. Each must be a RelativeLayout with a TextView
		// at child 0 and an ImageView at child 1.
		for (int i = 1; i <= 4; i++) {
			RelativeLayout view = (RelativeLayout) findViewById("select_view" + i);
			TextView lab = (TextView) view.getChildAt(0);
			ImageView img = (ImageView) view.getChildAt(1);

			lab.setTextColor(Color.parseColor("#999999"));
			img.setImageResource(R.drawable.img_list_select1);
		}

		RelativeLayout view = (RelativeLayout) sender;
		TextView lab = (TextView) view.getChildAt(0);
		ImageView img = (ImageView) view.getChildAt(1);

		lab.setTextColor(Color.parseColor("#F8367D"));

		// For example, tapping tag 2 while statetype is "-1" sets "2" with icon select2, a second
		// tap sets "3" with icon select1, and a third tap sets "2" again. A tag outside 0 to 3
		// keeps statetype but still reloads.
		int tag = Integer.parseInt(sender.getTag().toString());
		if (tag == 0) {
			statetype = "-1";
		} else if (tag == 1) {
			if ("0".equals(statetype)) {
				statetype = "1";
				img.setImageResource(R.drawable.img_list_select1);
			} else {
				statetype = "0";
				img.setImageResource(R.drawable.img_list_select2);
			}
		} else if (tag == 2) {
			if ("2".equals(statetype)) {
				statetype = "3";
				img.setImageResource(R.drawable.img_list_select1);
			} else {
				statetype = "2";
				img.setImageResource(R.drawable.img_list_select2);
			}
		} else if (tag == 3) {
			if ("4".equals(statetype)) {
				statetype = "5";
				img.setImageResource(R.drawable.img_list_select1);
			} else {
				statetype = "4";
				img.setImageResource(R.drawable.img_list_select2);
			}
		}

		// Any filter change discards loaded rows and restarts from page 1.
		adapter.Clear();
		pageindex = 1;
		nowpageindex = -1;

		if (list_view.getFooterViewsCount() == 0)
			list_view.addFooterView(footertextView);

		list_view.scrollTo(0, 0);
		GetServerData();
	}

    /*
     * 修改 Key
     */
    public void ChangeKey(String key){
        skey = key;
        adapter.Clear();
        pageindex = 1;
        nowpageindex = -1;

        if (list_view.getFooterViewsCount() == 0)
            list_view.addFooterView(footertextView);

        list_view.scrollTo(0, 0);

        isSelect = true;
        GetServerData();
    }

	public void GetServerData() {
		// Skips the request when this page was already requested and its reply is pending. A failed
		// reply clears nowpageindex, so the next trigger asks for that page again.
		if (pageindex != nowpageindex) {
			// Hides the empty-result tip until this reply shows whether there are any rows.
			lab_tips.setVisibility(View.GONE);
			// Recorded before posting, so triggers arriving before the reply are ignored.
			nowpageindex = pageindex;
			loading.start();

			HashMap<String, String> para = new HashMap<String, String>();
			para.put("page", "" + pageindex);

            if(!isSelect) {
                // 分类 ID
                para.put("search[classid]", strclassid);
                // 筛选排序状态
                para.put("search[status]", statetype);
            }

            para.put("search[name]", skey);

			Default.PostServerInfo("goods_get_data", para,
					new ServerInfo.ServerJsonBack() {
						@Override
						public void OnJsonObject(String strjson) {
							Object data = Default.CheckServerStatus(strjson);
							if (data != null) {
								try {
									JSONArray arr = (JSONArray) data;

									// A page-1 array holding only the metadata element means no
									// goods matched, so the tip is shown.
									if (pageindex == 1 && arr.length() == 1)
										lab_tips.setVisibility(View.VISIBLE);

									JSONObject enddata = arr.getJSONObject(arr
											.length() - 1);
									for (int i = 0; i < arr.length() - 1; i++) {
										JSONObject now = arr.getJSONObject(i);

										HashMap<String, String> value = new HashMap<String, String>();
										// Unlike the footprint list, rows also carry "store", and
										// the name and price come from the fields "name" and
										// "price".
										value.put("store", now.getString("store"));
										value.put("id", now.getString("goods_id"));
										value.put("name", now.getString("name"));
										value.put("money", now.getString("price"));
										value.put("image", now.getString("pic1"));
										adapter.AddJSONObject(value);
									}

									// 判断是否是结束
									if (isEnd(enddata))
										list_view.removeFooterView(footertextView);

									// The advance makes pageindex differ from nowpageindex, which
									// keeps the pending marker below from being cleared on
									// success.
									pageindex++;
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// pageindex still names the requested page only when the reply failed.
							if (pageindex == nowpageindex)
								nowpageindex = -1;
							loading.stop();
						}
					});
		}
	}
}
