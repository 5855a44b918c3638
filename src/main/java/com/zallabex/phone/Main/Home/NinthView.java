/*
 * Home-list row with no data binding: SetInfo ignores its input, and getView returns the view
 * itself.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.view.View;

import com.zallabex.phone.Base.BaseView;

import org.json.JSONException;
import org.json.JSONObject;

public class NinthView extends BaseView implements ListHomeChildViewDelegate{

	public NinthView(Context context) {
		super(context);
	}
	 
	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		 
	}


	@Override
	public View getView() { 
		return this;
	}

}
