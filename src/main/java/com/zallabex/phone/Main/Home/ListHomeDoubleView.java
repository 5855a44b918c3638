/*
 * Home-list row showing two goods side by side, each with an image, name, price and an optional
 * stock icon. The constructor finds the cells, gives both the same fixed height and attaches click
 * handlers that open each cell's goods id. SetInfo fills the left cell from the first JSON object
 * and the right cell from the second, hiding the right cell when only one object is given.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Control.ExtendTextView;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ListHomeDoubleView extends BaseView implements ListHomeChildViewDelegate {

	RelativeLayout leftview ;
	RelativeLayout  rightview;
	TextView lab_left_name;
	TextView lab_right_name;
	TextView lab_left_money;
	TextView lab_right_money;
	
	LinearLayout left_view_parent;
	LinearLayout  right_view_parent;
	
	ImageView img_car1;
	ImageView img_car2;
 
	
	ExtendImageView leftviewimg;
	ExtendImageView  rightviewimg;
	
	String goodsid1 = "";
	String goodsid2 = "";
	
	public ListHomeDoubleView(Context context) {
		super(context); 
		
		// In the layout editor preview, lookups and sizing are skipped, so all the fields stay
		// null.
		if (isInEditMode()) {
          return;
        }
		leftview = (RelativeLayout) findViewById(R.id.left_view);
        rightview = (RelativeLayout) findViewById(R.id.right_view);
        lab_left_name = (TextView) findViewById(R.id.lab_left_name);
        lab_right_name = (TextView) findViewById(R.id.lab_right_name);
        lab_left_money = (TextView) findViewById(R.id.lab_left_money);
        lab_right_money = (TextView) findViewById(R.id.lab_right_money);     
        
        right_view_parent = (LinearLayout) findViewById(R.id.right_view_parent);
        left_view_parent = (LinearLayout) findViewById(R.id.left_view_parent);
        
        img_car1 = (ImageView) findViewById(R.id.img_car1);
        img_car2 = (ImageView) findViewById(R.id.img_car2);
        
        
        
        LinearLayout.LayoutParams leftpara=(LinearLayout.LayoutParams)leftview.getLayoutParams();
        LinearLayout.LayoutParams rightpara=(LinearLayout.LayoutParams)rightview.getLayoutParams(); 
        
        // The height is Default.ScreenWidth minus 30, halved with integer division, then converted
        // by dip2px; for example, 360 gives 165 before conversion. The right cell copies this
        // value so both cells match.
        leftpara.height=Default.dip2px(((Default.ScreenWidth-30)/2), getContext());
        rightpara.height=leftpara.height;
        
        leftviewimg=ExtendImageView.CreateImageView(leftview);
        rightviewimg=ExtendImageView.CreateImageView(rightview);
        
        // The params are applied after the image views are created inside each cell, and each cell
        // gets one pixel of padding on every side.
        leftview.setLayoutParams(leftpara); 
        leftview.setPadding(1, 1, 1, 1);
        rightview.setLayoutParams(rightpara);
        rightview.setPadding(1, 1, 1, 1);
        
        
        // The handlers read goodsid1 and goodsid2 at click time, so they use whatever SetInfo
        // stored last.
        left_view_parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenLinkCheckIsInt(goodsid1,null);
			}
		});
        
        right_view_parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenLinkCheckIsInt(goodsid2,null);
			}
		});  
	}


	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		
		
		// The stock icon shows only when a store field exists: 0 picks one drawable and any other
		// number picks the other. A non-numeric value makes parseInt throw NumberFormatException,
		// which is not a JSONException.
		if(jsondata[0].has("store")){
			int store=Integer.parseInt(jsondata[0].getString("store"));
			if(store==0){
				img_car1.setImageResource(R.drawable.minicar1);
			}else{
				img_car1.setImageResource(R.drawable.minicar);
			}
			img_car1.setVisibility(View.VISIBLE);
		}else{
			img_car1.setVisibility(View.GONE);
		}
		
		goodsid1 = jsondata[0].getString("goods_id");
		lab_left_name.setText(jsondata[0].getString("name"));
		String money = "￥"+jsondata[0].getString("price");
		lab_left_money.setText(money);
		// The array goes unchanged to ExtendTextView.setFontSize except its third entry, which is
		// the price text length minus four: "￥12.50" has 6 characters, giving 2.
		ExtendTextView.setFontSize(lab_left_money, new int[]{1,12,(money.length()-4),15,3,12});
		leftviewimg.SetUrl(jsondata[0].getString("image"));
		
		// The second object is optional; the first one is always required.
		if (jsondata.length > 1) {

			if(jsondata[1].has("store")){
				int store=Integer.parseInt(jsondata[1].getString("store"));
				if(store==0){
					img_car2.setImageResource(R.drawable.minicar1);
				}else{
					img_car2.setImageResource(R.drawable.minicar);
				}
				img_car2.setVisibility(View.VISIBLE);
			}else{
				img_car2.setVisibility(View.GONE);
			}
        	
        	goodsid2 = jsondata[1].getString("goods_id");
        	lab_right_name.setText(jsondata[1].getString("name"));
        	money = "￥"+jsondata[1].getString("price");
        	lab_right_money.setText(money);
        	ExtendTextView.setFontSize(lab_right_money, new int[]{1,12,(money.length()-4),15,3,12});
        	rightviewimg.SetUrl(jsondata[1].getString("image"));
        	right_view_parent.setVisibility(View.VISIBLE);
      
		}else{
			// INVISIBLE, not GONE, so the right cell still takes up its space.
			right_view_parent.setVisibility(View.INVISIBLE);  
		}
	}
	
	@Override
	public View getView() {
		return this; 
	} 
	 
 
}
