// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), written from User/LoginActivity
// (onActivityResultData) and the app's SDK glue (LoginSdk, ShareSdk). There is no QQ client here:
// login signs in as this install's stand-in account (an access token and open id made once and
// kept); shareToQQ keeps what it is given and answers cancelled; onActivityResultData hands a
// login result carried in the result Intent (extra "response", a JSON text) to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Tencent {
    private final String appId;
    private String scope;
    private Bundle lastShare;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context);
        return new Tencent(appId);
    }

    /** No QQ client to sign in with: the listener hears the stand-in account, {access_token, openid}. */
    public int login(Activity activity, String scope, IUiListener listener) {
        this.scope = scope;
        SharedPreferences account = activity.getApplicationContext().getSharedPreferences("qq_standin", Context.MODE_PRIVATE);
        if (!account.contains("openid")) {
            SecureRandom random = new SecureRandom();
            account.edit().putString("access_token", new BigInteger(128, random).toString(16))
                    .putString("openid", new BigInteger(128, random).toString(16)).commit();
        }
        try {
            listener.onComplete(new JSONObject().put("access_token", account.getString("access_token", ""))
                    .put("openid", account.getString("openid", "")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return 0;
    }

    /** No QQ client to share to: the bundle is kept and the listener hears cancel. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
        listener.onCancel();
    }

    /** Returns false when the data carries no login result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null || listener == null || !data.hasExtra("response")) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
