package com.zallabex.phone.openLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Plain ScrollView used by the product detail panel.
 */
public class ExtendScrollView extends ScrollView {

	public ExtendScrollView(Context context) {
		super(context);
	}

	public ExtendScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
