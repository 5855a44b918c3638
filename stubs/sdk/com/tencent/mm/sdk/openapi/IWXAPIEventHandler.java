// Stand-in for the old WeChat SDK's reply handler (com.tencent.mm.sdk.openapi), implemented by
// wxapi/WXPayEntryActivity with exactly these two methods.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
