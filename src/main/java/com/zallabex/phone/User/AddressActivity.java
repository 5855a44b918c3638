/*
 * Lists the signed-in user's delivery addresses and opens the editor for a new or an existing one.
 * GetServerData asks the server for the address list, clears the LinearLayout, then adds one
 * AddressView per JSON entry, filling it through a string map and keeping the raw JSON object on
 * the view. Tapping a row passes its id and JSON to EditAddressActivity. Whenever a started
 * activity returns a result, the list is reloaded from the server, so edits show up without local
 * bookkeeping.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
    /**
     * Container for the address rows; GetServerData fully rebuilds its children on every load.
     */
    LinearLayout list_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddBack();
        list_view = (LinearLayout) findViewById(R.id.list_view);

        // Loads the list once on creation; later reloads come from onActivityResult.
        GetServerData();
    }
    public void GetServerData()
    {
        Default.PostServerInfo("m_user_get_address", new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object objdata= Default.CheckServerStatus(strjson);
                // Rows are only rebuilt when the status check produced data and CheckServerInfo
                // returned false for it; otherwise the current rows stay as they are.
                if(objdata!=null&&!CheckServerInfo("address", objdata))
                {
                    // Removes old rows first so that a reload after editing does not append
                    // duplicates beneath the previous list.
                    while (list_view.getChildCount()>0)
                    {
                        list_view.removeViewAt(0);
                    }
                    try {
                        // One listener is shared by all rows, and it finds the tapped address by
                        // casting the clicked view back to AddressView.
                        View.OnClickListener onclick=new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AddressView add=(AddressView)view;
                                Intent it=new Intent();
                                // The update flag together with the id and the JSON text of the
                                // row lets the editor prefill the existing address. The add button
                                // sends none of these extras.
                                it.putExtra("update",true);
                                it.putExtra("id", add.addid);
                                it.putExtra("data",add.data.toString());
                                AddActivity(EditAddressActivity.class, 0, it);
                            }
                        };
                        // A JSONException on any entry stops the loop, and the rows added before
                        // it stay visible.
                        JSONArray data=(JSONArray)objdata;
                        for (int i = 0; i <data.length() ; i++) {
                            AddressView add=new AddressView(AddressActivity.this);

                            JSONObject temp= data.getJSONObject(i);
                            HashMap<String,String> map=new HashMap<String, String>();
                            map.put("name",temp.getString("contname"));
                            map.put("mobile",temp.getString("mobile"));
                            map.put("province",temp.getString("province"));
                            map.put("city",temp.getString("city"));
                            map.put("dist",temp.getString("dist"));
                            map.put("dist",temp.getString("dist"));
                            map.put("community",temp.getString("community"));
                            map.put("address",temp.getString("address"));
                            map.put("isdeliver",temp.getString("isdeliver"));
                            map.put("addid",temp.getString("addr_id"));
                            // Keeps the full server object on the view so the click handler can
                            // forward it unchanged.
                            add.data=temp;
                            add.SetInfo(map);
                            list_view.addView(add);
                            add.setOnClickListener(onclick);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    public void btn_add_click(View v)
    {
        AddActivity(EditAddressActivity.class);
    }

    @Override
    protected void onActivityResult(Bundle data) {
        // Any returning child activity triggers a fresh fetch, whether or not it changed anything.
        GetServerData();
    }
}
