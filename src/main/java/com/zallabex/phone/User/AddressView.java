/*
 * Displays one address row: name, mobile number, a single-line address and a marker for the
 * default delivery address. AddressActivity creates it, calls SetInfo with a string map, and reads
 * addid and data back when the row is tapped.
 */
package com.zallabex.phone.User;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AddressView extends BaseView {
    public String addid;
    public TextView lab_name;
    public TextView lab_mobile;
    public TextView lab_address;
    public JSONObject data;
    public AddressView(Context context) {
        super(context);
        lab_name=(TextView)findViewById(R.id.lab_name);
        lab_mobile=(TextView)findViewById(R.id.lab_mobile);
        lab_address=(TextView)findViewById(R.id.lab_address);
    }
    public void isSelect()
    {
        ImageView img=(ImageView)findViewById(R.id.img_default);
        img.setImageResource(R.drawable.check_box_select);
    }
    public void SetInfo(HashMap<String,String> map)
    {
        // Holds the id used when editing the row, so the map must have been filled with the addid
        // key.
        addid=map.get("addid");
        lab_name.setText(map.get("name"));
        lab_mobile.setText(map.get("mobile"));
        // Joins the parts with no separator, for example province A, city B and address C give
        // "ABC". A missing key would show up as the text "null".
        lab_address.setText(map.get("province")+map.get("city")+map.get("dist")+map.get("community")+map.get("address"));
        // Only the exact string "1" marks the row. The image is never cleared, which works because
        // rows are newly built on each reload.
        if("1".equals(map.get("isdeliver")))
        {
            isSelect();
        }
    }
}
