// Stand-in for the XiaoNeng customer-service SDK's listener interface (cn.xiaoneng.uiapi),
// written from xiaoneng/XiaoNengHelper, which overrides exactly these six methods.
package cn.xiaoneng.uiapi;

public interface XNSDKListener {
    void onClickUrlorEmailorNumber(int contentType, String urlorEmailorNumber);

    void onClickMatchedStr(String returnstr, String matchstr);

    void onChatMsg(boolean isSelfMsg, String settingid, String settingname, String username,
                   String msgcontent, long msgtime);

    void onUnReadMsg(String settingid, String settingname, String username, String msgcontent,
                     int messagecount);

    void onClickShowGoods(int appgoodsinfo_type, int clientgoodsinfo_type, String goods_id,
                          String goods_name, String goods_price, String goods_image,
                          String goods_url, String goods_showurl);

    void onError(int errorcode);
}
