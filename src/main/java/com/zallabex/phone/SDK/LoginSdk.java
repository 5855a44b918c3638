package com.zallabex.phone.SDK;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuthReq;
import com.tencent.mm.sdk.modelmsg.SendAuthResp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallabex.phone.Base.Default;

import org.json.JSONObject;

/**
 * WeChat and QQ sign-in. LoginActivity calls ShareSdk.registerApp just before either login.
 */
public class LoginSdk {
	// LoginActivity hands its activity results to Tencent.onActivityResultData with this listener.
	public static IUiListener iUiListener;
	// Kept for the WeChat entry activity (wxapi.WXEntryActivity), which hands the sign-in reply to
	// WXLoginBack.
	static LoginSdkWXBack wxBack;

	public interface LoginSdkWXBack {
		void Back(String accesstoken, String refreshtoken, String openid, String unionid);
	}

	public interface LoginSdkQQBack {
		void Back(String accesstoken, String openid);
	}

	// 微信登录
	public static void LoginWeiXin(LoginSdkWXBack back) {
		wxBack = back;
		if (ShareSdk.api != null) {
			ShareSdk.api.sendReq(new SendAuthReq());
		}
	}

	// 微信登录结果: the sign-in reply carries the account's tokens; a cancelled or failed one is dropped.
	public static void WXLoginBack(BaseResp resp) {
		if (wxBack != null && resp instanceof SendAuthResp) {
			SendAuthResp auth = (SendAuthResp) resp;
			wxBack.Back(auth.access_token, auth.refresh_token, auth.openid, auth.unionid);
		}
	}

	// QQ登录: the result arrives on the main thread through LoginActivity.onActivityResult.
	public static void LoginQQ(final LoginSdkQQBack back, Activity activity) {
		iUiListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				back.Back(json.optString("access_token"), json.optString("openid"));
			}

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onCancel() {
			}
		};
		Tencent.createInstance(Default.QQAppID, activity.getApplicationContext()).login(activity, "all", iUiListener);
	}
}
