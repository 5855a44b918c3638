/*
 * Drives the lower half of the product detail screen: a web page picked by four tab buttons, a
 * grid of recommended goods and a scroll view that snaps near its top. CreateView wires the tabs,
 * the scroll touch handling and the handler for action links inside the page. SetInfo is then
 * called with the product's JSON; it loads the details page, puts the evaluation and consult
 * counts into the tab labels and starts the recommendation fetch. Every step reads goods_id from
 * the hosting ProductDetailsActivity, so this view only works inside that activity.
 */
package com.zallabex.phone.ProductDetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Base.WebBrowser;
import com.zallabex.phone.Base.WebBrowserListener;
import com.zallabex.phone.R;
import com.zallabex.phone.openLibrary.ExtendGridView;
import com.zallabex.phone.openLibrary.ExtendScrollView;
import com.zallabex.phone.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsWebView extends BaseView {
	public WebBrowser mainview;

	private ExtendScrollView scrollView;
	private ExtendGridView listView;// 加载推荐商品列表
	private LinearLayout listviewtitleView;
	Button btn_details, btn_evaluation, btn_advisory, btn_saleslist;

	/**
	 * Created on the first loadRecommendData call; it stays null until then, so the server
	 * callback checks it before refreshing.
	 */
	private RecommendAdapter recommendAdapter;
	/**
	 * Starts empty and is replaced by the server's list; the grid click handler reads rows from it
	 * by position.
	 */
	private JSONArray recommendArray = new JSONArray();
	/**
	 * Holds the tag, 0 to 3, of the last tapped tab; 0 is the details tab, which also shows the
	 * recommendation grid.
	 */
	private int nowIndex;// 当前选中索引

	// 构造方法
	public ProductDetailsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateView();
	}

	// 构造方法
	public ProductDetailsWebView(Context context) {
		super(context);
		CreateView();
	}

	// 创建View
	public void CreateView() {
		// All wiring is skipped in the layout editor preview and runs only at runtime.
		if (!isInEditMode()) {
			// 创建菜单点击事件
			View.OnClickListener tabListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts all four tab buttons, found by the name suffix 1 to 4, back to the
					// unselected background and grey text before the tapped one is highlighted.
					for (int i = 1; i <= 4; i++) {
						Button btn = (Button) findViewById("btn_list_productdetailswebview"+i);
						btn.setBackgroundResource(R.drawable.btn_list_productdetailswebview2);
						btn.setTextColor(Color.parseColor("#666666"));
					}

					Button btn = (Button) v;
					btn.setBackgroundResource(R.drawable.btn_list_productdetailswebview1);
					btn.setTextColor(Color.parseColor("#000000"));
					
					// The tags 0 to 3, set further down, choose the server function for the page:
					// details, evaluations, consults or sales, each for the activity's goods_id.
					int tab = (Integer) v.getTag();
					ProductDetailsActivity activity = (ProductDetailsActivity) GetBaseActivity();
					nowIndex = tab;
					if (tab == 0) {
						mainview.LoadURL(Default.MainURL+ "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_get_goods_detials&goods_id="
								+ activity.goods_id);
						}else if (tab == 1){
							mainview.LoadURL(Default.MainURL+ "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_get_goods_evaluat&goods_id="
									+ activity.goods_id);		
						}else if (tab ==2){
							mainview.LoadURL(Default.MainURL+ "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_get_goods_consult&goods_id="
									+ activity.goods_id);		
						}else if (tab ==3){
							mainview.LoadURL(Default.MainURL+ "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_get_goods_sell&goods_id="
									+ activity.goods_id);							   
						}
					
					// The details tab lets the web view wrap its content and shows the grid below
					// it.
					if (nowIndex == 0) {
						mainview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						listView.setVisibility(View.VISIBLE);
						listviewtitleView.setVisibility(View.VISIBLE);
					} else {
						// Any other tab hides the grid and its title, and gives the web view the
						// scroll view's height minus 48dp. For example, a 1600px scroll view at
						// density 2 gives 1600 - 96 = 1504px.
						mainview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollView.getHeight()- DensityUtil.dp2px(context,48)));
						listView.setVisibility(View.GONE);
						listviewtitleView.setVisibility(View.GONE);
						}
					}
				};

				// The click listener above reads these fields only when a tab is tapped, so it is
				// safe to assign them after the listener is created.
				scrollView = (ExtendScrollView) findViewById(R.id.scroll_view);

				// 商品列表部分
				listView = (ExtendGridView) findViewById(R.id.list_view);
				listviewtitleView = (LinearLayout) findViewById(R.id.listviewtitle_view);

				btn_details = (Button) findViewById(R.id.btn_list_productdetailswebview1);
				btn_evaluation = (Button) findViewById(R.id.btn_list_productdetailswebview2);
				btn_advisory = (Button) findViewById(R.id.btn_list_productdetailswebview3);
				btn_saleslist = (Button) findViewById(R.id.btn_list_productdetailswebview4);

				btn_details.setTag(0);
				btn_evaluation.setTag(1);
				btn_advisory.setTag(2);
				btn_saleslist.setTag(3);

				btn_details.setOnClickListener(tabListener);
				btn_evaluation.setOnClickListener(tabListener);
				btn_advisory.setOnClickListener(tabListener);
				btn_saleslist.setOnClickListener(tabListener);

				mainview = (WebBrowser) findViewById(R.id.main_view);
			
				scrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
					
						switch (event.getAction()) {
						  case MotionEvent.ACTION_UP: 
								int tagValue = DensityUtil.dp2px(context,48);												
								  // When the finger lifts, a scroll of at most half of 48dp resets
								  // the activity and snaps to 48dp; a scroll of at most 48dp only
								  // snaps. At density 2 the limit is 96px: scrollY 40 resets,
								  // scrollY 70 only snaps to 96, and scrollY 200 is left alone.
								  if (scrollView.getScrollY() <= tagValue*0.5) {	
									ProductDetailsActivity activity = (ProductDetailsActivity) GetBaseActivity();
									activity.Reset();
									scrollView.scrollTo(0, tagValue);							
									} else if (scrollView.getScrollY() <= tagValue) {
										scrollView.scrollTo(0, tagValue);										
										}
								  break;
						              default:
						              break;
						     }
						
						// Returning false lets the scroll view still handle every touch itself.
						return false;
						}
					});

				// 创建加载完成事件
				mainview.setTarget(new WebBrowserListener() {
					// 加载即将开始
					public void LoadStart(WebBrowser webBrowser) {
					}

					// 加载完毕
					public void LoadEnd(WebBrowser webBrowser) {
					}

					// 处理页面内的自定义动作链接
					public boolean NewUrl(WebBrowser webBrowser, String url) {
						// Only the "showimages" and "advisory" actions are claimed; any other URL
						// returns false and is left to the web view.
						String type = WebBrowser.GetActionType(url);
						boolean handled = false;
						if ("showimages".equals(type)) {
							HashMap<String, String> map = WebBrowser.GetActionPara(url);
							if (map.containsKey("json")) {
								// The json parameter must parse to an array of image URLs; empty
								// entries are dropped, and the gallery opens only if at least one
								// URL is left.
								Object arrtemp = Default.GetJson(map.get("json"));
								if (arrtemp != null) {
									JSONArray arr = (JSONArray) arrtemp;
									ArrayList<String> images = new ArrayList<String>();
									try {
										for (int i = 0; i < arr.length(); i++) {
											if (!"".equals(arr.getString(i))) {
												images.add(arr.getString(i));
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									if (images.size() > 0) {
										Intent intent = new Intent();
										intent.putExtra("images", images);
										GetBaseActivity().AddActivity(ShowImageActivity.class, 1, intent);
										}
									}
								}
							// Marked as handled even when the JSON is missing or has no images, so
							// the link is never loaded as a page.
							handled = true;
						}else if ("advisory".equals(type)) {
							ProductDetailsActivity activity = ((ProductDetailsActivity) GetBaseActivity());
							String goods_id = activity.goods_id;
							// With no goods_id the advisory screen is not opened, but the link is
							// still treated as handled.
							if (goods_id != null) {
								Intent intent = new Intent();
								intent.putExtra("goodsid", goods_id);
								activity.AddActivity(ProductAdvisoryActivity.class, 0, intent);
								}
							handled = true;
                         }
						
						return handled;						
					}
				});
			}

	}
	
	// 加载推荐列表
	private void loadRecommendData() {
		// Runs only while the cached list is empty. After a non-empty result, later SetInfo calls
		// neither refetch nor build a new adapter.
		if (recommendArray.length() == 0) {
			ProductDetailsActivity activity = (ProductDetailsActivity) GetBaseActivity();
			String goods_id = activity.goods_id;
			Default.PostServerInfo("goods_get_data_list", "goods_id", goods_id,
					new ServerInfo.ServerJsonBack() {
						@Override
						public void OnJsonObject(String strjson) {
							// A failed status, or a payload that is not a JSON array, leaves an
							// empty list, so a later SetInfo call will try again.
							Object obe = Default.CheckServerStatusNoMessageBox(strjson);
							if (obe != null) {
								try{
									JSONArray jsonArray = (JSONArray) obe;
									recommendArray = jsonArray;
								} catch(Exception e) {
									recommendArray = new JSONArray();
								}
								
							} else {
								recommendArray = new JSONArray();
							}
							if(recommendAdapter!=null){
								recommendAdapter.setJsonArray(recommendArray);
								recommendAdapter.notifyDataSetChanged();
							}
	
						}
					});
      // The adapter is built at once with the current, still empty array. The callback pushes the
      // real array into it through setJsonArray when the reply comes.
      recommendAdapter = new RecommendAdapter(context, recommendArray);
      listView.setAdapter(recommendAdapter);		
			
			// 列表点击监听器
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {					
					// Reads from the field, not from the adapter, so it sees whatever array the
					// callback stored most recently.
					String goodsid = recommendArray.optJSONObject(position).optString("goods_id");
					GetBaseActivity().OpenLinkCheckIsInt(goodsid, null);
					
				}
			});
		}
	}

	/**
	 * Throws JSONException when mainobj has no "evaluat" or "comment" key. In that case the
	 * details page has already started loading, but the recommendations have not.
	 */
	public void SetInfo(JSONObject mainobj) throws JSONException {
		ProductDetailsActivity activity = (ProductDetailsActivity) GetBaseActivity();
		mainview.LoadURL(Default.MainURL+ "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_get_goods_detials&goods_id="
				+ activity.goods_id);

		btn_evaluation.setText("评价("+mainobj.getString("evaluat")+")");
		btn_advisory.setText("咨询("+mainobj.getString("comment")+")");
		
		loadRecommendData();
	}
}
