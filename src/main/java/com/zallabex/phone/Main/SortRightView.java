/*
 * One cell of the subcategory grid, showing an image and a name. A tap starts ListActivity with
 * the cell's classid as the "classid" extra.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.ListActivity;
import com.zallabex.phone.R;

public class SortRightView extends BaseView{

	RelativeLayout main_view;//主视图
	ExtendImageView image_view;//图片
	TextView lab_name;//名字
	public String classid;//分类id号

	public SortRightView(Context context) {
		super(context);
		//每行三个格子的宽度
		int width = (Default.ScreenWidth - 80 - 40) / 3;
		// AbsListView.LayoutParams is used because the grid adapter places this view as a cell.
		AbsListView.LayoutParams para = new AbsListView.LayoutParams(Default.dip2px(width, getContext()),
				Default.dip2px(width + 30, getContext()));
		setLayoutParams(para);
		main_view = (RelativeLayout) findViewById(R.id.main_view);
		image_view = ExtendImageView.CreateImageView(main_view);
		lab_name = (TextView) findViewById(R.id.bottom_view);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("classid", classid);
				GetBaseActivity().AddActivity(ListActivity.class, 0,intent);
			}
		});
	}
	
	public void SetInfo(SortView.SortViewData data)
	{
		image_view.SetUrl(data.imageurl);
		lab_name.setText(data.name);
		classid = data.classid;
	}
}
