/*
 * Shows one image whose path arrives as the "path" intent extra, and lets the user ask for it to
 * be deleted. onCreate goes back at once if no path was passed. viewFirstLoad decodes the file at
 * the view's size. The delete button returns an Intent carrying "delete" = true to the caller.
 */
package com.zallabex.phone.Order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.R;

public class PreviewActivity extends BaseActivity {
	
	ImageView mainimage;
	String imgpath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		ImageView btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("delete", true);
				BackActivity(data);
			}
		});
		
		
		mainimage = (ImageView) findViewById(R.id.main_image);
		Object path = GetIntentData("path");
		if (path == null) {
			BackActivity();
		}
		else {
			imgpath = path.toString();
		}
	}
	
	@Override
	protected void viewFirstLoad() {
		// Width and height are read here rather than in onCreate, where a view not yet laid out
		// still reports 0 for both.
		Bitmap img = FileInfo.GetFileImage(imgpath, mainimage.getWidth(), mainimage.getHeight());
		mainimage.setImageBitmap(img);
	}

}
