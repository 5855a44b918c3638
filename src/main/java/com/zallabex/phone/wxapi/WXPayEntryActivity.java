/*
 * Receives WeChat SDK callbacks for a payment, forwards the payment result to PaySdk.ChangePayView
 * and then closes itself. isover and isload coordinate the close. Whichever of onResp and
 * viewFirstLoad runs second calls BackActivity, so the activity is closed only after both events
 * have happened.
 */
package com.zallabex.phone.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.SDK.PaySdk;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	boolean isover=false;
	boolean isload=false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// handleIntent sends the SDK request or response carried by the intent to onReq or onResp
    	// on this activity.
    	api = WXAPIFactory.createWXAPI(this, Default.WXAppID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void viewFirstLoad() {
		if(isover){
			BackActivity();
		}
		isload=true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newer intent when the activity is reused, and that
		// intent is handled the same way as in onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if( resp.getType() == 5 ) {
			// errCode 0 reports success, -1 reports failure and -2 reports cancellation; any other
			// code updates nothing, but the activity still closes.
			if(resp.errCode==0){
				PaySdk.ChangePayView(true, "支付成功");
			}else if(resp.errCode==-1){
				PaySdk.ChangePayView(false, "支付失败");
			}else if(resp.errCode==-2){
				PaySdk.ChangePayView(false, "取消支付");
			}
		}
		// BackActivity is called here only if the view has already loaded; otherwise viewFirstLoad
		// closes the activity later because isover is set.
		if(isload){
			BackActivity();
		}
		isover=true;
	}

}
