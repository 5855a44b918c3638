// Stand-in for the old WeChat SDK's sign-in request, written from SDK/LoginSdk.LoginWeiXin, which
// sends it as it is.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuthReq extends BaseReq {
    @Override
    public int getType() {
        return 1;
    }
}
