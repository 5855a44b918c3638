/*
 * Holds what one home-list row needs: the row view class, an id, and the JSON objects passed to
 * its SetInfo.
 */
package com.zallabex.phone.Main.Home;

import org.json.JSONObject;

public class ListHomeViewData {
	public JSONObject[] arrjson=null;
	public Class<?> viewclass=null;
	public int thisid=-1;
 
	public ListHomeViewData(Class<?> vc,int id){ 
		viewclass=vc;
		thisid=id;
	}
	public ListHomeViewData(JSONObject json,Class<?> vc,int id){ 
		// Wrapped in a one-element array.
		this.arrjson=new JSONObject[]{json};		 
		viewclass=vc;
		thisid=id;
	}
	
	public ListHomeViewData(JSONObject[] json,Class<?> vc,int id){
		arrjson=json; 
		viewclass=vc;
		thisid=id;	
	}
}
