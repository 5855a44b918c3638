package com.zallabex.phone.User.lnvitationCode.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of "mycode": {"code", "share_title", "share_context", "share_img"}. The share url is not
 * in the reply; MyCodeFrament builds it from the member id and the code. Every value starts as ""
 * so an entity that never loaded can still be shown.
 */
public class UserCodeEntity {

    private String code = "";
    private String shareTitle = "";
    private String shareContext = "";
    private String shareImg = "";
    private String shareUrl = "";

    public UserCodeEntity() {
    }

    /**
     * A reply without "code" throws here.
     */
    public UserCodeEntity(JSONObject json) throws JSONException {
        code = json.getString("code");
        shareTitle = json.optString("share_title");
        shareContext = json.optString("share_context");
        shareImg = json.optString("share_img");
    }

    public String getCode() {
        return code;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContext() {
        return shareContext;
    }

    // 分享图片地址
    public String getShareImg() {
        return shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
