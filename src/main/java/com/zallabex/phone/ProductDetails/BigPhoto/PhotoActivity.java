/*
 * Reads the paths from the intent, wraps each one in an ImageView and hands that list to
 * FirstViewAdapter, which adds and removes the views as the pager pages. Because empty paths are
 * skipped, page numbers can differ from list positions: with paths a, "", b, page 1 shows b.
 */
package com.zallabex.phone.ProductDetails.BigPhoto;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Main.FirstViewAdapter;
import com.zallabex.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures of a product, one page per non-empty path in the "images" extra (an
 * ArrayList of strings), opened at page "index".
 */
public class PhotoActivity extends BaseActivity {
	ViewPager firstview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();

		firstview = (ViewPager) findViewById(R.id.first_view);
		// Without this extra, the pager gets no adapter.
		Object images = GetIntentData("images");
		if (images != null) {
			ArrayList<String> paths = (ArrayList<String>) images;
			List<View> viewList = new ArrayList<View>();
			for (int i = 0; i < paths.size(); i++) {
				String path = paths.get(i);
				if (!"".equals(path)) {
					ImageView imageView = new ImageView(this);
					viewList.add(imageView);
					loadImageView(path, imageView, 0, 0, ImageView.ScaleType.FIT_CENTER);
				}
			}
			FirstViewAdapter adapter = new FirstViewAdapter(viewList);
			firstview.setAdapter(adapter);
			// Counts pages after empty paths were dropped, not positions in images.
			Object index = GetIntentData("index");
			if (index != null) {
				firstview.setCurrentItem((Integer) index);
			}
		}
	}
}
