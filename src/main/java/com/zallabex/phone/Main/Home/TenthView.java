/*
 * Home-list row with a single button that opens ListActivity; it takes no data, so SetInfo ignores
 * its input.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.ListActivity;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TenthView extends BaseView implements ListHomeChildViewDelegate {

	public TenthView(Context context) {
		super(context); 
		
		// If the btn_look id is missing, this leaves null, and the next line throws
		// NullPointerException.
		Button btn_look = (Button)findViewById(R.id.btn_look);   	
		btn_look.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				GetBaseActivity().AddActivity(ListActivity.class);
			} 
		});
	}



	@Override
	public View getView() {
		
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		
	} 

}
