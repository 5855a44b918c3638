package com.zallabex.phone.SDK;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.Order.LookOrderActivity;
import com.zallabex.phone.Order.PostOrderActivity;

import org.json.JSONObject;

/**
 * Payment channels. The screen that starts a payment registers itself with SetPayView and the order
 * with SetOrderId; every channel's result ends in ChangePayView, which hands it to that screen's
 * PayBack and, on success, to MainActivity's after-payment view.
 */
public class PaySdk {
	public static MainActivity mainActivity;
	// PostOrderActivity, LookOrderActivity or AllOrderActivity.AllOrderView: each has its own
	// PayBack(boolean, String), with no shared type.
	static Object payView;
	static String orderId;
	// Set by BasePay: activity results reach BasePayBack from every screen, paying or not.
	static boolean basePayPending = false;

	public static void SetPayView(Object view) {
		payView = view;
	}

	public static void SetOrderId(String orderid) {
		orderId = orderid;
	}

	public static String GetOrderId() {
		return orderId;
	}

	// 支付结果
	public static void ChangePayView(boolean isok, String message) {
		if (payView instanceof PostOrderActivity) {
			((PostOrderActivity) payView).PayBack(isok, message);
		} else if (payView instanceof LookOrderActivity) {
			((LookOrderActivity) payView).PayBack(isok, message);
		} else if (payView instanceof AllOrderActivity.AllOrderView) {
			((AllOrderActivity.AllOrderView) payView).PayBack(isok, message);
		}
		if (mainActivity != null) {
			mainActivity.showPaySuccessView(isok);
		}
	}

	// 支付宝: no Alipay SDK is in the app, so the payment answers failed.
	public static void AliPay(String orderstr, String rsaSign) {
		ChangePayView(false, "支付失败");
	}

	// 微信支付: the result comes back through wxapi.WXPayEntryActivity to ChangePayView.
	public static void WXPay(String prepayid, String noncestr, int timestamp, String sign) {
		PayReq req = new PayReq();
		req.appId = Default.WXAppID;
		req.partnerId = Default.WXPartnerID;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = String.valueOf(timestamp);
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		IWXAPI api = WXAPIFactory.createWXAPI(GetPayActivity(), Default.WXAppID);
		api.registerApp(Default.WXAppID);
		if (!api.sendReq(req)) {
			ChangePayView(false, "支付失败");
		}
	}

	// 翼支付: its result is an activity result that the paying screen forwards to BasePayBack. No
	// Bestpay SDK is in the app, so that result is cancelled.
	public static void BasePay(JSONObject orderstr, BaseActivity activity) {
		basePayPending = true;
		BasePayBack(Activity.RESULT_CANCELED);
	}

	// 翼支付原生回调: ignored unless a Bestpay payment is pending.
	public static void BasePayBack(int resultCode) {
		if (!basePayPending) {
			return;
		}
		basePayPending = false;
		if (resultCode == Activity.RESULT_OK) {
			ChangePayView(true, "支付成功");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			ChangePayView(false, "取消支付");
		} else {
			ChangePayView(false, "支付失败");
		}
	}

	// 浦发: the shop's payment page in WebActivity; its mspdpay_* links come back to the paying
	// screen, which hands the state to WebPayBack.
	public static void PFPay(String orderid, BaseActivity activity) {
		activity.OpenUrl("index.php?moudle=wap&control=paycenter&method=mspdpay&order_id=" + orderid);
	}

	// 小浦支付: the same, with the msxppay_* links.
	public static void XPPay(String orderid, BaseActivity activity) {
		activity.OpenUrl("index.php?moudle=wap&control=paycenter&method=xiaopuzhifu&order_id=" + orderid);
	}

	// Web payment pages end with state 0 (success), 1 (failed) or 2 (cancelled).
	public static void WebPayBack(int state) {
		if (state == 0) {
			ChangePayView(true, "支付成功");
		} else if (state == 2) {
			ChangePayView(false, "取消支付");
		} else {
			ChangePayView(false, "支付失败");
		}
	}

	static Activity GetPayActivity() {
		if (payView instanceof Activity) {
			return (Activity) payView;
		} else if (payView instanceof BaseView) {
			return ((BaseView) payView).GetBaseActivity();
		}
		return Default.getActivity();
	}
}
