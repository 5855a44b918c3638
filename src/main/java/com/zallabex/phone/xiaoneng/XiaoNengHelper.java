/*
 * Wraps the Ntalker customer-service chat SDK. InitSDK enables debug mode, initialises the SDK
 * with siteid and sdkkey, prepares a notification ringtone, registers this object as the SDK
 * listener and stores the session id as the user id. LoginToXiaoNeng and OpenChat then use these
 * fields. The listener callbacks play the ringtone for incoming messages, post a notification for
 * unread messages and show a toast for errors, and Release destroys the SDK.
 */
package com.zallabex.phone.xiaoneng;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.XNSDKListener;

import com.tencent.open.utils.Global;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;

public class XiaoNengHelper implements XNSDKListener {
    //小能SDK所需变量
    public String siteid="YOUR_SITE_ID";//企业ID为 （例：kf_1000）
    public String sdkkey="YOUR_SDK_KEY";//身份验证Key
    public String userid = "";//用户id，确定唯一性，必填,用户的SessionId
    public String username = "";//用户昵称，非必填
    public int userlevel =0;//用户级别，非必填
    public String settingid = "YOUR_SETTING_ID";//技能组ID
    public String groupName="";//技能组名字

    public Ringtone ringtonenotification = null;//提示铃声
    public Context m_AppContext=null;
    public Activity m_Activity=null;
    public XiaoNengHelper(Context _context,Activity _activity){
        m_AppContext=_context;
        m_Activity=_activity;
    }
    public void InitSDK(){
        // Debug mode is always turned on, and its result code is only logged.
        boolean OpenDebug=true;//开启调试模式

        int debugresult = Ntalker.getInstance().enableDebug(OpenDebug);
        if(debugresult == 0){
            Log.e("enableDebug","执行成功");
        }else{
            Log.e("enableDebug","执行失败，错误码:" + debugresult);
        }

        // A failed initialisation is only logged; the rest of the setup continues anyway.
        int initresult =  Ntalker.getInstance().initSDK(m_AppContext,siteid,sdkkey);
        if(initresult == 0){
            Log.e("initSDK","初始化SDK成功");
        }else{
            Log.e("initSDK","初始化SDK失败，错误码:" + initresult);
        }

        //客服端会话结束时间设置
        Ntalker.getInstance().setCloseChatSessionTime(5);

        // The notification sound is addressed as an android.resource URI built from the package
        // name and the raw resource id.
        Uri	uri = Uri.parse("android.resource://"+ Global.getPackageName() + "/" + R.raw.notification);
        // getRingtone can return null, and onChatMsg checks for that before playing.
        ringtonenotification = RingtoneManager.getRingtone(m_Activity, uri);//铃声的创建

        //为sdk设置监听
        Ntalker.getInstance().setSDKListener(this);

        //判断客服端是否显示卡片，true显示卡片，false不显示卡片
        Ntalker.getInstance().setShowCard(true);

        // An empty username leaves the stored name unchanged.
        SetUserInfo(Default.GetSessionID(false),"");
    }

    public void LoginToXiaoNeng(){
        // When no user id has been stored, login is skipped without any message.
        if(!userid.isEmpty()){
            Ntalker.getInstance().login(userid, username, userlevel);
        }
    }

    public void SetUserInfo(String _userid,String _username){
        // Empty arguments keep the existing values, so this method cannot clear a field; a null
        // argument throws NullPointerException.
        if(!_userid.isEmpty()) {
            userid = _userid;
        }
        if(!_username.isEmpty()) {
            username = _username;
        }
    }

    public void OpenChat(String id){
        ChatParamsBody chatParamsBody = new ChatParamsBody();           //iframe参数设置

        chatParamsBody.startPageTitle = "安卓端";                   //链接中文描述名称

        chatParamsBody.startPageUrl   = "";                             //链接地址
        chatParamsBody.erpParam       = "";                             //ERP透传参数
        chatParamsBody.clickurltoshow_type = 0;               //链接打开方式

        //商品设置
        chatParamsBody.itemparams.clientgoodsinfo_type = 1;   //是否是页面端商品，0，不是，1，是
        chatParamsBody.itemparams.clicktoshow_type = 1;       //是否点击iM中的商品卡片弹出页面商品链接  0，不是 1，是

        //商品设置
        if(id.equals(""))
        {

        }
        else
        {
            chatParamsBody.itemparams.appgoodsinfo_type = 1;
            chatParamsBody.itemparams.goods_id = id;              //商品ID
        }

        // The chat opens in the application context with the stored setting id and group name; the
        // two null arguments are passed on to the SDK.
        int openresult =Ntalker.getInstance().startChat(m_AppContext,settingid,groupName,null,null,chatParamsBody);

        // A failure to open the chat is only logged, and the caller is not told.
        if(openresult == 0){
            Log.e("startChat","打开聊窗成功");
        }else{
            Log.e("startChat","打开聊窗失败，错误码:" + openresult);
        }
    }

    @Override
    public void onClickUrlorEmailorNumber(int contentType, String urlorEmailorNumber) {}

    @Override
    public void onClickMatchedStr(String returnstr, String matchstr) {}

    @Override
    public void onChatMsg(boolean isSelfMsg, String settingid, String settingname, String username, String msgcontent, long msgtime) {
        // Only messages that were not sent by this user trigger the sound.
        if(ringtonenotification != null){
            //判断如果收到的是座席端消息
            if(!isSelfMsg){
                ringtonenotification.play();
            }
        }
    }

    @Override
    public void onUnReadMsg(String settingid, String settingname, String username, String msgcontent, int messagecount) {
        // A count of zero posts nothing; a count of 3 gives settingname + "发来3条消息哦！".
        if(messagecount >0) {
            String unreadmsgstr = settingname + "发来"+messagecount+"条消息哦！";
            //sdk封装的notification提示通知
            NotifyUnReadMsg.getInstance(m_AppContext).setNotiType(R.drawable.visitor, "温都猫客服",
                    unreadmsgstr, MainActivity.class);
        }
    }

    @Override
    public void onClickShowGoods(int appgoodsinfo_type,int clientgoodsinfo_type,String goods_id,String goods_name,String goods_price,String goods_image,String goods_url,String goods_showurl) {}

    @Override
    public void onError(int errorcode) {
        // The SDK error code is shown to the user in a short toast.
        Toast.makeText(m_AppContext, "警告！发生错误（" + errorcode + "）！", Toast.LENGTH_SHORT).show();
    }

    public void Release(){
        // This destroys the shared Ntalker instance for every user of it, not just for this
        // helper.
        Ntalker.getInstance().destroy();
    }

}
