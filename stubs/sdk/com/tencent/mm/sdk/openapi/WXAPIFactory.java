// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written from
// wxapi/WXPayEntryActivity and the app's glue. There is no WeChat client here: sendReq answers
// every request with errCode -2 (cancelled), never paid, by opening the app's entry activity
// (wxapi.WXPayEntryActivity for pay, wxapi.WXEntryActivity otherwise) with the reply in the Intent,
// when the app declares that activity; handleIntent hands such a reply to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String RESP_TYPE = "wx_standin_resp_type";
    private static final String RESP_ERRCODE = "wx_standin_resp_errcode";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String entry = req.getType() == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                Intent intent = new Intent().setClassName(context, context.getPackageName() + entry);
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    return false;
                }
                intent.putExtra(RESP_TYPE, req.getType());
                intent.putExtra(RESP_ERRCODE, -2);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(RESP_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(RESP_TYPE, 0), intent.getIntExtra(RESP_ERRCODE, -1)));
                return true;
            }
        };
    }
}
