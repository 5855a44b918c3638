/*
 * Home-list row with one short clickable banner. The constructor sizes its container and creates
 * the image view, and SetInfo takes the link and image URL from the first JSON object.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SixthView extends BaseView implements ListHomeChildViewDelegate{

	private RelativeLayout mainviewparent;
	private ExtendImageView mainview;
	String strurl = "";
	public SixthView(Context context) {
		super(context);
		mainviewparent=(RelativeLayout)findViewById(R.id.main_view_parent);		
		RelativeLayout.LayoutParams layoutparam=(RelativeLayout.LayoutParams)mainviewparent.getLayoutParams();		
		// One sixth of the screen width; for example, 1080 gives 180.
		layoutparam.height=Default.getScreenWidth((Activity)context)/6;
		mainviewparent.setLayoutParams(layoutparam);
		// Unlike the other banner rows, no loading state is set on the image.
		mainview=ExtendImageView.CreateImageView(mainviewparent);
		mainview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses strurl as set by the latest SetInfo; it is empty before that.
				GetBaseActivity().OpenLinkCheckIsInt(strurl,null);
			}
		});
	}
	 
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		JSONObject data=jsondata[0];
		strurl = data.getString("url");
		mainview.SetUrl(data.getString("image"));
	}

}
