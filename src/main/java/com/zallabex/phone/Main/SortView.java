/*
 * Category screen with a side list of top-level categories and, under a SortTopView header, a grid
 * of the selected category's children. LoadInfo posts "goods_class_list" with parentid 0 and
 * display 1, keeps the reply in serverdata, fills the side list and shows the first category's
 * children. A side-list tap stores the position in nowIndex to move the highlight. When that
 * position differs from the one kept in the list's tag, the tap calls addRightView, which looks
 * the class id up in serverdata and builds a new grid adapter from its "one" array.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.HeaderGridView;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortView extends BaseView {

	private ListView leftmainview=(ListView)findViewById(R.id.left_view);//侧边栏
	HeaderGridView mainview=(HeaderGridView)findViewById(R.id.main_view);//主界面
	LeftSortViewAdapter adapter;
	/**
	 * LeftSortViewAdapter.getView reads this to highlight the selected row. Its default of 0
	 * matches the tag set after loading, so the first row starts highlighted.
	 */
	int nowIndex;//当前获取的序号
	
	private JSONArray serverdata;//服务器获取的数据
	public SortView(Context context) {
		super(context);
		HomeHeadView head_view = (HomeHeadView)findViewById(R.id.home_head_view);
		head_view.toFirst();
		
		leftmainview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nowIndex=position;
				// The highlight is redrawn on every tap, even when the grid is not reloaded.
				adapter.notifyDataSetChanged();
				// The tag holds the position whose children are shown, so tapping the same row
				// again skips rebuilding the grid.
				int now=Integer.parseInt(leftmainview.getTag().toString());
				if(now != position)
				{
					leftmainview.setTag(position);
					SortLeftView myview=(SortLeftView)view;
					addRightView(myview.classid);
				}
			}
		});
		
		// Grid item taps do nothing here, because each SortRightView cell handles its own click.
		mainview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		mainview.addHeaderView(new SortTopView(getContext()));//添加顶部的view
		LoadInfo();
	}
	
	public void UpdateView()
	{
		
	}
	
	public void LoadInfo()
	{	
		HashMap<String, String> serverpara=new HashMap<String, String>();	
		serverpara.put("parentid","0");
		serverpara.put("display", "1");
		Default.PostServerInfo("goods_class_list", serverpara, new ServerInfo.ServerJsonBack() {
			@Override
			public void OnJsonObject(String strjson) {
				try {
				Object data=Default.CheckServerStatus(strjson);
				if(data==null) return;
				// When the activity's CheckServerInfo returns true, the reply is not used further.
				if(GetBaseActivity().CheckServerInfo("sortview", data)) return;
				serverdata=(JSONArray)data;
				ArrayList<SortViewData> arrayList=new ArrayList<SortViewData>();
				for(int i=0;i<serverdata.length();i++)
				{
					JSONObject now=serverdata.getJSONObject(i);
					arrayList.add(new SortViewData(now.getString("logo"), now.getString("classname"),now.getString("classid")));
				}	
					adapter = new LeftSortViewAdapter(getContext(), arrayList);
					leftmainview.setAdapter(adapter);
					// The tag is set before the first addRightView call so the tap handler has a
					// value to parse. The value 0 marks the first category as shown.
					leftmainview.setTag(0);
					adapter.notifyDataSetChanged();
					// An empty reply makes getJSONObject(0) throw JSONException. The exception is
					// caught and printed after the empty adapter has been set.
					addRightView(serverdata.getJSONObject(0).getString("classid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
	
	public void addRightView(String classid)
	{
		try {
			JSONArray jsonarr=null;
			// The search is linear and the first entry whose classid matches wins. An unknown id
			// returns without changing the grid.
			for(int i=0;i<serverdata.length();i++)
			{
				JSONObject nowdata=serverdata.getJSONObject(i);
				if(classid.equals(nowdata.getString("classid")))
				{
					jsonarr=nowdata.getJSONArray("one");
					break;
				}
			}
			if(jsonarr==null) return;
			ArrayList<SortViewData> data=new ArrayList<SortViewData>();
			for(int i=0;i<jsonarr.length();i++)
			{
				JSONObject now=jsonarr.getJSONObject(i);
				data.add(new SortViewData(now.getString("logo"), now.getString("classname"),now.getString("classid")));
			}
			// A new adapter is built on each call, replacing the previous grid contents.
			SortViewAdapter adapter=new SortViewAdapter(getContext(), data);
			mainview.setAdapter(adapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 分类数据
	 *
	 */
	public class SortViewData
	{
		public String imageurl="";
		public String name="";
		public String classid="";
		
		public SortViewData(String url,String name,String classid)
		{
			this.imageurl=url;
			this.name=name;
			this.classid=classid;
		}
	}
	
	/**
	 * An inner class, so getView can read the outer nowIndex.
	 */
	class LeftSortViewAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<SortViewData> data;
		public LeftSortViewAdapter(Context context,ArrayList<SortViewData> data)
		{
			this.context=context;
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public SortViewData getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SortLeftView myview =null;
			// Recycled rows are reused by casting convertView, so this list must only hold
			// SortLeftView rows.
			if(convertView==null)
				myview=new SortLeftView(context);
			else
				myview=(SortLeftView)convertView;
			myview.SetInfo(data.get(position));
			if(nowIndex==position)
				{
					myview.lab_name.setBackgroundResource(R.drawable.sort_left_title_bg_1);
					myview.lab_name.setTextColor(Color.WHITE);
				}
			else
				{
					myview.lab_name.setBackgroundColor(Color.TRANSPARENT);
					myview.lab_name.setTextColor(Color.BLACK);
				}
			return myview;
		}
	}
		
		class SortViewAdapter extends BaseAdapter
		{
			private Context context;
			private ArrayList<SortViewData> data;
			public SortViewAdapter(Context context,ArrayList<SortViewData> data)
			{
				this.context=context;
				this.data=data;
			}
			@Override
			public int getCount() {
				return data.size();
			}
			@Override
			public SortViewData getItem(int position) {
				return data.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SortRightView myview =null;
				if(convertView==null)
					myview=new SortRightView(context);	
				else
					myview=(SortRightView)convertView;
				myview.SetInfo(data.get(position));
				return myview;
			}
		}
}
