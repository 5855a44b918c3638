/*
 * A one-item list row showing a goods name, price, image and a stock icon, filled from a string
 * map. SetInfo stores the goods id, and the row-wide tap handler reads it to open that goods. A
 * row already showing the same id is not rebound.
 */
package com.zallabex.phone.Control;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

import java.util.HashMap;

class ListSingleGoodsView extends BaseView {

	TextView lab_info,lab_money;
	ImageView img_car1;
	String goodsid = "";
	RelativeLayout main_img_parent;
	ExtendImageView main_img;
	
	public ListSingleGoodsView(Context context) {
		super(context);
		lab_money = (TextView)this.findViewById(R.id.lab_money);
		main_img_parent = (RelativeLayout)this.findViewById(R.id.main_img_parent);
		main_img = ExtendImageView.CreateImageView(main_img_parent);
		lab_info = (TextView)this.findViewById(R.id.lab_info);
		img_car1 = (ImageView) this.findViewById(R.id.img_car1);
		
		// The whole row is the tap target, and it reads goodsid at tap time, so it follows the
		// latest bind.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetBaseActivity().OpenLinkCheckIsInt(goodsid, null);
			}
		});
	}
	
	public void SetInfo(HashMap<String, String> item){
		try {
			// The same id skips the rebind, so a recycled row does not reload its image. goodsid
			// starts as "", so the first call binds.
			if (!goodsid.equals(item.get("id"))) {
				
				if (item.containsKey("store")) {
					// A non-numeric "store" throws, and the catch below prints it. A store of 0
					// picks the minicar1 icon and any other value picks minicar.
					int store = Integer.parseInt(item.get("store"));
					if (store == 0) {
						img_car1.setImageResource(R.drawable.minicar1);
					} else {
						img_car1.setImageResource(R.drawable.minicar);
					}
					img_car1.setVisibility(View.VISIBLE);
				} else {
					img_car1.setVisibility(View.GONE);
				}

				goodsid = item.get("id");
				lab_info.setText(item.get("name"));
				String money = "￥" + item.get("money");
				lab_money.setText(money);
				// The counts 1, length-4 and 3 add up to the string length, for example 1, 2 and 3
				// for "￥12.50".
				ExtendTextView.setFontSize(lab_money, new int[]{1,12,money.length()-4,15,3,12});
				main_img.SetUrl(item.get("image"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}
	

	
	
}
