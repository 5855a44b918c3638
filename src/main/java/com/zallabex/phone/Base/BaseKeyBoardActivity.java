/*
 * Detects the soft keyboard from layout changes on main_view and reports it to the keyboardShow
 * and keyboardHidden hooks. The listener compares the root view's height with the visible window
 * frame and reports the change in that difference between layouts.
 */
package com.zallabex.phone.Base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;

public class BaseKeyBoardActivity extends BaseActivity {
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// When the layout has no "main_view", no listener is added and the hooks are never called.
		if (view != null) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					view.getWindowVisibleDisplayFrame(r);
					int screenHeight = view.getRootView().getHeight();
					// Example: root 1920, visible frame from 0 to 1080 gives 840 hidden pixels.
					int heightDifference = screenHeight - (r.bottom - r.top);
					// The first layout only records the baseline; after that a growth of 840 gives
					// keyboardShow(840).
					if (NowHeight != -1) {
						if (heightDifference > NowHeight) {
							keyboardShow(heightDifference - NowHeight);
						} else if (heightDifference < NowHeight) {
							keyboardHidden(NowHeight - heightDifference);
						}
					}
					NowHeight = heightDifference;
				}
			});
		}
	}

	/**
	 * -1 until the first layout pass.
	 */
	private int NowHeight = -1;

	public void keyboardShow(int height){
	}
	public void keyboardHidden(int height){
	}
}
