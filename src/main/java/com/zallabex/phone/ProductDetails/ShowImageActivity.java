/*
 * Swipeable gallery for the list of image URLs in the "images" intent extra. It builds one
 * full-size image view per non-empty URL, starts loading each one and hands the views to a
 * FirstViewAdapter on the ViewPager. Without the extra the pager gets no adapter.
 */
package com.zallabex.phone.ProductDetails;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Control.ExtendImageView;
import com.zallabex.phone.Main.FirstViewAdapter;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseActivity {
	ViewPager firstview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		AddRight();
		
		firstview=(ViewPager)findViewById(R.id.first_view);
		Object images = GetIntentData("images");
		if (images != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// The extra must be an ArrayList of strings, as ProductDetailsWebView puts it; any
			// other type fails this cast.
			ArrayList<String> urls=(ArrayList<String>) images;
			List<View> viewList = new ArrayList<View>();
			for (int i = 0; i < urls.size(); i++) {
				String url = urls.get(i);
				// Empty URLs are skipped, so the page count can be lower than the list size.
				if (!"".equals(url)) {
					ExtendImageView imageView = new ExtendImageView(this);
					imageView.setLoading();
					imageView.setLayoutParams(layoutParams);
					viewList.add(imageView);
					// The view is added to the list before its URL is set, so the page exists
					// while its image is still loading.
					imageView.SetUrl(url);
				}
			}
			FirstViewAdapter adapter = new FirstViewAdapter(viewList);  
			firstview.setAdapter(adapter);	
		}
		
	}
}
