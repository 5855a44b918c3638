// Stand-in for the old WeChat SDK's reply to a sign-in request (SendAuthReq), written from
// SDK/LoginSdk.WXLoginBack. There is no WeChat server to exchange a sign-in code with, so the
// reply carries the stand-in account's tokens themselves.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuthResp extends BaseResp {
    public final String access_token;
    public final String refresh_token;
    public final String openid;
    public final String unionid;

    public SendAuthResp(String access_token, String refresh_token, String openid, String unionid) {
        super(1, 0);
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.openid = openid;
        this.unionid = unionid;
    }
}
