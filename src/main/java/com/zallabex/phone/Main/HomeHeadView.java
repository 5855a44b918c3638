package com.zallabex.phone.Main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.ListActivity;
import com.zallabex.phone.R;

/**
 * Search header. On a top-level tab (toFirst) a search opens ListActivity with the keyword as
 * extra "key". On the goods list itself (Change) it shows a back button and a search reloads that
 * list through ListActivity.ChangeKey.
 */
public class HomeHeadView extends BaseView {

	private ImageView btn_head_back;
	private EditText txt_search;
	private View btn_search;
	/**
	 * True after Change, i.e. inside ListActivity.
	 */
	private boolean islist = false;

	public HomeHeadView(Context context) {
		super(context);
		CreateView();
	}

	public HomeHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CreateView();
	}

	private void CreateView() {
		if (isInEditMode())
			return;
		btn_head_back = (ImageView) findViewById(R.id.btn_head_back);
		txt_search = (EditText) findViewById(R.id.txt_search);
		btn_search = findViewById(R.id.btn_search);

		btn_head_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetBaseActivity().BackActivity();
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Search();
			}
		});
		// The keyboard's search key does the same as the button.
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Search();
					return true;
				}
				return false;
			}
		});
	}

	// 顶级页面: 没有返回按钮
	public void toFirst() {
		islist = false;
		btn_head_back.setVisibility(GONE);
	}

	// 商品列表页面: 显示返回按钮
	public void Change() {
		islist = true;
		btn_head_back.setVisibility(VISIBLE);
	}

	public void SetKey(String key) {
		txt_search.setText(key);
	}

	private void Search() {
		String key = txt_search.getText().toString().trim();
		if (islist) {
			((ListActivity) GetBaseActivity()).ChangeKey(key);
		} else {
			Intent intent = new Intent();
			intent.putExtra("key", key);
			GetBaseActivity().AddActivity(ListActivity.class, 0, intent);
		}
	}
}
