/*
 * One row of the category side list, showing an image and a name. SortView reads classid after a
 * tap to load that category's children.
 */
package com.zallabex.phone.Main;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

public class SortLeftView extends BaseView {

	RelativeLayout main_view=(RelativeLayout)findViewById(R.id.main_view);//背景
	/**
	 * Initializers run in order after super(), so main_view must be declared before this line.
	 */
	ExtendImageView image_view=ExtendImageView.CreateImageView(main_view);//图片
	TextView lab_name=(TextView)findViewById(R.id.lab_name);//名字
	public String classid;//分类id号
	
	public SortLeftView(Context context) {
		super(context);
	}
	public void SetInfo(SortView.SortViewData data)
	{
		image_view.SetUrl(data.imageurl);
		lab_name.setText(data.name);
		classid=data.classid;
	}
}
