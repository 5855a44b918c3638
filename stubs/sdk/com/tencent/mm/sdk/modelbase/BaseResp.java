// Stand-in for the old WeChat SDK's reply type (com.tencent.mm.sdk.modelbase), written from
// wxapi/WXPayEntryActivity.onResp: getType() (5 is a pay result) and errCode (0 ok, -1 failed,
// -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
