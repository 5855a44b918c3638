/*
 * Home-list row holding a single clickable banner image. The constructor sets the container height
 * from the screen width and creates the image view in a loading state. SetInfo supplies the link
 * and image URL from the first JSON object.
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

public class FourthView extends BaseView implements ListHomeChildViewDelegate{
	
	private RelativeLayout mainviewparent;
	private ExtendImageView mainview;
	private String strurl="";

	public FourthView(Context context) {
		super(context);
		int width=Default.getScreenWidth((Activity)context);
		// Three eighths of the screen width, dividing first: a width of 720 gives 90 * 3 = 270.
		width=width/8*3;
		mainviewparent=(RelativeLayout)findViewById(R.id.main_view_parent);		
		RelativeLayout.LayoutParams layoutparam=(RelativeLayout.LayoutParams)mainviewparent.getLayoutParams();		
		layoutparam.height=width;
		mainviewparent.setLayoutParams(layoutparam);		  
		mainview=ExtendImageView.CreateImageView(mainviewparent);
		mainview.setLoading();
		mainview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens strurl with a null second argument; strurl is empty until SetInfo runs.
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
		// Only the first element is read; any extra elements are ignored.
		JSONObject jsonadvposition=jsondata[0];
		strurl=jsonadvposition.getString("url");
	    mainview.SetUrl(jsonadvposition.getString("image"));
		 
	}
	


}
