// Stand-in for the old WeChat SDK's request base type (com.tencent.mm.sdk.modelbase). The app
// receives it in WXPayEntryActivity.onReq; its glue sends the subclasses PayReq, SendAuthReq and
// SendWebpageReq through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The kind of request; the reply carries the same type (5 is pay, as WXPayEntryActivity reads it). */
    public abstract int getType();
}
