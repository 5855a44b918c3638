/*
 * Shows the tracking details of one shipment, passed as JSON text in the intent extra "data". The
 * status code and carrier code are mapped to fixed Chinese labels and logos, and the tracking
 * number is shown as given. Each element of the "data" array becomes a LogisticsView row stacked
 * in a LinearLayout. Only the first row is styled as the latest entry.
 */
package com.zallabex.phone;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity {
	TextView lab_state;

	TextView lab_name;
	ImageView image_kd;
	TextView lab_no;
	LinearLayout list_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		AddRight();

		lab_state = (TextView) findViewById(R.id.lab_state);

		lab_name = (TextView) findViewById(R.id.lab_name);
		image_kd = (ImageView) findViewById(R.id.image_kd);
		lab_no = (TextView) findViewById(R.id.lab_no);
		list_view = (LinearLayout) findViewById(R.id.list_view);

		Object data = GetIntentData("data");
		if (data != null) {
			try {
				// The intent extra must be JSON object text holding a "data" array. A missing
				// "state", "companytype", "codenumber", "context" or "time" shows as unknown or empty.
				JSONObject info = (JSONObject) Default.GetJson(data.toString());

				// Status codes "0" to "6" have fixed labels. Any other value falls to the unknown
				// label.
				String state = info.optString("state");
				if ("0".equals(state))
					lab_state.setText("在途");
				else if ("1".equals(state))
					lab_state.setText("揽件");
				else if ("2".equals(state))
					lab_state.setText("疑难");
				else if ("3".equals(state))
					lab_state.setText("签收");
				else if ("4".equals(state))
					lab_state.setText("退签");
				else if ("5".equals(state))
					lab_state.setText("派件");
				else if ("6".equals(state))
					lab_state.setText("退回");
				else
					lab_state.setText("未知状态");

				// Only two carrier codes are recognised. Any other code gets the fallback name and
				// image.
				String companytype = info.optString("companytype");
				if ("tianxiang".equals(companytype)) {
					lab_name.setText("天翔快递");
					image_kd.setImageResource(R.drawable.img_kd_tianxiang);
				} else if ("wzby".equals(companytype)) {
					lab_name.setText("温报快递");
					image_kd.setImageResource(R.drawable.img_kd_wzby);
				} else {
					lab_name.setText("未知快递");
					image_kd.setImageResource(R.drawable.img_kd_wh);
				}

				lab_no.setText(info.optString("codenumber"));

				// If "data" is missing, getJSONArray throws and the catch ends setup, with the
				// header fields already filled. If a later element is not an object, the rows
				// added before it remain.
				JSONArray arr = info.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					// The row is attached before it is styled and filled. Index 0 is the only row
					// marked as first.
					LogisticsView logisticsView = new LogisticsView(this);
					list_view.addView(logisticsView);

					if (i == 0)
						logisticsView.isFirst();

					logisticsView.SetInfo(arr.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One timeline row. The field lookups run after the BaseView constructor, so they find views
	 * from whatever that constructor set up.
	 */
	class LogisticsView extends BaseView {
		private ImageView imground = (ImageView) findViewById(R.id.imground);
		private View line = findViewById(R.id.line);
		private View line1 = findViewById(R.id.line1);

		private TextView lab_info = (TextView) findViewById(R.id.lab_info);
		private TextView lab_time = (TextView) findViewById(R.id.lab_time);

		private boolean isfirst = false;

		public LogisticsView(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Stretches the vertical line to the row's height minus its top margin. On the first
			// row the margin becomes 5dp via Default.dip2px, so if that is 10 px and the row is
			// 200 px tall, the line is 190 px.
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) line
					.getLayoutParams();

			if (isfirst) {
				para.topMargin = Default.dip2px(5, getContext());
			}
			para.height = getHeight() - para.topMargin;

			line.setLayoutParams(para);
		}

		/**
		 * Highlights the row's text in green, hides line1, removes the info text's top margin and
		 * swaps the dot image. It also sets isfirst, which the next onLayout reads.
		 */
		public void isFirst() {
			lab_info.setTextColor(Color.parseColor("#19BD44"));
			lab_time.setTextColor(Color.parseColor("#19BD44"));

			line1.setVisibility(View.GONE);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) lab_info
					.getLayoutParams();
			para.topMargin = 0;
			lab_info.setLayoutParams(para);
			imground.setImageResource(R.drawable.logisticsround1);

			isfirst = true;
		}

		/**
		 * A missing "context" or "time" field shows as empty text, because optString is used.
		 */
		public void SetInfo(JSONObject data) throws JSONException {
			lab_info.setText(data.optString("context"));
			lab_time.setText(data.optString("time"));
		}
	}
}
