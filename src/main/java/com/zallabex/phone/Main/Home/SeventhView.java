/*
 * Home-list row of three image tiles. Tapping a tile opens NewProductsActivity, passing that
 * tile's index as the type and its stored name. SetInfo fills the names and images from the first
 * three JSON objects.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.NewProductsActivity;
import com.zallabex.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SeventhView extends BaseView implements ListHomeChildViewDelegate {

	RelativeLayout mainimage1parent;
	RelativeLayout mainimage2parent;
	RelativeLayout mainimage3parent;
	ExtendImageView mainimage1;
	ExtendImageView mainimage2;
	ExtendImageView mainimage3;

	/**
	 * Names for each tile, indexed like the view tags; they are null until SetInfo runs.
	 */
	String[] image_type = new String[3];

	public SeventhView(Context context) {
		super(context);

		mainimage1parent = (RelativeLayout) findViewById(R.id.main_image1_parent);
		mainimage2parent = (RelativeLayout) findViewById(R.id.main_image2_parent);
		mainimage3parent = (RelativeLayout) findViewById(R.id.main_image3_parent);
		mainimage1 = ExtendImageView.CreateImageView(mainimage1parent);
		mainimage2 = ExtendImageView.CreateImageView(mainimage2parent);
		mainimage3 = ExtendImageView.CreateImageView(mainimage3parent);
		// Tags 0, 1 and 2 let one shared listener tell the tiles apart.
		mainimage1.setTag(0);
		mainimage2.setTag(1);
		mainimage3.setTag(2);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the tag back into an int; for example, the middle tile gives 1, which
				// selects image_type[1].
				int type = Integer.parseInt(v.getTag().toString());
				// Requires the host activity to be MainActivity; otherwise this throws
				// ClassCastException.
				MainActivity activity = (MainActivity) GetBaseActivity();

				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("name", image_type[type]);
				activity.AddActivity(NewProductsActivity.class, 0, intent);
			}
		};

		mainimage1.setOnClickListener(clickListener);
		mainimage2.setOnClickListener(clickListener);
		mainimage3.setOnClickListener(clickListener);

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {
		// Needs at least three elements, since fewer throws ArrayIndexOutOfBoundsException; a
		// missing name or image key throws JSONException.
		image_type[0] = jsondata[0].getString("name");
		mainimage1.SetUrl(jsondata[0].getString("image"));
		image_type[1] = jsondata[1].getString("name");
		mainimage2.SetUrl(jsondata[1].getString("image"));
		image_type[2] = jsondata[2].getString("name");
		mainimage3.SetUrl(jsondata[2].getString("image"));
	}
}
