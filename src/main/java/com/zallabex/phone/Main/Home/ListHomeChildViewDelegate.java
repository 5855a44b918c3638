/*
 * Contract for home-list row views: SetInfo binds the row's JSON objects, and getView returns the
 * view to add.
 */
package com.zallabex.phone.Main.Home;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public interface ListHomeChildViewDelegate{
	
    public void SetInfo(JSONObject[] jsondata) throws JSONException; 
    
 
    public View getView();
    
}
