package com.zallabex.phone.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallabex.phone.R;

/**
 * Base for the app's views. Like BaseActivity, the layout is found from the class name and
 * inflated into the view itself before the constructor returns.
 */
public class BaseView extends RelativeLayout {
	protected Context context;
	private boolean isload = false;

	public BaseView(Context context) {
		super(context);
		this.context = context;
		LoadXml();
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LoadXml();
	}

	// 获取xml
	private void LoadXml() {
		// The simple name must end in "View" (4 characters), so nested classes work too. For
		// example, ProductDetailsSkuView.ListSkuView loads layout view_listsku.
		String classname = getClass().getSimpleName();
		classname = classname.substring(0, classname.length() - 4).toLowerCase();
		try {
			int layoutvalue = R.layout.class.getDeclaredField("view_" + classname).getInt(R.layout.class);
			LayoutInflater.from(context).inflate(layoutvalue, this);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.Show("XMLView界面加载错误", context);
		}
	}

	// 视图首次加载完毕
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Runs once per instance, after the first layout, when the window first gets focus.
		if (hasWindowFocus && !isload) {
			isload = true;
			viewFirstLoad();
		}
	}

	protected void viewFirstLoad() {

	}

	// The hosting screen; every view is built with its activity as context.
	public BaseActivity GetBaseActivity() {
		return (BaseActivity) context;
	}

	// 找到对应控件
	public View findViewById(String name) {
		return findViewById(BaseActivity.GetViewID(name));
	}
}
