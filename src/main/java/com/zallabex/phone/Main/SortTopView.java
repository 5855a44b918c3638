/*
 * Header for the category grid that holds two ad images. The constructor sizes the header and
 * wires each image to open its stored url. It then asks the server for block data and fills the
 * ads from the reply. Until the reply arrives, both urls are empty strings.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortTopView extends BaseView {

	String addata1="";//广告1的数据
	String addata2="";//广告2的数据
	
	RelativeLayout imgad1_parent=(RelativeLayout)findViewById(R.id.imgad1_parent);//广告

	RelativeLayout imgad2_parent=(RelativeLayout)findViewById(R.id.imgad2_parent);//广告
	/**
	 * Field initializers run in textual order after super(), so both parent layouts are found
	 * before the image views are created inside them.
	 */
	ExtendImageView imgad1=ExtendImageView.CreateImageView(imgad1_parent);//广告
	ExtendImageView imgad2=ExtendImageView.CreateImageView(imgad2_parent);//广告
	
	public SortTopView(Context context) {
		super(context);
		//获取动态尺寸
		int height=Default.dip2px((Default.ScreenWidth-30)/10 * 3 +11, getContext());
		ViewGroup.LayoutParams para=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		setLayoutParams(para);
		
		imgad1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenUrl(addata1);
				
			}
		});
		
		imgad2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenUrl(addata2);
			}
		});

		//从服务器加载数据
		Default.PostServerInfo("block_get_data", "md5value", "1449195120", new ServerInfo.ServerJsonBack() {
			@Override
			public void OnJsonObject(String strjson) {
				// A null result ends the callback and leaves the ads unset.
				Object data = Default.CheckServerStatusNoMessageBox(strjson);
				if(data == null) return;
				try
				{
					JSONArray serverdata=(JSONArray)data;
					// Only replies with exactly one or two entries are shown. Any other length
					// leaves both ads as they were.
					if(serverdata.length() == 1)
					{
						JSONObject now = serverdata.getJSONObject(0);
						String url = now.getString("image");
						imgad1.SetUrl(url);
						addata1 = now.getString("url");				
					}else if(serverdata.length() == 2){
						JSONObject now = serverdata.getJSONObject(0);
						String url = now.getString("image");
						imgad1.SetUrl(url);
						addata1 = now.getString("url");
						JSONObject second = serverdata.getJSONObject(1);
						String secondImage = second.getString("image");
						imgad2.SetUrl(secondImage);
						addata2 = second.getString("url");	
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		
	}
}
