/*
 * Lists messages in three tabs: tab 0 shows push messages stored on the device, and tabs 1 and 2
 * page through two server message lists. On open it marks both server lists read, ignoring the
 * replies, and loads tab 0. btn_list_click switches tabs by clearing the adapter and resetting the
 * paging fields. GetServerData fills the list, guarded by nowpageindex against duplicate requests,
 * and each server reply compares its captured tab and page with the current ones before use.
 * Tapping a row opens a link or a details page built from the row's id, chosen by the current tab.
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
import android.widget.Button;
import android.widget.ListView;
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

public class MessageActivity extends BaseAdActivity {

	TextView footertextView;
	
	int pagecount = 10;
	/**
	 * Next page to request; reset to 1 on every tab switch and advanced only after a parsed server
	 * reply.
	 */
	int pageindex = 1;
	/** Page asked for and not answered yet (on tab 0, read already); -1 when none is. */
	int nowpageindex = -1;
	ListView list_view;
	
	ListMessageAdapter adapter;
	LoadingView loading;
	
	/**
	 * Current tab, 0 to 2, taken from a button's tag; read by GetServerData and by every row's
	 * click handler.
	 */
	int nowindex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.AddBack();
		this.AddRight();
		
		Default.PostServerInfo("m_user_sysmsg_readall", new ServerInfo.ServerJsonBack(){

			@Override
			public void OnJsonObject(String strjson) { }
			
		});
		
		Default.PostServerInfo("m_user_message_readall", new ServerInfo.ServerJsonBack(){

			@Override
			public void OnJsonObject(String strjson) { }
			
		});
		
		list_view = (ListView)findViewById(R.id.list_view);

		loading = (LoadingView)findViewById(R.id.loading);
		
		footertextView = new TextView(this);
		footertextView.setText("正在加载...");
		footertextView.setTextSize(16);
		footertextView.setGravity(Gravity.CENTER);
		footertextView.setTextColor(Color.parseColor("#999999"));
		AbsListView.LayoutParams para = new AbsListView.LayoutParams
				(AbsListView.LayoutParams.MATCH_PARENT,Default.dip2px(44, this));
		footertextView.setLayoutParams(para);
		
		this.addBottomAdToView(list_view,1449195497);
		
		list_view.addFooterView(footertextView);
		
		adapter = new ListMessageAdapter(this,new ArrayList<HashMap<String, String>>());
		list_view.setAdapter(adapter);
		
		list_view.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// There is no header here, so rows take positions 0 to count-1. With 10 rows the
				// footer sits at 10, and 10 + 1 > 10 starts a load. This fires on each scroll
				// state change; GetServerData's guard drops repeats.
				if(view.getLastVisiblePosition() + 1 > adapter.getCount()){
					GetServerData();
				}
			}
			
		});
		
		this.GetServerData();
	}
	
	public void btn_list_click(View sender){
		// All three tab buttons, found by the names btn_list1 to btn_list3, are set grey before
		// the tapped one is highlighted.
		for(int i = 1;i <= 3;i++){
			Button btn = (Button)this.findViewById("btn_list"+i);
			btn.setTextColor(Color.parseColor("#666666"));
		}
		Button btn = (Button)sender;
		btn.setTextColor(Color.parseColor("#000000"));
		// The tag holds the tab index: a tag of "2" selects the m_user_get_message list.
		nowindex = Integer.parseInt(btn.getTag().toString());
		
		adapter.Clear();
		adapter.notifyDataSetChanged();
		// Both resets are needed. If tab 1 still had page 1 pending, nowpageindex would equal the
		// new pageindex of 1 and the request below would be skipped.
		this.pageindex = 1;
		this.nowpageindex = -1;
		// put the loading footer back if it was removed on the previous tab
		if(list_view.getFooterViewsCount() == 1){
			list_view.addFooterView(footertextView);
		}
		list_view.scrollTo(0,0);
		this.GetServerData();
	}
	
	public boolean isEnd(JSONObject enddata) throws JSONException{
		int index = Integer.parseInt(enddata.getString("index"));
		int maxpage = Integer.parseInt(enddata.getString("maxpage"));
		return index >= maxpage;
	}
	
	public void GetServerData(){
		// A scroll trigger while the page is pending asks for nothing more.
		if(pageindex == nowpageindex){
			return;
		}
		nowpageindex = pageindex;
		// Captured at request time so the reply can tell whether the tab or page changed while it
		// was in flight.
		final int index = nowindex, page = pageindex;
		loading.start();
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("page", ""+pageindex);
		if(nowindex == 0){
			// push messages are stored locally, newest last
			try {
				JSONArray arr = Default.GetPushMessage();
				// Walks the stored array backwards so the newest entry shows first: with three
				// entries, indices 2, 1 and 0 are added in that order.
				for(int i = arr.length() - 1;i >= 0;i--){
					JSONObject now = arr.getJSONObject(i);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("pushurl",now.getString("url"));
					// The url doubles as the id; the row's click uses contentid instead when it is
					// non-empty.
					data.put("id",now.getString("url"));
					data.put("name",now.getString("content"));
					data.put("content",now.getString("content"));
					data.put("contentid",now.has("contentid") ? now.getString("contentid") : "");
					data.put("time",now.getString("time"));
					adapter.AddJSONObject(data);
				}
				// All local messages load at once, so the footer goes and pageindex stays at 1,
				// equal to nowpageindex, which makes the guard stop later scroll calls.
				list_view.removeFooterView(footertextView);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loading.stop();
		}else if(nowindex == 1){
			Default.PostServerInfo("m_user_get_sysmsg", para, new ServerInfo.ServerJsonBack(){
	
				@Override
				public void OnJsonObject(String strjson) {
					// An answer for a tab left since, or for a page already answered, is dropped.
					if(index != nowindex || page != pageindex){
						return;
					}
					Object data = Default.CheckServerStatus(strjson);
					if(data != null){
						try {
							// The last element carries paging and the rest are rows, mapped to the
							// shared keys id, name, content and time. contentid is left empty, so
							// a click uses msg_id.
							JSONArray arr = (JSONArray)data;
							JSONObject enddata = arr.getJSONObject(arr.length() - 1);
							for(int i = 0;i < arr.length() - 1;i++){
								JSONObject now = arr.getJSONObject(i);
								HashMap<String, String> value = new HashMap<String, String>();
								value.put("id",now.getString("msg_id"));
								value.put("name",now.getString("from_username"));
								value.put("content",now.getString("subject"));
								value.put("time",now.getString("createtime"));
								value.put("contentid","");
								adapter.AddJSONObject(value);
							}
							if(isEnd(enddata)){
								list_view.removeFooterView(footertextView);
							}
							// Advanced only after a parsed reply; otherwise the same page is
							// requested on the next scroll.
							pageindex ++;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Cleared after every reply that passed the check above, success or not.
					// Example: page 2 fails, pageindex stays 2, nowpageindex becomes -1, and the
					// next scroll retries page 2.
					nowpageindex = -1;
					loading.stop();
				}});
		}else if(nowindex == 2){
			Default.PostServerInfo("m_user_get_message", para, new ServerInfo.ServerJsonBack(){
				
				@Override
				public void OnJsonObject(String strjson) {
					// An answer for a tab left since, or for a page already answered, is dropped.
					if(index != nowindex || page != pageindex){
						return;
					}
					Object data = Default.CheckServerStatus(strjson);
					if(data != null){
						try {
							JSONArray arr = (JSONArray)data;
							JSONObject enddata = arr.getJSONObject(arr.length() - 1);
							for(int i = 0;i < arr.length() - 1;i++){
								JSONObject now = arr.getJSONObject(i);
								HashMap<String, String> value = new HashMap<String, String>();
								value.put("id",now.getString("msg_id"));
								// Same mapping as the other server tab, but read from the username
								// and dateline fields.
								value.put("name",now.getString("username"));
								value.put("content",now.getString("subject"));
								value.put("time",now.getString("dateline"));
								value.put("contentid","");
								adapter.AddJSONObject(value);
							}
							if(isEnd(enddata)){
								list_view.removeFooterView(footertextView);
							}
							pageindex ++;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					nowpageindex = -1;
					loading.stop();
				}});
		}
	}
	
    class ListMessageAdapter extends BaseAdapter{
		
		private Context context;

		private ArrayList<HashMap<String, String>> data;
		
		public ListMessageAdapter(Context context,ArrayList<HashMap<String, String>> data) {
			this.context = context;
			this.data = data;
		}
		
		/**
		 * Only empties the list; the caller must then notify the list view, as btn_list_click
		 * does.
		 */
		public void Clear(){
			this.data.clear();
		}
		
		public void AddJSONObject(HashMap<String, String> data){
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
		 * Every row here is a MessageView, so a recycled view can be cast back and refilled
		 * through SetInfo.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageView view;
			if(convertView == null){
				view = new MessageView(this.context);
			}else{
				view = (MessageView)convertView;
			}
			view.SetInfo(data.get(position));
			return view;
		}
    	
    }
    
    class MessageView extends BaseView {
    	
    	TextView lab_name,lab_time,lab_content;

    	/**
    	 * Id used by the click handler; SetInfo reassigns it, so a recycled row opens the entry it
    	 * now shows.
    	 */
    	String msgid = "";
    	
    	public MessageView(Context context) {
			super(context);
			lab_name = (TextView)findViewById(R.id.lab_name);
			lab_time = (TextView)findViewById(R.id.lab_time);
			lab_content = (TextView)findViewById(R.id.lab_content);
			this.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The tab is read when the row is tapped. Tab 0 passes the stored url or
					// content id to OpenLinkCheckIsInt, and tabs 1 and 2 append the id to a
					// details page path.
					if(MessageActivity.this.nowindex == 0){
						MessageActivity.this.OpenLinkCheckIsInt(msgid,null);
					}else if(MessageActivity.this.nowindex == 1){
						String url = "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=member_get_sysmsg_details&msg_id="+msgid;
						MessageActivity.this.OpenUrl(url);
					}else if(MessageActivity.this.nowindex == 2){
						String url = "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=member_get_message_details&msg_id="+msgid;
						MessageActivity.this.OpenUrl(url);
					}
				}
				
			});
		}
    	
    	/**
    	 * A non-empty contentid wins over id: an entry with id set to a url and contentid "42"
    	 * gives msgid "42", while contentid "" keeps the id.
    	 */
    	public void SetInfo(HashMap<String, String> data){
    		msgid = data.get("id");
    		if(data.containsKey("contentid") && !"".equals(data.get("contentid"))){
    			msgid = data.get("contentid");
    		}
    		lab_name.setText(data.get("name"));
    		lab_time.setText(data.get("time"));
    		lab_content.setText(data.get("content"));
        }
    }
	
}
