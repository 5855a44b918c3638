// Stand-in for the old WeChat SDK's sign-in request, written from what SDK/LoginSdk.LoginWeiXin
// hands it.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuthReq extends BaseReq {
    public String scope;
    public String state;

    @Override
    public int getType() {
        return 1;
    }
}
