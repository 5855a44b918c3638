// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written from
// wxapi/WXPayEntryActivity and the app's glue. There is no WeChat client here: sendReq answers
// a sign-in request (type 1) with this install's stand-in account (tokens and open id made once and
// kept) and every other request with errCode -2 (cancelled), never paid, by opening the app's entry
// activity (wxapi.WXPayEntryActivity for pay, wxapi.WXEntryActivity otherwise) with the reply in the
// Intent, when the app declares that activity; handleIntent hands such a reply to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuthResp;

import java.math.BigInteger;
import java.security.SecureRandom;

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
                intent.putExtra(RESP_ERRCODE, req.getType() == 1 ? 0 : -2);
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
                if (intent.getIntExtra(RESP_TYPE, 0) == 1 && intent.getIntExtra(RESP_ERRCODE, -1) == 0) {
                    SharedPreferences account = account(context);
                    handler.onResp(new SendAuthResp(account.getString("access_token", ""), account.getString("refresh_token", ""),
                            account.getString("openid", ""), account.getString("unionid", "")));
                } else {
                    handler.onResp(new BaseResp(intent.getIntExtra(RESP_TYPE, 0), intent.getIntExtra(RESP_ERRCODE, -1)));
                }
                return true;
            }
        };
    }

    /** This install's stand-in WeChat account, made on first use. */
    private static SharedPreferences account(Context context) {
        SharedPreferences account = context.getApplicationContext().getSharedPreferences("wx_standin", Context.MODE_PRIVATE);
        if (!account.contains("openid")) {
            SecureRandom random = new SecureRandom();
            SharedPreferences.Editor editor = account.edit();
            for (String key : new String[]{"access_token", "refresh_token", "openid", "unionid"}) {
                editor.putString(key, new BigInteger(128, random).toString(16));
            }
            editor.commit();
        }
        return account;
    }
}
