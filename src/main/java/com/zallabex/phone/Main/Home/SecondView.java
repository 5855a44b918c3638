/*
 * Home-list row of shortcut buttons: a chat entry, all orders, messages, a recharge page, and four
 * spare entries that open fixed pages. The constructor wires every click handler. SetInfo switches
 * the message, chat and order icons by boolean flags in the first JSON object. Then, if four
 * navigation image URLs are stored in preferences, it loads them over the order, message, integral
 * and chat icons in that order.
 */
package com.zallabex.phone.Main.Home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.User.MessageActivity;
import com.zallabex.phone.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondView extends BaseView implements ListHomeChildViewDelegate {

	JSONObject jsondata;

	public SecondView(Context context) {
		super(context);
		// Logs in to the chat helper held statically on MainActivity, then opens a chat with an
		// empty argument.
		findViewById(R.id.btn_distributionsystem).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.m_XiaoNengHelper.LoginToXiaoNeng();
						MainActivity.m_XiaoNengHelper.OpenChat("");
					}
				});

		findViewById(R.id.btn_order).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 所有订单
				BaseActivity baseactivity = GetBaseActivity();
				Intent intent = new Intent();
				// The value 4 is read by AllOrderActivity.
				intent.putExtra("type", 4);
				baseactivity.AddActivity(AllOrderActivity.class, 0, intent);
			}
		});

		findViewById(R.id.btn_message).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 消息
						BaseActivity baseactivity = GetBaseActivity();
						baseactivity.AddActivity(MessageActivity.class);
					}
				});

		findViewById(R.id.btn_pointsrecharge).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点数充值
						BaseActivity baseactivity = GetBaseActivity();
						baseactivity.OpenUrl("http://rech.shop.example/Default2.aspx");
					}
				});

		// Each spare button opens a fixed page through BaseActivity.OpenUrl.
		findViewById(R.id.btn_spare1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity baseactivity = GetBaseActivity();
				baseactivity.OpenUrl("http://m.portal.example");
			}
		});
		findViewById(R.id.btn_spare2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity baseactivity = GetBaseActivity();
				baseactivity.OpenUrl("http://dianying.baidu.com/info/movie/hot?wd=%E7%94%B5%E5%BD%B1%E9%99%A2&crt=m&c=178&sfrom=lightapp_discover_wap&from=webapp&qq-pf-to=pcqq.c2c");
			}
		});

		findViewById(R.id.btn_spare3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity baseactivity = GetBaseActivity();
				baseactivity.OpenUrl("http://waptianqi.2345.com/wenzhou-58659.htm");
			}
		});

		findViewById(R.id.btn_spare4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseActivity baseactivity = GetBaseActivity();
				// This is a relative path, unlike the others; resolving it is left to OpenUrl.
				baseactivity.OpenUrl("index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_more_service");
			}
		});
	}

	/**
	 * Field initializers run right after super(context) returns and before the constructor body,
	 * so the view hierarchy from BaseView must already exist at this point.
	 */
	ImageView img_message = (ImageView) findViewById(R.id.tabitemhomeviewimage3);
	ImageView img_distribution = (ImageView) findViewById(R.id.tabitemhomeviewimage1);
	ImageView img_order = (ImageView) findViewById(R.id.tabitemhomeviewimage2);
	ImageView img_integral = (ImageView) findViewById(R.id.tabitemhomeviewimage4);

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void SetInfo(JSONObject[] jsondata) throws JSONException {

		try {
			JSONObject jsonobject = jsondata[0];

			this.jsondata = jsonobject;
			// getBoolean throws when a key is missing or not boolean; the catch below then stops
			// the update, leaving the earlier icon changes in place.
			if (jsonobject.getBoolean("messagestate")) {
				img_message.setImageResource(R.drawable.index_goto_img32);
			} else {
				img_message.setImageResource(R.drawable.index_goto_img31);
			}
			if (jsonobject.getBoolean("distributionsystem")) {
				img_distribution.setImageResource(R.drawable.lianxikefu_home);
			} else {
				img_distribution.setImageResource(R.drawable.lianxikefu_home);
			}
			if (jsonobject.getBoolean("order")) {
				img_order.setImageResource(R.drawable.index_goto_img22);
			} else {
				img_order.setImageResource(R.drawable.index_goto_img21);
			}
			// 设置图标的图片
			JSONArray array = new JSONArray((String) SPUtils.get(context,
					"HOME_NAV_IMG_KEY", ""));
			JSONArray result = null;
			// The URLs are used only when exactly four entries are stored; any other count leaves
			// the icons set from the flags above.
			if (array != null && array.length() == 4) {
				result = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					result.put(array.getJSONObject(i).getString("image"));
				}
			}

			// The context must be a BaseActivity; anything else throws ClassCastException, which
			// the catch below handles.
			BaseActivity activity = (BaseActivity) context;
			if (result != null) {
				for (int i = 0; i < result.length(); i++) {
					String imgUrl = result.getString(i);
					// Index 0 goes to the order icon, 1 to message, 2 to integral and 3 to chat.
					switch (i) {
					case 0:
						activity.loadImageView(imgUrl, img_order);
						break;
					case 1:
						activity.loadImageView(imgUrl, img_message);
						break;
					case 2:
						activity.loadImageView(imgUrl, img_integral);
						break;
					case 3:
						activity.loadImageView(imgUrl, img_distribution);
						break;
					}
				}
			}

		} catch (Exception e) {
			// Every error, including a stored value that is not a JSON array, is only printed.
			e.printStackTrace();
		}
	}
}
