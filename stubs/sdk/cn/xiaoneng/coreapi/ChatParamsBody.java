// Stand-in for the XiaoNeng customer-service SDK's chat parameters (cn.xiaoneng.coreapi), written
// from xiaoneng/XiaoNengHelper.OpenChat, which fills these fields before startChat.
package cn.xiaoneng.coreapi;

public class ChatParamsBody {
    public String startPageTitle;
    public String startPageUrl;
    public String erpParam;
    public int clickurltoshow_type;
    // Written into straight away by the caller, so it is never null.
    public ItemParams itemparams = new ItemParams();

    /** The goods card shown in the chat. */
    public static class ItemParams {
        public int clientgoodsinfo_type;
        public int clicktoshow_type;
        public int appgoodsinfo_type;
        public String goods_id;
    }
}
