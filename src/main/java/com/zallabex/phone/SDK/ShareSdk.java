package com.zallabex.phone.SDK;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendWebpageReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallabex.phone.Base.Default;

import org.json.JSONObject;

/**
 * Sharing to WeChat (friend or moments) and QQ. Screens register before they share or log in;
 * ShareView and LoginSdk use what was registered last.
 */
public class ShareSdk {
	static IWXAPI api;
	static Tencent tencent;
	static Activity activity;

	// 注册分享: null is ignored.
	public static void registerApp(Activity activity) {
		if (activity == null) {
			return;
		}
		ShareSdk.activity = activity;
		api = WXAPIFactory.createWXAPI(activity, Default.WXAppID);
		api.registerApp(Default.WXAppID);
		tencent = Tencent.createInstance(Default.QQAppID, activity.getApplicationContext());
	}

	// 分享红包: the red-packet block's name, abstract and url, as a web page to a WeChat friend.
	public static void ShareRed(Activity activity, JSONObject red) {
		registerApp(activity);
		ShareWeiXin(red.optString("name"), red.optString("abstract"), red.optString("url"), null, false);
	}

	// 微信分享: timeline false shares to a friend, true to moments.
	static void ShareWeiXin(String title, String description, String url, Bitmap thumb, boolean timeline) {
		if (api == null) {
			return;
		}
		SendWebpageReq req = new SendWebpageReq();
		req.title = title;
		req.description = description;
		req.url = url;
		req.thumb = thumb;
		req.timeline = timeline;
		api.sendReq(req);
	}

	// QQ分享
	static void ShareQQ(String title, String description, String url) {
		if (tencent == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("description", description);
		params.putString("url", url);
		tencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
