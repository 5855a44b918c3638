/*
 * Builds a block with a title, a "more" link and six images, each of which opens its own link. The
 * constructor fixes the middle area's height, wraps each image parent with an ExtendImageView and
 * tags the images with indexes 0 to 5. SetInfo then fills the images, links, title and main link
 * from the first JSON object. One shared listener turns a tapped view's tag into an index into
 * other_url, so the tag order and the link order must match.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EighthView extends BaseView implements ListHomeChildViewDelegate {

	ExtendImageView main_image1;//主要图片1
	ExtendImageView main_image2;//主要图片2
	ExtendImageView main_image3;//主要图片3
	ExtendImageView main_image4;//主要图片4
	ExtendImageView main_image5;//主要图片5
	ExtendImageView main_image6;//主要图片6
	
	TextView lab_name;//名字
	String main_url ="";//主链接
	/**
	 * Indexed by the image tags 0 to 5. Each slot stays null until SetInfo fills it from "link1"
	 * through "link6".
	 */
	String[] other_url =new String[6];//子链接
	
	RelativeLayout mainimage1parent;//图片1
	RelativeLayout mainimage2parent;//图片2
	RelativeLayout mainimage3parent;//图片3
	RelativeLayout mainimage4parent;//图片4
	RelativeLayout mainimage5parent;//图片5
	RelativeLayout mainimage6parent;//图片6
	
	public EighthView(Context context) {
		super(context);
		TextView txt_right=(TextView)findViewById(R.id.txt_right);//跳转链接
		txt_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// main_url is read when the label is tapped, so it follows the latest SetInfo. The
				// "search" argument is passed through to the activity's link handler.
				GetBaseActivity().OpenLinkCheckIsInt(main_url, "search");
			}
		});
		LinearLayout middleview = (LinearLayout)findViewById(R.id.middle_view);//高度
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)middleview.getLayoutParams();
		// Integer math: a 1080-pixel screen gives 1080/5 = 216, and 216 times 2 = 432.
		para.height = Default.getScreenWidth((Activity)context)/5*2;
		middleview.setLayoutParams(para);
		lab_name = (TextView)findViewById(R.id.lab_name);
		
		mainimage1parent = (RelativeLayout)findViewById(R.id.main_image1_parent);
		mainimage2parent = (RelativeLayout)findViewById(R.id.main_image2_parent);
		mainimage3parent = (RelativeLayout)findViewById(R.id.main_image3_parent);
		mainimage4parent = (RelativeLayout)findViewById(R.id.main_image4_parent);
		mainimage5parent = (RelativeLayout)findViewById(R.id.main_image5_parent);
		mainimage6parent = (RelativeLayout)findViewById(R.id.main_image6_parent);
		
		main_image1 = ExtendImageView.CreateImageView(mainimage1parent);
		main_image2 = ExtendImageView.CreateImageView(mainimage2parent);
		main_image3 = ExtendImageView.CreateImageView(mainimage3parent);
		main_image4 = ExtendImageView.CreateImageView(mainimage4parent);
		main_image5 = ExtendImageView.CreateImageView(mainimage5parent);
		main_image6 = ExtendImageView.CreateImageView(mainimage6parent);
		
		// The shared listener uses these tags as indexes, so main_image1 maps to other_url[0],
		// main_image2 to other_url[1], and so on.
		main_image1.setTag(0);
		main_image2.setTag(1);
		main_image3.setTag(2);
		main_image4.setTag(3);
		main_image5.setTag(4);
		main_image6.setTag(5);
		
		
		View.OnClickListener mylistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is an Integer, so toString followed by parseInt gives back the same
				// number. A view tagged 3 opens other_url[3], which SetInfo fills from "link4".
				int nowindex = Integer.parseInt(v.getTag().toString());
				GetBaseActivity().OpenLinkCheckIsInt(other_url[nowindex], null);
			}
		};
		
		main_image1.setOnClickListener(mylistener);
		main_image2.setOnClickListener(mylistener);
		main_image3.setOnClickListener(mylistener);
		main_image4.setOnClickListener(mylistener);
		main_image5.setOnClickListener(mylistener);
		main_image6.setOnClickListener(mylistener);
	
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] arr) throws JSONException {
		// Keys are read one by one with getString, so a missing key throws JSONException after the
		// earlier images and links have already been set.
		JSONObject nowdata =arr[0];
		main_image1.SetUrl(nowdata.getString("image1"));
		main_image2.SetUrl(nowdata.getString("image2"));
		main_image3.SetUrl(nowdata.getString("image3"));
		main_image4.SetUrl(nowdata.getString("image4"));
		main_image5.SetUrl(nowdata.getString("image5"));
		main_image6.SetUrl(nowdata.getString("image6"));
		
		other_url[0] =nowdata.getString("link1");
		other_url[1] =nowdata.getString("link2");
		other_url[2] =nowdata.getString("link3");
		other_url[3] =nowdata.getString("link4");
		other_url[4] =nowdata.getString("link5");
		other_url[5] =nowdata.getString("link6");
		lab_name.setText(nowdata.getString("name"));
		main_url =nowdata.getString("url");
	}

}
