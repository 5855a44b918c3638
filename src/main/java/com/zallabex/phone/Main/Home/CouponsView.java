/*
 * Shows a single coupon banner whose height is three eighths of the screen width. SetInfo supplies
 * the image and a rule id, and a tap opens CouponActivity with that id as the "ruleid" extra.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;
import com.zallabex.phone.User.CouponActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsView extends BaseView implements ListHomeChildViewDelegate {
	private RelativeLayout mainviewparent;
	private ExtendImageView mainview;
	/**
	 * 跳转的优惠券规则id
	 */
	private String ruleid = "";
	public CouponsView(Context context) {
		super(context);
		// The integer math divides before it multiplies: a 1080-pixel width gives 1080/8 = 135,
		// and 135 times 3 = 405.
		int height = Default.getScreenWidth((Activity)context)/8*3;
		mainviewparent = (RelativeLayout)findViewById(R.id.main_view_parent);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mainviewparent.getLayoutParams();
		param.height = height;
		mainviewparent.setLayoutParams(param);
		mainview = ExtendImageView.CreateImageView(mainviewparent);
		mainview.setLoading();
		mainview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BaseActivity activity = GetBaseActivity();
				Intent intent=new Intent();
				// The field is read at tap time, so the id from the latest SetInfo is sent. Before
				// any SetInfo call it is the empty string.
				intent.putExtra("ruleid", ruleid);
				activity.AddActivity(CouponActivity.class,0,intent);
			}
		});
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] arr) throws JSONException {
		// Only the first element is used. getString throws JSONException when "ruleid" or "image"
		// is missing.
		JSONObject data = arr[0];
		ruleid = data.getString("ruleid");
		mainview.SetUrl(data.getString("image"));
	}

}
