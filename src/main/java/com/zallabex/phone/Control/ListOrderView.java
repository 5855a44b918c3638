/*
 * A row for one order line, filled from a JSONObject in one of two shapes. SetInfo reads "name",
 * "sku", "amount_S", "nums" and the first entry of a "goods" array for the image. SetInfo2 reads
 * "name", "qty" and "pic", plus "sku" and "price" nested under "options". The attribute line is
 * hidden when the sku text equals the name.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOrderView extends BaseView {
	
	TextView lab_name;
	TextView lab_attributes;
	TextView lab_money;
    TextView lab_count;
    RelativeLayout main_image_parent;
    public ExtendImageView img_image;
	public ListOrderView(Context context) {
		super(context);
		lab_name = (TextView) this
				.findViewById(R.id.lab_name);
		lab_attributes = (TextView)this
				.findViewById(R.id.lab_attributes);
		lab_money = (TextView)this
				.findViewById(R.id.lab_money);
		lab_count = (TextView)this
				.findViewById(R.id.lab_count);
		main_image_parent = (RelativeLayout)this.findViewById(R.id.main_image_parent);
		img_image = ExtendImageView.CreateImageView(main_image_parent);
	}
	
	public void removeBottomLine(){
		RelativeLayout r = (RelativeLayout)this.findViewById(R.id.main_view);
		r.setBackgroundResource(R.drawable.view_no_border);
	}
	
	/**
	 * Any missing key makes getString throw JSONException to the caller, which can leave the row
	 * partly filled.
	 */
	public void SetInfo(JSONObject item) throws JSONException{
		lab_name.setText(item.getString("name"));
		String sku = item.getString("sku");
		lab_money.setText(item.getString("amount_S"));
		// This compares against the text just set from "name", so a sku equal to the name adds no
		// attribute line.
		if(!sku.equals(lab_name.getText().toString())){
			lab_attributes.setText("属性:"+sku);
		}else{
			lab_attributes.setVisibility(View.GONE);
		}
	    lab_count.setText("×"+item.getString("nums"));
	    
	    JSONArray imgarr = item.getJSONArray("goods");
	    // An empty "goods" array gets the image's failure state instead of a URL.
	    if(imgarr.length()>0){
	    	String thumb = imgarr.getJSONObject(0).getString("pic1_thumb");
	    	this.img_image.SetUrl(thumb);
	    }else{
	    	this.img_image.setLoadingFail();
	    }
	    
	}
	
	public void SetInfo2(JSONObject item) throws JSONException{
		lab_name.setText(item.getString("name"));
		JSONObject options = item.getJSONObject("options");
		String sku = options.getString("sku");
		// The price is parsed as a double and given two decimals. For example, "12.5" becomes
		// "￥12.50". A non-numeric price throws NumberFormatException, which is not caught here.
		lab_money.setText("￥"+String.format("%.2f", Double.parseDouble(options.getString("price"))));
		if(!sku.equals(lab_name.getText().toString())){
			lab_attributes.setText("属性:"+sku);
		}else{
			lab_attributes.setVisibility(View.GONE);
		}
	    lab_count.setText("×"+item.getString("qty"));
	    

    	this.img_image.SetUrl(item.getString("pic"));
	    
	}
}
