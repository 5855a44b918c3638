// Stand-in for the old WeChat SDK's web-page share request, written from what SDK/ShareSdk hands
// it (a title, a description, a link, an optional thumbnail, friend or moments).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendWebpageReq extends BaseReq {
    public String title;
    public String description;
    public String url;
    public Bitmap thumb;
    public boolean timeline;

    @Override
    public int getType() {
        return 2;
    }
}
