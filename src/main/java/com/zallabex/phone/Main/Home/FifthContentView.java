/*
 * Renders one product tile with a name, a price and a square image, about 1/3.5 of the screen
 * wide. SetInfo fills it from a JSON object, and a tap passes the goods id to the activity's link
 * handler.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FifthContentView extends BaseView {

	/**
	 * Field initializers run after super(context) returns, so these lookups see whatever views
	 * BaseView has set up by then.
	 */
	TextView lab_new_price=(TextView)findViewById(R.id.lab_new_price);//价格
	TextView lab_product_name=(TextView)findViewById(R.id.lab_product_name);//名字
	RelativeLayout main_image_parent=(RelativeLayout)findViewById(R.id.main_image_parent);
	ExtendImageView main_image;//商品的主图片
	
	String goodsid;//商品id
	public FifthContentView(Context context) {		
		super(context);
		// With a 1080-pixel screen, 1080/3.5 = 308.57, which the cast cuts to 308. The image
		// parent is then set to 308 by 308.
		int width=(int) (Default.getScreenWidth((Activity)context)/3.5);
		setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		main_image_parent.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
		main_image_parent.setPadding(1, 1, 1, 1);
		main_image=ExtendImageView.CreateImageView(main_image_parent);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenLinkCheckIsInt(goodsid, null);
			}
		});
	}
	
	public void SetInfo(JSONObject data) throws JSONException
	{
		lab_product_name.setText(data.getString("name"));
		lab_new_price.setText("￥"+data.getString("price"));
		main_image.SetUrl(data.getString("image"));
		goodsid=data.getString("goods_id");
	}
}
