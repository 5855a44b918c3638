/*
 * Lays out a row of coupon images from a JSON array, sizing each image from the screen width and
 * the item count. Each image opens its own "url" through the hosting activity when tapped. The
 * parent row is looked up once in the constructor and filled in SetInfo.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ColCouponView extends BaseView implements ListHomeChildViewDelegate {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 一组商家领取优惠券的图片栏
	 */
	private LinearLayout mainviewparent;
	
	public ColCouponView(Context context) {
		super(context);
		this.context = context;
		mainviewparent = (LinearLayout)findViewById(R.id.main_view_parent);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] arr) throws JSONException {
		int height;
		int width;
		// At most three images share the screen width. With more items, each image keeps a third
		// of the screen and the row grows wider than the screen.
		int allcount = 3;
		int count = arr.length;
		if(count > allcount)
		{
			// Height is about a third of the item width. With a 1080-pixel screen and 5 items,
			// width is 1080/3 = 360 and height is (int)(360*0.3333) = 119, so the row is 360*5 =
			// 1800 wide.
			height = (int)(Default.getScreenWidth((Activity) context)/allcount*0.3333);
			width = Default.getScreenWidth((Activity) context) / allcount;
		}else{
			height = (int)(Default.getScreenWidth((Activity) context)/count*0.3333);
			width = Default.getScreenWidth((Activity) context) / count;
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width*count, height);
		mainviewparent.setLayoutParams(param);
		
		for(int i = 0 ; i < count ; i++)
		{
			JSONObject jsonObject = arr[i];
			final String url = jsonObject.optString("url");
			//网络图片
			ExtendImageView mainview = new ExtendImageView(mainviewparent.getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
			mainview.setLayoutParams(p);
			mainview.SetUrl(jsonObject.optString("image"));
			mainview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GetBaseActivity().OpenLinkCheckIsInt(url,null);
				}
			});
			mainviewparent.addView(mainview);
		}
	}

}
