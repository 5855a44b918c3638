/*
 * Home-list row showing one banner image above a set of goods entries. The constructor sizes the
 * banner container from the screen width, creates the image view and wires its click to open
 * strurl. SetInfo then fills strurl and the banner image, and adds one FifthContentView for each
 * element of the goods array.
 */
package com.zallabex.phone.Main.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FifthView extends BaseView implements ListHomeChildViewDelegate{
    
    
    private LinearLayout bv_content;  
    private RelativeLayout mainviewparent;  
    private ExtendImageView mainview; 
    private String strurl="";
    public FifthView(Context context) {
    	
        super(context);
        mainviewparent=(RelativeLayout)findViewById(R.id.main_view_parent);
        bv_content=(LinearLayout)findViewById(R.id.bv_content);
        LinearLayout.LayoutParams para=(LinearLayout.LayoutParams)mainviewparent.getLayoutParams();
        
        // Height is three eighths of the screen width, dividing first so the remainder is dropped:
        // a width of 1080 gives 1080/8 = 135, times 3 = 405.
        para.height=Default.getScreenWidth((Activity)context)/8*3;
        mainviewparent.setLayoutParams(para);
        
        mainview=ExtendImageView.CreateImageView(mainviewparent);
        mainview.setLoading();
        mainview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// strurl stays empty until SetInfo runs, so a click before binding passes an empty
				// link.
				GetBaseActivity().OpenLinkCheckIsInt(strurl,"search");
			} 
		});
    }
 
     
	 
	/**
	 * Single-object overload that is not part of the delegate contract; it does nothing.
	 */
	public void SetInfo(JSONObject jsondata) throws JSONException {
		
	}

	@Override
	public View getView() { 
		return this;
	}
	
	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {   
		JSONObject jsonadvposition=jsondata[0];
		strurl=jsonadvposition.getString("url");
	    mainview.SetUrl(jsonadvposition.getString("image"));
	    JSONArray jsongoodslist=jsonadvposition.getJSONArray("goods");
	    // Each goods entry adds a new child, and existing children are not removed first.
	    for (int i = 0; i < jsongoodslist.length(); i++) {		 
			FifthContentView fifthcontentview=new FifthContentView(getContext());
			fifthcontentview.SetInfo(jsongoodslist.getJSONObject(i));
			bv_content.addView(fifthcontentview);
		}
		
	}
}
