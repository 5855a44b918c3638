/*
 * Form for sending a question about one product. onCreate reads "goodsid" from the intent and
 * wires three type rows; tapping a row marks its check image and sets selectindex from the row's
 * tag. The right button posts goods id, type, text and contact to "m_user_consult_insert" and goes
 * back once the reply passes CheckServerStatus.
 */
package com.zallabex.phone.ProductDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.R;

import java.util.HashMap;

public class ProductAdvisoryActivity extends BaseActivity {
	LinearLayout list_view;
	EditText txt_link;
	EditText txt_view;
	/**
	 * Stays 0, and is sent as "0", if no type row is ever tapped.
	 */
	int selectindex = 0;
	String goodsid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View sender) {
				type_view_click((LinearLayout) sender);
			}
		};
		findViewById(R.id.type_view1).setOnClickListener(listener);
		findViewById(R.id.type_view2).setOnClickListener(listener);
		findViewById(R.id.type_view3).setOnClickListener(listener);
		list_view = (LinearLayout) findViewById(R.id.list_view);
		txt_link = (EditText) findViewById(R.id.txt_link);
		txt_view = (EditText) findViewById(R.id.txt_view);
		goodsid = GetIntentData("goodsid").toString();
	}
	
	public void type_view_click(LinearLayout sender) {
		// Every child of list_view is reset to the unselected image, then only the tapped row gets
		// the selected one; each child must be a LinearLayout whose first child is the ImageView.
		for (int i = 0; i < list_view.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) list_view.getChildAt(i);
			ImageView imageView = (ImageView) linearLayout.getChildAt(0);
			imageView.setImageResource(R.drawable.check_box_noselect);
		}
		ImageView imageView = (ImageView) sender.getChildAt(0);
		imageView.setImageResource(R.drawable.check_box_select);
		// The row's tag must hold an integer string, or parseInt throws NumberFormatException.
		selectindex = Integer.parseInt(sender.getTag().toString());
	}
	
	public void btn_right_click(View view) {
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("goods_id", goodsid);
		para.put("gask_type", selectindex + "");
		para.put("comment", txt_view.getText().toString());
		para.put("contact", txt_link.getText().toString());
		Default.PostServerInfo("m_user_consult_insert", para, new ServerInfo.ServerJsonBack() {
			public void OnJsonObject(String strjson) {
				Object json = Default.CheckServerStatus(strjson);
				// When the reply fails the check, the form stays open with its text kept.
				if (json != null) {
					BackActivity();
				}
			}
		})
		;
	}
	
}
