/*
 * Lets the user add a new delivery address or edit an existing one, using three cascading spinners
 * for province, city and district that are filled from the server. In edit mode, onCreate fills
 * the form from the intent's "data" JSON, and then GetArea(0) fetches the provinces. Each fetched
 * level is stored in address_arr. That spinner's selection event, through onItemSelected, then
 * fetches the next level, using the selected item's id as the parent. While isfirst is true,
 * fetched names are matched against addressstring so the spinners land on the saved or default
 * region. Saving posts the form as an insert or a modify call and closes the screen on success.
 */
package com.zallabex.phone.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    EditText txt_peoplename;
    EditText txt_peoplemobile;
    EditText txt_zipcode;
    EditText txt_address;
    ImageView btn_checkbox;

    Spinner spinner_province;
    Spinner spinner_city;
    Spinner spinner_dist;

    /**
     * Fetched lists per level (0 provinces, 1 cities, 2 districts); each entry holds "id" and
     * "name", and an entry's position equals its row in the matching spinner because the adapter
     * is filled in the same order.
     */
    JSONArray[] address_arr = new JSONArray[3];
    /**
     * Row to select at each level during the first pass, found by matching names in GetArea; it
     * stays 0 when no fetched name matches.
     */
    int[] addressindex = new int[]{0,0,0};
    /**
     * Region ids and names sent on save; the preset values serve a new address, are updated by
     * name matching during the first pass, and are overwritten from the current selections in
     * btn_save_click.
     */
    String[] addressid = new String[]{"11", "177", "2167"};
    String[] addressstring = new String[]{
            "浙江省",
            "温州市",
            "鹿城区",
    };

    ArrayAdapter<String> adapter_province;
    ArrayAdapter<String> adapter_city;
    ArrayAdapter<String> adapter_dist;

    /**
     * Id of the address being edited, read from the intent data and sent as addr_id in the modify
     * call.
     */
    String now_id;
    /**
     * True until the first cascade gets past the district level; while set, fetched lists record
     * saved positions and the cascade is driven by selection events instead of by the fetch
     * callback.
     */
    boolean isfirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AddBack();

        txt_peoplename = (EditText) findViewById(R.id.txt_peoplename);
        txt_peoplemobile = (EditText) findViewById(R.id.txt_peoplemobile);
        txt_zipcode = (EditText) findViewById(R.id.txt_zipcode);
        txt_address = (EditText) findViewById(R.id.txt_address);
        btn_checkbox = (ImageView) findViewById(R.id.btn_checkbox);

        spinner_province = (Spinner) findViewById(R.id.spinner_province);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_dist = (Spinner) findViewById(R.id.spinner_dist);

        spinner_province.setOnItemSelectedListener(this);
        spinner_city.setOnItemSelectedListener(this);
        spinner_dist.setOnItemSelectedListener(this);

        adapter_province = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter_city = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
        adapter_dist = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());

        adapter_province.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_dist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_province.setAdapter(adapter_province);
        spinner_city.setAdapter(adapter_city);
        spinner_dist.setAdapter(adapter_dist);


        // The "update" extra selects edit mode; without it the screen adds a new address.
        if(GetIntentData("update")==null)
        {
            AddTitle("添加地址");
        }else
        {
            //删除按钮
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            try {
                // The record's region names replace the defaults so that the first pass of GetArea
                // selects them; if a key is missing, the JSONException leaves the later fields
                // unfilled and can leave the default names in place.
                JSONObject data = (JSONObject) Default.GetJson(GetIntentData("data").toString());
                now_id = data.getString("addr_id");
                txt_peoplename.setText(data.getString("contname"));
                txt_peoplemobile.setText(data.getString("mobile"));
                txt_zipcode.setText(data.getString("postalcode"));
                txt_address.setText(data.getString("address"));

                addressstring = new String[]{
                        data.getString("province"),
                        data.getString("city"),
                        data.getString("dist"),
                };

                // The checkbox state lives in its tag as "1" or "0"; only a saved value of "1"
                // changes it here.
                if("1".equals(data.getString("isdeliver")))
                {
                    btn_checkbox.setTag("1");
                    btn_checkbox.setImageResource(R.drawable.check_box_select);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Starts the chain with the province list; the city and district lists follow from
        // selection events.
        GetArea(0);
    }

    /**
     * Fetches one level and fills its adapter. For levels 1 and 2, the parent spinner's selected
     * row is looked up in the level above in address_arr to get the "upid" sent to the server, so
     * that level must already be fetched. An index of 3 or more fetches nothing and only ends the
     * first pass.
     */
    public void GetArea(final int index) {

        if(index<addressstring.length)
        {
            HashMap<String, String> para = new HashMap<String, String>();
            ArrayAdapter<String> selected_adapter = null;
            //准备获取地址信息
            try {
                if(index==0){
                    //0:省份
                    selected_adapter = adapter_province;
                }
                else if(index==1){
                    int sindex = spinner_province.getSelectedItemPosition();
                    if(sindex>=0){
                        JSONObject data = address_arr[0].getJSONObject(sindex);
                        selected_adapter = adapter_city;
                        para.put("upid", data.getString("id"));
                        // Moves the child spinner back to its first row before its list is
                        // replaced.
                        spinner_city.setSelection(0, true);
                    } else{
                        // No parent row is selected (position -1), so there is no parent id to
                        // query with.
                        return;
                    }
                }
                else if(index==2){
                    int sindex = spinner_city.getSelectedItemPosition();
                    if(sindex>=0){
                        JSONObject data = address_arr[1].getJSONObject(sindex);
                        selected_adapter = adapter_dist;
                        para.put("upid", data.getString("id"));
                        spinner_dist.setSelection(0, true);
                    } else{
                        return;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Final copy so the callback can refill the adapter chosen above.
            final ArrayAdapter<String> now_adapter = selected_adapter;

            //开始获取地址信息
            Default.PostServerInfo("district_get_data", para, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    // When CheckServerStatus yields null, neither the list nor address_arr
                    // changes; otherwise the payload is used as a JSONArray.
                    Object data = Default.CheckServerStatus(strjson);
                    try {
                        if(data!= null){
                            now_adapter.clear();
                            JSONArray arr = (JSONArray) data;
                            address_arr[index] = arr;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject now = arr.getJSONObject(i);
                                String name = now.getString("name");
                                now_adapter.add(name);
                                //首次初始化，获得索引位置信息
                                if(isfirst && addressstring[index].equals(name)) {
                                    addressindex[index] = i;
                                    addressid[index] = now.getString("id");
                                }
                            }
                            now_adapter.notifyDataSetChanged();

                            // After the first pass, the callback itself chains to the next level,
                            // so changing the province refetches the cities and then the
                            // districts.
                            if(isfirst == false) {
                                GetArea(index+1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else{
            // Reached when the district selection calls GetArea(3); from then on, names are no
            // longer matched.
            if(isfirst)  {
                isfirst = false;
            }
        }
    }

    /**
     * Deletes the address whose id comes from the intent's "id" extra and, on success, returns to
     * the caller with "isdelete" set to true.
     */
    public void btn_delete_click(View sender) {
        Default.PostServerInfo("m_user_delete_address", "addr_id", GetIntentData("id").toString(), new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object data = Default.CheckServerStatus(strjson);
                if(data!=null){
                    Intent intent = new Intent();
                    intent.putExtra("isdelete",true);
                    BackActivity(intent);
                }
            }
        });
    }

    /**
     * Reads the rows currently selected in the three spinners back into addressid and
     * addressstring, then posts an insert, or in edit mode a modify call carrying now_id; on
     * success the screen closes.
     */
    public void btn_save_click(View sender) {
        // Nothing is saved until the district list, the last of the three, has been fetched.
        if(address_arr[2]==null) return;
        try {
            //获取当前选择地址信息
            JSONObject province = address_arr[0].getJSONObject(spinner_province.getSelectedItemPosition());
            addressid[0] = province.getString("id");
            addressstring[0] = province.getString("name");
            JSONObject city = address_arr[1].getJSONObject(spinner_city.getSelectedItemPosition());
            addressid[1] = city.getString("id");
            addressstring[1] = city.getString("name");
            JSONObject dist = address_arr[2].getJSONObject(spinner_dist.getSelectedItemPosition());
            addressid[2] = dist.getString("id");
            addressstring[2] = dist.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(GetIntentData("update")==null)
        {
            //新增
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("contname", txt_peoplename.getText().toString());
            data.put("mobile", txt_peoplemobile.getText().toString());
            // Each region is sent as "id,name"; for example, the default province id gives "11,"
            // followed by the province name.
            data.put("province", addressid[0] + "," + addressstring[0]);
            data.put("city", addressid[1] + "," + addressstring[1]);
            data.put("dist", addressid[2] + "," + addressstring[2]);
            data.put("address", txt_address.getText().toString());
            data.put("postalcode", txt_zipcode.getText().toString());
            // The tag is "0" or "1", kept in step by btn_check_box_click.
            data.put("isdeliver", btn_checkbox.getTag().toString());

            Default.PostServerInfo("m_user_insert_address", data, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object data = Default.CheckServerStatus(strjson);
                    if(data!=null){
                        BackActivity();
                    }
                }
            });

        }else{
            //编辑
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("addr_id",now_id);
            data.put("contname",txt_peoplename.getText().toString());
            data.put("mobile",txt_peoplemobile.getText().toString());
            data.put("province",addressid[0] + "," + addressstring[0]);
            data.put("city", addressid[1] + "," + addressstring[1]);
            data.put("dist",addressid[2] + "," + addressstring[2]);
            data.put("address", txt_address.getText().toString());
            data.put("postalcode", txt_zipcode.getText().toString());
            data.put("isdeliver", btn_checkbox.getTag().toString());

            Default.PostServerInfo("m_user_modify_address", data, new ServerInfo.ServerJsonBack() {
                @Override
                public void OnJsonObject(String strjson) {
                    Object data = Default.CheckServerStatus(strjson);
                    if(data!=null) {
                        BackActivity();
                    }
                }
            });
        }


    }

    public void btn_check_box_click(View sender) {
        ImageView imageView = (ImageView) sender;
        // Toggles the tag between "0" and "1" and swaps the image to match; save sends whichever
        // value is current.
        if(imageView.getTag().equals("0")) {
            imageView.setImageResource(R.drawable.check_box_select);
            imageView.setTag("1");
        } else{
            imageView.setImageResource(R.drawable.check_box_noselect);
            imageView.setTag("0");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each spinner's tag must parse as its level, 0 to 2, which lets one listener serve all
        // three spinners.
        int tag = Integer.parseInt(parent.getTag().toString());
        // During the first pass, the spinner is moved to the row matched by name in GetArea before
        // the next level is fetched.
        if(isfirst)
        {
            //CONFIG ALL SPINNER ADDRESS INDEX
            if(tag==0){
                spinner_province.setSelection(addressindex[0], true);
            }else if(tag==1){
                spinner_city.setSelection(addressindex[1], true);
            }
            else if(tag==2){
                spinner_dist.setSelection(addressindex[2], true);
            }
        }
        // Fetches the child level of the spinner that changed; for the district spinner this is
        // GetArea(3), which ends the first pass.
        GetArea(tag+1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
