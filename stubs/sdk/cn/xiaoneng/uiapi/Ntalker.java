// Stand-in for the XiaoNeng customer-service SDK's entry point Ntalker (cn.xiaoneng.uiapi),
// written from the calls in xiaoneng/XiaoNengHelper and MainActivity. There is no chat service
// here: it keeps what init, login and setSDKListener hand it; startChat answers 0 only after
// initSDK and login and logs the chat it was asked to open, else a non-zero code.
package cn.xiaoneng.uiapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.xiaoneng.coreapi.ChatParamsBody;

public class Ntalker {
    private static Ntalker instance;

    private boolean debug;
    private Context context;
    private String siteId;
    private String sdkKey;
    private int closeChatSessionTime;
    private XNSDKListener listener;
    private boolean showCard;
    private String userId;
    private String userName;
    private int userLevel;

    public static synchronized Ntalker getInstance() {
        if (instance == null) {
            instance = new Ntalker();
        }
        return instance;
    }

    public int enableDebug(boolean debug) {
        this.debug = debug;
        return 0;
    }

    /** 0 when a context and a site id are given, else 1. */
    public int initSDK(Context context, String siteId, String sdkKey) {
        if (context == null || siteId == null || siteId.isEmpty()) {
            return 1;
        }
        this.context = context.getApplicationContext();
        this.siteId = siteId;
        this.sdkKey = sdkKey;
        return 0;
    }

    public int setCloseChatSessionTime(int minutes) {
        closeChatSessionTime = minutes;
        return 0;
    }

    public void setSDKListener(XNSDKListener listener) {
        this.listener = listener;
    }

    public void setShowCard(boolean showCard) {
        this.showCard = showCard;
    }

    /** 0 when a user id is given, else 1. */
    public int login(String userId, String userName, int userLevel) {
        if (userId == null || userId.isEmpty()) {
            return 1;
        }
        this.userId = userId;
        this.userName = userName;
        this.userLevel = userLevel;
        return 0;
    }

    /**
     * The two reference parameters are passed as null by the only caller; their meaning is not
     * visible from it. Returns 2 before initSDK, 3 before login, else 0 after logging the chat.
     */
    public int startChat(Context context, String settingId, String groupName, Object extra1, Object extra2,
                         ChatParamsBody params) {
        if (this.context == null) {
            return 2;
        }
        if (userId == null) {
            return 3;
        }
        String goodsId = params != null && params.itemparams != null ? params.itemparams.goods_id : null;
        Log.i("Ntalker", "startChat settingid=" + settingId + " goods_id=" + goodsId + " user=" + userId);
        return 0;
    }

    public void destroy() {
        context = null;
        listener = null;
        userId = null;
    }

    /** Asks the activity for the permissions with the given request code. */
    public void getPermissions(Activity activity, int requestCode, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
