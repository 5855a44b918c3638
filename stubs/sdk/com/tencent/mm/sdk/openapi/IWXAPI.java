// Stand-in for the old WeChat SDK's API object (com.tencent.mm.sdk.openapi), written from
// wxapi/WXPayEntryActivity (handleIntent) and the app's glue (registerApp, sendReq).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
