/*
 * Lists the user's saved addresses fetched from the server and returns the tapped one to the
 * caller. GetServerData posts "m_user_get_address" and, on a usable reply, rebuilds list_view with
 * one AddressView per array entry. All rows share one click listener that packs name, id, address,
 * mobile and an "isaddress" flag into the result Intent. The right button opens AddressActivity,
 * and onActivityResult reloads the list so edits made there appear.
 */
package com.zallabex.phone.Order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;
import com.zallabex.phone.User.AddressActivity;
import com.zallabex.phone.User.AddressView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity {
	LinearLayout list_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		list_view = (LinearLayout) findViewById(R.id.list_view);
		GetServerData();
	}

	public void btn_right_click(View sender) {
		AddActivity(AddressActivity.class);
	}
	
	/**
	 * A changed reply clears the list first, so calling this again rebuilds the rows instead of
	 * duplicating them; an identical reply leaves the rows shown.
	 */
	public void GetServerData() {
    	Default.PostServerInfo("m_user_get_address", new ServerInfo.ServerJsonBack() {
    		public void OnJsonObject(String strjson) {
    			Object data = Default.CheckServerStatus(strjson);
    			// A null status result leaves the current rows untouched.
    			if (data == null) {
    				return;
    			}
    			if (CheckServerInfo("address", data)) {
    				return;
    			}
    			// Always removing index 0 empties the layout without index shifting.
    			while (list_view.getChildCount() > 0) {
    				list_view.removeViewAt(0);
    			}
    			try {
					JSONArray result = (JSONArray) data;
					// One listener serves every row and reads the values back from the tapped
					// row's labels, so the caller gets exactly what was displayed.
					View.OnClickListener listener = new View.OnClickListener() {
						public void onClick(View sender) {
							AddressView send = (AddressView) sender;
							Intent data = new Intent();
							data.putExtra("name", send.lab_name.getText().toString());
							data.putExtra("id", send.addid);
							data.putExtra("address", send.lab_address.getText().toString());
							data.putExtra("isaddress", true);
							data.putExtra("mobile", send.lab_mobile.getText().toString());
							BackActivity(data);
						}
					};
					for (int i = 0; i < result.length(); i++) {
						AddressView address = new AddressView(SelectAddressActivity.this);
						// A missing key makes getString throw, and the catch below ends the loop,
						// so rows added before the bad entry stay on screen.
						JSONObject set = result.getJSONObject(i);
						HashMap<String, String> para = new HashMap<String, String>();
						para.put("name", set.getString("contname"));
						para.put("mobile", set.getString("mobile"));
						para.put("province", set.getString("province"));
						para.put("city", set.getString("city"));
						para.put("dist", set.getString("dist"));
						para.put("dist", set.getString("dist"));
						para.put("community", set.getString("community"));
						para.put("address", set.getString("address"));
						para.put("isdeliver", set.getString("isdeliver"));
						// The server's "addr_id" is handed to SetInfo under the key "addid".
						para.put("addid", set.getString("addr_id"));
						address.data = set;
						address.SetInfo(para);
						list_view.addView(address);
						address.setOnClickListener(listener);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	});
	}
	
	/**
	 * Runs on return from another screen, so an address added in AddressActivity shows up in the
	 * list.
	 */
	protected void onActivityResult(Bundle data) {
		GetServerData();
	}
}
