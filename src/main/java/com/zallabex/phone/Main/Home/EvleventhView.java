/*
 * Shows a contact block with two labels. Tapping one copies a fixed phone number or email address
 * to the clipboard and shows a confirmation message.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.view.View;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EvleventhView extends BaseView implements ListHomeChildViewDelegate {

	public EvleventhView(Context context) {
		super(context);
		findViewById(R.id.lab_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Default.SetClipboardString("4000000000", GetBaseActivity());
				MessageBox.Show("电话已经复制", GetBaseActivity());
			}
		});
		findViewById(R.id.lab_email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Default.SetClipboardString("contact@mail.example",GetBaseActivity());
				MessageBox.Show("邮箱已经复制", GetBaseActivity());
			}
		});
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Left empty, so the array passed in is ignored and the block's content comes only from its
	 * layout.
	 */
	@Override
	public void SetInfo(JSONObject[] arr) throws JSONException {
		
	}

}
