/*
 * Builds a home screen list from one batched server reply. The reply's arrays become
 * ListHomeViewData rows in a fixed order, and those rows are set on a fresh ListHomeAdapter. Three
 * badge requests then update flags on the second row. Pull-to-refresh runs from the scroll view
 * through DropDownView back to RefreshView, and the LoadingView overlay both marks a request in
 * flight and blocks another. A floating image comes from one array of the reply and is hidden
 * while the user drags the list. all_childview is shared by the row builders and the badge
 * callbacks, which write into it after each rebuild.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.DropDownView;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.ExtendListView;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.Control.ScrollListener;
import com.zallabex.phone.Control.UIScrollView;
import com.zallabex.phone.Main.Home.ColCouponView;
import com.zallabex.phone.Main.Home.CouponsView;
import com.zallabex.phone.Main.Home.EighthView;
import com.zallabex.phone.Main.Home.EvleventhView;
import com.zallabex.phone.Main.Home.FifthView;
import com.zallabex.phone.Main.Home.FirstView;
import com.zallabex.phone.Main.Home.FourthView;
import com.zallabex.phone.Main.Home.ListHomeAdapter;
import com.zallabex.phone.Main.Home.ListHomeDoubleView;
import com.zallabex.phone.Main.Home.ListHomeViewData;
import com.zallabex.phone.Main.Home.NinthView;
import com.zallabex.phone.Main.Home.SecondView;
import com.zallabex.phone.Main.Home.SeventhView;
import com.zallabex.phone.Main.Home.SixthView;
import com.zallabex.phone.Main.Home.TenthView;
import com.zallabex.phone.Main.Home.ThridView;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeView extends BaseView{

	ExtendListView main_view;
	
	public HomeView(Context context) {
		super(context);
		CreateView();
	}

	public HomeView(Context context,AttributeSet attrs) {
		super(context, attrs);
		CreateView();
	}
	
	/**
	 * Hides the floating image when the reply gave none or while a finger drags the list.
	 * Otherwise it is shown only while the estimated offset y is no more than the list's height;
	 * for example, a height of 1600 and a y of 1700 hide it.
	 */
	public void showFloatingWindow(int y){
		if(floatingWindowData==null||floatingWindowData.length()==0)floatingWindow.setVisibility(View.GONE);
		else{
			if(startMove)floatingWindow.setVisibility(View.GONE);
			else{
				if(y<=main_view.getHeight())floatingWindow.setVisibility(View.VISIBLE);
				else floatingWindow.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Set true only in the touch-scroll state; idle and fling clear it, so the floating image can
	 * come back once the finger lifts.
	 */
	boolean startMove = false;
	/**
	 * Estimates the scrolled distance by assuming every row is as tall as the first visible one:
	 * position 3, row height 200 and top -50 give 50 + 600 = 650. Returns 0 before any row is laid
	 * out.
	 */
	public int getMainviewY(){
		View c = main_view.getChildAt(0);
		if(c==null)return 0;
		int firstVisiblePosition = main_view.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + c.getHeight() * firstVisiblePosition;
	}
	
	
	/**
	 * Rows of the list in display order; each entry gets its own index, passed as size() at the
	 * moment it is added. The badge methods rely on index 1 being the flags row from
	 * CreateSecondView, since CreateFirstView always adds exactly one row before it.
	 */
	ArrayList<ListHomeViewData> all_childview = new ArrayList<ListHomeViewData>();
	ExtendImageView floatingWindow;
	ListHomeAdapter adapter;
	/**
	 * Only the first element's image and url are used; null or empty hides the floating image.
	 */
	JSONArray floatingWindowData;
	/**
	 * Listeners are wired before the first RefreshView call, so the first load already has
	 * pull-to-refresh and the floating image handlers. The overlay starts once that load is sent,
	 * so a pull is ignored until its reply stops it.
	 */
	public void CreateView() 
	{
		
		main_view = (ExtendListView) findViewById(R.id.uiscrollView_main_view);
		main_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    	startMove = false;
                    	break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    	startMove = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    	startMove = false;
                        break;
                }
				// Recomputed on every scroll state change, so the image reappears once the list
				// settles.
				showFloatingWindow(getMainviewY());
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		loading = (LoadingView) findViewById(R.id.loading);
		dropDownView = (DropDownView) findViewById(R.id.dropdown_view);
		scrollView = (UIScrollView) findViewById(R.id.uiscrollview);
		
		floatingWindow = (ExtendImageView) findViewById(R.id.floatingWindow);
		floatingWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(floatingWindowData==null||floatingWindowData.length()==0)return;
				GetBaseActivity().OpenLinkCheckIsInt(floatingWindowData.optJSONObject(0).optString("url"), null);
			}
		});
		
		// 接受滑动时的信息
		scrollView.setScrollChange(new ScrollListener() {

			@Override
			public void onScrollChanged(int nowy) {
				// Feeds the live pull distance to the drop-down header.
				dropDownView.ChangeValue(nowy);
			}

			@Override
			public boolean onScrollEnd(final int nowy) 
			{
				// A Handler built without a Looper argument binds to the thread running this
				// callback, so RecoverTopBottomView runs there and not on the sleeping worker.
				final Handler finsh = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						super.handleMessage(msg);
						scrollView.RecoverTopBottomView();
					}
				};
				
				// When the release position triggers the drop-down, the scroll view is restored
				// after a 300 ms pause and true is returned; otherwise false is returned.
				if(dropDownView.ChangeEndValue(nowy))
				{
					new Thread()
					{
						@Override
						public void run() 
						{
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message mess = new Message();
							finsh.sendMessage(mess);
						}
					}.start();
					return true;
				}
				return false;
			}
		});
		dropDownView.addRefreshTarget(new DropDownView.DropDownViewRefresh() {

			@Override
			public void onRefresh() {
				RefreshView();
			}

		});
		RefreshView();
		loading.start();
	}
	
	public void RefreshView(){
		
		// A running overlay means a request is in flight, or the first load is still pending, so a
		// second pull does nothing.
		if (loading.isRun())
			return;
		
		String para = "1448848247,1448872669,1449026411,1449027106,1449039335,1449039555,1449036259,1449036325"
				+ ",1449036345,1449143290,1477382622,1483416394,1484100761";
		// One batched request for all the listed block ids; the reply is a JSON object keyed by
		// those same ids, which are read below.
		Default.PostServerInfo("block_get_data_array", "md5value", para, new ServerInfo.ServerJsonBack() {

			@Override
			public void OnJsonObject(String strjson) 
			{
				Object obj = Default.CheckServerStatus(strjson);
				if (obj != null) 
				{
					// When CheckServerInfo handles the reply itself, the old rows stay and the
					// adapter is not replaced.
					if (GetBaseActivity().CheckServerInfo("homeview", obj))
					{
						loading.stop();
						return;
					}
					
					// Cleared only on a usable reply; on a null status the previous rows are set
					// on the new adapter again.
					all_childview.clear();
					
					JSONObject json = (JSONObject) obj;
					try{
						floatingWindowData = json.optJSONArray("1483416394");//浮动窗口
						if(floatingWindowData==null||floatingWindowData.length()==0){
							floatingWindow.setVisibility(View.GONE);
						}else{
							GetBaseActivity().AddImageView(floatingWindowData.optJSONObject(0).optString("image"), floatingWindow);
							floatingWindow.setVisibility(View.VISIBLE);
						}
						
						// The order of these calls is the order of rows on screen. getJSONArray
						// and getString throw when a key is missing or has the wrong type; the
						// catch then stops the build midway, and the rows added so far are still
						// shown.
						CreateFirstView(json.getJSONArray("1448848247"));
						CreateSecondView();
						CreateThridView(json.getJSONArray("1449143290"));
						
						// This key may hold an empty string instead of an array; only a non-empty
						// value is read as an array.
						if(!"".equals(json.getString("1477382622"))){
							CreateCouponsView(json.getJSONArray("1477382622"));
						}
						
						if(json.optJSONArray("1484100761")!=null&&json.optJSONArray("1484100761").length()!=0)
						{
							createColCoupon(json.optJSONArray("1484100761"));
						}
						 
						CreateFourthView(json.getJSONArray("1448872669"));
						CreateFifthView(json.getJSONArray("1449027106"));
						CreateSixthView(json.getJSONArray("1449026411"));
						
						CreateSeventthView(json.getJSONArray("1449036259"), json.getJSONArray("1449036325")
								, json.getJSONArray("1449036345"));
						CreateEighthView(json.getJSONArray("1449039335"));
						CreateNinthView();
						CreateListView(json.getJSONArray("1449039555"));
						CreateTenthView();
						CreateEvleventhView();
						
					}catch(JSONException e){
						e.printStackTrace();
					}
					
				
				}
				
				// Runs for every reply except the CheckServerInfo case. A new adapter is built on
				// the current rows, then the three badge requests are sent, and each of them later
				// writes into row 1.
				loading.stop();
				adapter = new ListHomeAdapter(getContext(),
						all_childview);
				main_view.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ChangeMessageState();
				ChangeDistributionSystem();
				ChangeOrderState();
				((MainActivity)GetBaseActivity()).HomeViewLoadOver();
				initNavItemImg();
				
			}
		});
	}
	/**
	 * Set only when a reply arrives, so every call made before then sends another request.
	 */
	boolean isInitNavItemImg = false;
	/**
	 * Fetches the navigation image list and stores it as a JSON string under HOME_NAV_IMG_KEY. A
	 * null status, or a reply that is not an array (caught as a cast failure), stores an empty
	 * string instead.
	 */
	public void initNavItemImg()
	{
		if(!isInitNavItemImg)
			Default.PostServerInfo("block_get_data", "md5value", "1501814424", new ServerInfo.ServerJsonBack()
			{
				@Override
				public void OnJsonObject(String strjson) {
					Object obj = Default.CheckServerStatusNoMessageBox(strjson);
					if(obj != null)
					{
						try
						{
							JSONArray arr = (JSONArray) obj;
							
							if(arr != null)
								SPUtils.put(context, "HOME_NAV_IMG_KEY", arr.toString());
							else
								SPUtils.put(context, "HOME_NAV_IMG_KEY", "");
						}
						catch(Exception e)
						{
							SPUtils.put(context, "HOME_NAV_IMG_KEY", "");
						}
					}
					else
					{
						SPUtils.put(context, "HOME_NAV_IMG_KEY", "");
					}
					
					isInitNavItemImg = true;
				}
			});
	}
	
	public void UpdateView(){
		// Shifts the scroll view up by 55 dp, converted to pixels for the device.
		scrollView.setVerticalOffset(-Default.dip2px(55, getContext()));
		
	}
	
	/**
	 * All elements go into a single row, so exactly one row is added even for an empty array.
	 */
	public void CreateFirstView(JSONArray arr) throws JSONException{
		JSONObject arrjson[] = new JSONObject[arr.length()];
		for(int i=0;i<arr.length();i++){
			arrjson[i] = arr.getJSONObject(i);
		}
		all_childview.add(new ListHomeViewData(
				arrjson, FirstView.class,all_childview.size()));
			
	}
	
	/**
	 * Seeds the three badge flags as false; ChangeMessageState, ChangeDistributionSystem and
	 * ChangeOrderState overwrite them later.
	 */
	public void CreateSecondView(){
		JSONObject json = new JSONObject();
		try {
		
			json.put("messagestate", false);
			json.put("distributionsystem", false);
			json.put("order", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		all_childview.add(new ListHomeViewData(json, SecondView.class,all_childview.size()));
		
	}
	
	/**
	 * Adds one row holding every element, and adds nothing when the array is empty.
	 */
	public void CreateThridView(JSONArray arr) throws JSONException{
		if(arr.length()>0){
			JSONObject arrjson[] = new JSONObject[arr.length()];

			for(int i=0;i<arr.length();i++){
				arrjson[i] = arr.getJSONObject(i);
			}
			
			all_childview.add(new ListHomeViewData(
					arrjson, ThridView.class,all_childview.size()));
		}
		
		
	}
	
	/**
	 * optJSONObject leaves a slot null for an element that is not an object, rather than throwing.
	 */
	public void createColCoupon(JSONArray arr)
	{
		JSONObject[] objs = new JSONObject[arr.length()];
		for(int i = 0;i< arr.length();i++)
		{
			objs[i] = arr.optJSONObject(i);
		}
		all_childview.add(new ListHomeViewData(objs, ColCouponView.class, all_childview.size()));
	}
	
	/**
	 * One row per element, each holding that element alone.
	 */
	public void CreateFourthView(JSONArray arr) throws JSONException{
		for(int i=0;i<arr.length();i++){
			all_childview.add(new ListHomeViewData(
					arr.getJSONObject(i)
					, FourthView.class,all_childview.size()));
		}
	}
	
	/**
	 * One row per coupon element.
	 */
	public void CreateCouponsView(JSONArray arr) throws JSONException{
		for(int i=0;i<arr.length();i++){
			all_childview.add(new ListHomeViewData(
					arr.getJSONObject(i)
					, CouponsView.class,all_childview.size()));
		}
	}

	public void CreateFifthView(JSONArray arr) throws JSONException{
		for(int i=0;i<arr.length();i++){
			all_childview.add(new ListHomeViewData(
					arr.getJSONObject(i)
					, FifthView.class,all_childview.size()));
		}
	}
	
	/**
	 * Only the first element is used; any further elements are ignored.
	 */
	public void CreateSixthView(JSONArray arr) throws JSONException{
		if(arr.length()>0)
			all_childview.add(new ListHomeViewData(
					arr.getJSONObject(0)
					, SixthView.class,all_childview.size()));
	}
	
	/**
	 * Combines the first element of three arrays into one row; an empty array makes
	 * getJSONObject(0) throw, which ends the build in RefreshView.
	 */
	public void CreateSeventthView(JSONArray arr,JSONArray arr1,JSONArray arr2) throws JSONException{
		JSONObject arrjson[] = new JSONObject[3];
		arrjson[0] = arr.getJSONObject(0);
		arrjson[1] = arr1.getJSONObject(0);
		arrjson[2] = arr2.getJSONObject(0);
		all_childview.add(new ListHomeViewData(
				arrjson
				, SeventhView.class,all_childview.size()));
	}
	
	public void CreateEighthView(JSONArray arr) throws JSONException{
		for(int i=0;i<arr.length();i++){
			all_childview.add(new ListHomeViewData(
					arr.getJSONObject(i)
					, EighthView.class,all_childview.size()));
		}
	}
	
	/**
	 * A row with no data, only a view type.
	 */
	public void CreateNinthView(){
		all_childview.add(new ListHomeViewData(
				NinthView.class,all_childview.size()));
	}
	
	/**
	 * Pairs elements two to a row and leaves an odd last one alone: 5 elements give the rows
	 * (0,1), (2,3) and (4).
	 */
	public void CreateListView(JSONArray arr) throws JSONException{
		// 两个两个对照起来
		for(int i=0;i<arr.length();i+=2){
			if(arr.length()>i+1){
				JSONObject arrjson[] = new JSONObject[2];
				arrjson[0] = arr.getJSONObject(i);
				arrjson[1] = arr.getJSONObject(i+1);
				all_childview.add(new ListHomeViewData(
						arrjson
						, ListHomeDoubleView.class,all_childview.size()));
			}else{
				all_childview.add(new ListHomeViewData(
						arr.getJSONObject(i)
						, ListHomeDoubleView.class,all_childview.size()));
			}
		}
	}
	
	public void CreateTenthView(){
		all_childview.add(new ListHomeViewData(
				TenthView.class,all_childview.size()));
	}
	
	public void CreateEvleventhView(){
		all_childview.add(new ListHomeViewData(
				EvleventhView.class,all_childview.size()));
	}
	
	UIScrollView scrollView;
	public boolean isfirstload = true;
	DropDownView dropDownView;
	LoadingView loading;
	/**
	 * Cached after the first successful lookup, so later refreshes skip the login-info request.
	 */
	String member_id = null;

	/**
	 * Sets the message flag when either unread count is positive. With both counts at zero it
	 * falls back to the stored push flag, where only "true" counts. A JSONException leaves both
	 * counts at 0.
	 */
	public void ChangeMessageState(){
		Default.PostServerInfo("m_user_message_unread", new ServerInfo.ServerJsonBack() {
			
			@Override
			public void OnJsonObject(String strjson) 
			{
				Object obj = Default.CheckServerStatusNoMessageBox(strjson);
				if(obj != null)
				{
					JSONObject json = (JSONObject) obj;
					int new_msg = 0;
					int new_sysmsg = 0;
					
					try {
						new_msg = Integer.parseInt(json.getString("new_msg"));
						new_sysmsg = Integer.parseInt(json.getString("new_sysmsg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					boolean hasNewMessage = false;
					if(new_msg > 0 || new_sysmsg > 0) hasNewMessage = true;
					else 
					{
						String pushFlag = FileInfo.GetUserString("havanewpushmessage", GetBaseActivity());
						if(pushFlag == null) hasNewMessage = false;
						else if("true".equals(pushFlag)) hasNewMessage = true;
						else if("false".equals(pushFlag)) hasNewMessage = false;
					}
					
					try {
						if(all_childview.size() > 0) all_childview.get(1).arrjson[0].put("messagestate", hasNewMessage);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
				
				// Reached on every reply, whether usable or not.
				initNavItemImg();
			}
		});
	}
	
	public void ChangeDistributionSystem(){
		// The flag is written here on the main thread, where a refresh clears and rebuilds
		// all_childview.
		final Handler finish = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				try {
					if(all_childview.size() > 0) all_childview.get(1).arrjson[0].put("distributionsystem", msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The calls in this thread return their replies directly, so they run off the main thread;
		// only the result crosses back through the Handler.
		Thread thread = new Thread(){
			@Override
			public void run() {
				try 
				{
					if(member_id == null)
					{
						String loginInfo = Default.PostServerInfo("m_user_get_login_info", new HashMap<String, String>());
						Object obj = Default.CheckServerStatusNoMessageBox(loginInfo);
						if(obj != null)
						{
							JSONObject json = (JSONObject) obj;
							member_id = json.getString("member_id");
						}
					}
					
					if(member_id != null)
					{
						String result1 = ServerInfo.GetString(Default.MainURL + "index.php?moudle=plugin&control=app&method=call"
								+ "&plugin_name=distribution&func=main_show_new_account&member_id=" + member_id);
						String result2 = ServerInfo.GetString(Default.MainURL + "index.php?moudle=plugin&control=app&method=call"
								+ "&plugin_name=distribution&func=main_show_new_order&member_id=" + member_id);
						
						Object obj1 = Default.GetJson(result1);
						Object obj2 = Default.GetJson(result2);
						
						// If either reply is not JSON, the thread ends here and initNavItemImg is
						// skipped.
						if(obj1 == null || obj2 == null) return;
						
						JSONObject json1 = (JSONObject) obj1;
						JSONObject json2 = (JSONObject) obj2;
						
						boolean hasDistributionNews = false;
						// The flag is true when either plugin reply has status "1".
						if("1".equals(json1.getString("status")) || "1".equals(json2.getString("status"))) hasDistributionNews = true;
						finish.obtainMessage(0, hasDistributionNews).sendToTarget();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				initNavItemImg();
			}
		};
		thread.start();
	}

	/**
	 * Sets the order flag when the shipped or the to-evaluate count is positive.
	 */
	public void ChangeOrderState(){
		Default.PostServerInfo("m_user_order_count", new ServerInfo.ServerJsonBack() {
			
			@Override
			public void OnJsonObject(String strjson) 
			{
				Object obj = Default.CheckServerStatusNoMessageBox(strjson);
				if(obj != null)
				{
					JSONObject json = (JSONObject) obj;
					try 
					{
						int shiped = Integer.parseInt(json.getString("shiped"));
						int evaluat = Integer.parseInt(json.getString("evaluat"));
						
						boolean hasOrderNews = false;
						if(shiped > 0 || evaluat > 0) hasOrderNews = true;
						if(all_childview.size() > 0) all_childview.get(1).arrjson[0].put("order", hasOrderNews);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					
				}
					
				initNavItemImg();
			}
		});
	}
	
}
