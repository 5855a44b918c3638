/*
 * Shows the user's current point balance in a list header, with a paged history of point changes
 * beneath it. onCreate moves the header layout into the list, adds a loading footer, fetches the
 * balance once and requests page 1. Later pages are requested from the scroll listener when the
 * footer comes into view. Each reply's rows are appended to the adapter, pageindex advances after
 * a parsed reply, and the footer is removed once the server reports the last page.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseAdActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalPointsActivity extends BaseAdActivity {

	TextView lab_now_point,footertextView;
	
	int pagecount = 10;
	int pageindex = 1;
	ListView list_view;
	
	/**
	 * Holds the growing list of row objects; the shown code only ever appends to it, page after
	 * page.
	 */
	ListHistoricalPointsAdapter adapter;
	LoadingView loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.AddBack();
		this.AddRight();
		RelativeLayout list_control_head = (RelativeLayout)findViewById(R.id.list_control_head);
		AbsListView.LayoutParams para = new AbsListView.LayoutParams
				(AbsListView.LayoutParams.MATCH_PARENT,Default.dip2px(54, this));
		// The header layout is part of the activity's own view, so it is detached from that parent
		// first, because Android refuses to add a view that already has a parent. Header rows take
		// AbsListView.LayoutParams, here 54dp converted to pixels.
		this.view.removeView(list_control_head);
		list_control_head.setLayoutParams(para);
		
		loading = (LoadingView)findViewById(R.id.loading);
		list_view = (ListView)findViewById(R.id.list_view);
		list_control_head.setLayoutParams(para);
		// Added before setAdapter, which older ListView versions require for header views.
		list_view.addHeaderView(list_control_head);
		
		
		
		adapter = new ListHistoricalPointsAdapter(this,new ArrayList<JSONObject>());
		list_view.setAdapter(adapter);
		
		lab_now_point = (TextView)list_control_head.findViewById(R.id.lab_now_point);
		
		footertextView = new TextView(this);
		footertextView.setText("正在加载...");
		footertextView.setTextSize(16);
		footertextView.setGravity(Gravity.CENTER);
		footertextView.setTextColor(Color.parseColor("#999999"));
		list_view.addFooterView(footertextView);
		para = new AbsListView.LayoutParams
				(AbsListView.LayoutParams.MATCH_PARENT,Default.dip2px(44, this));
		footertextView.setLayoutParams(para);
		this.addBottomAdToView(list_view,1449195388);
		
		list_view.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// the header takes position 0, so a position past the item count means the footer is visible;
				// while a page request is pending its loading view shows, and no second request goes out
				if(view.getLastVisiblePosition() > adapter.getCount() && !loading.isRun()){
					GetServerData();
				}
			}
			
		});
		
		// The balance is fetched once; the label is filled only when the status check returns an
		// object that has a "point" value.
		Default.PostServerInfo("m_user_get_info", new ServerInfo.ServerJsonBack(){

			@Override
			public void OnJsonObject(String strjson) {
				Object data = Default.CheckServerStatusNoMessageBox(strjson);
				if(data != null){
					JSONObject json = (JSONObject)data;
					try {
						lab_now_point.setText(json.getString("point"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
		// Requests page 1, since pageindex starts at 1.
		this.GetServerData();
	}
	
	/**
	 * Compares the paging entry's current page with the page count, both sent as strings. Example:
	 * index "3" and maxpage "3" give true, so the footer goes; index "2" gives false.
	 */
	public boolean isEnd(JSONObject enddata) throws JSONException{
		int index = Integer.parseInt(enddata.getString("index"));
		int maxpage = Integer.parseInt(enddata.getString("maxpage"));
		return index >= maxpage;
	}
	
	public void GetServerData(){
		// Starting the loading view is what the scroll listener's isRun check sees until the reply
		// arrives.
		loading.start();
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("page", ""+pageindex);
		Default.PostServerInfo("m_user_get_point", para, new ServerInfo.ServerJsonBack(){

			@Override
			public void OnJsonObject(String strjson) {
				Object data = Default.CheckServerStatus(strjson);
				if(data != null){
					try {
						JSONArray arr = (JSONArray)data;
						// the last element holds the paging info
						JSONObject enddata = arr.getJSONObject(arr.length() - 1);
						// Every element except the last is a row: an 11-element reply adds 10 rows
						// and reads its paging from element 10.
						for(int i = 0;i < arr.length() - 1;i++){
							adapter.AddJSONObject(arr.getJSONObject(i));
						}
						if(isEnd(enddata)){
							// Without the footer, the last visible position can reach at most the
							// item count, so the scroll test can no longer pass and no more pages
							// are requested.
							list_view.removeFooterView(footertextView);
						}
						// Advanced only after a parsed reply; a failed status leaves it unchanged,
						// so the next scroll asks for the same page again.
						pageindex ++;
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs whatever the status check returned, which releases the scroll guard.
				loading.stop();
			}});
	}
	
    /**
     * Row adapter over the point entries; the positions it receives exclude the header and footer,
     * which ListView handles around it.
     */
    class ListHistoricalPointsAdapter extends BaseAdapter{
		
		private Context context;

		private ArrayList<JSONObject> data;
		
		public ListHistoricalPointsAdapter(Context context,ArrayList<JSONObject> data) {
			this.context = context;
			this.data = data;
		}
		
		public void AddJSONObject(JSONObject data){
			this.data.add(data);
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * All rows of this adapter are HistoricalPointsView, so a recycled view can be cast back
		 * and refilled. A missing field stops filling at that point and leaves the remaining
		 * labels as they were.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoricalPointsView view;
			if(convertView == null){
				view = new HistoricalPointsView(this.context);
			}else{
				view = (HistoricalPointsView)convertView;
			}
			try {
				view.SetInfo(data.get(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
    	
    }
    
    class HistoricalPointsView extends BaseView {
    	
    	TextView lab_name,lab_time,lab_value;
    	
    	public HistoricalPointsView(Context context) {
			super(context);
			lab_name = (TextView)findViewById(R.id.lab_name);
			lab_time = (TextView)findViewById(R.id.lab_time);
			lab_value = (TextView)findViewById(R.id.lab_value);
		}
    	
    	/**
    	 * The title joins reason and remark with a hyphen. Gains get a plus sign: "5" shows "+5",
    	 * while "-5" stays "-5".
    	 */
    	public void SetInfo(JSONObject data) throws JSONException{
    		lab_name.setText(data.getString("reason") + "-" + data.getString("remark"));
    		lab_time.setText(data.getString("addtime_hum"));
    		String point = data.getString("change_point");
    		lab_value.setText(point.startsWith("-") ? point : "+"+point);
        }
    }
    
	
}
