/*
 * Hosts an in-app web page loaded from the "url" intent extra and bridges it to native features.
 * Link requests from the page pass through shouldStartLoadWithRequest, which hands app-scheme
 * addresses to the static WebBrowserNewUrl dispatcher for clipboard, share, navigation, login and
 * payment results. After each page load WebBrowserLoadEnd reads a page meta tag and, for an ad
 * request, fetches data through GetWebAd and passes it back into the page. The share button asks
 * the page script for share content, falling back to the current URL, and then shows the share
 * sheet. Back walks the web history before leaving the screen.
 */
package com.zallabex.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Base.WebBrowser;
import com.zallabex.phone.Base.WebBrowserListener;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.SDK.ShareSdk;
import com.zallabex.phone.SDK.ShareView;
import com.zallabex.phone.User.UserCouponsActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class WebActivity extends BaseActivity {

    private WebBrowser webview;
    ImageView btn_right;
    LoadingView loading;
    ImageView btn_close;

    ShareView shareview;
    /**
     * Set after the first load finishes; from the second load onward the close button appears,
     * giving a way out without stepping back through each page.
     */
    boolean isloadover=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.AddBack();
        final String url=(String)this.GetIntentData("url");
        this.AddRight();
        loading=(LoadingView) findViewById(R.id.loading);

        webview=(WebBrowser) findViewById(R.id.main_view);
        shareview=(ShareView)findViewById(R.id.share_view);

        btn_close=(ImageView)findViewById(R.id.btn_close);
        btn_right=(ImageView)findViewById(R.id.btn_right);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base back directly, bypassing this class's override, so the screen
                // closes even when web history remains.
                WebActivity.super.BackActivity();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.evaluateJavascript("javascript:getAppShareContent()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns the result JSON-encoded, so a string arrives
                        // wrapped in quotes, which are stripped here; a null or shorter result
                        // becomes empty.
                        if(value!=null&&value.length()>=2){
                            value=value.substring(1,value.length()-1);
                        }else{
                            value="";
                        }
                        // Defaults used when the page gives no usable share content: a fixed
                        // title, the launcher icon as thumbnail and the current URL as both
                        // description and link.
                        ShareSdk.registerApp(WebActivity.this);
                        shareview.sharetitle="示例商城";
                        shareview.sharethumbimage= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher,null);
                        shareview.sharedescription=webview.getUrl();
                        shareview.shareurl=webview.getUrl();
                        String[] strs=value.split(",");
                        // Only a reply with exactly four comma-separated fields (image URL, title,
                        // description, link) replaces the defaults; e.g. "a.png,T,D,u" sets title
                        // T, description D, link u and loads a.png as thumbnail. A comma inside
                        // any field changes the count and falls back to the defaults.
                        if(strs!=null&&strs.length==4){
                            shareview.sharetitle=strs[1];
                            shareview.sharedescription=strs[2];
                            shareview.shareurl=strs[3];
                            // The sheet is shown from both Glide callbacks, so it still appears,
                            // with the launcher thumbnail, when the image cannot load.
                            Glide.with(WebActivity.this).load(strs[0]).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    shareview.Show();
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if(resource!=null) {
                                        shareview.sharethumbimage = resource;
                                        shareview.Show();
                                    }else
                                    {
                                        shareview.Show();
                                    }
                                }
                            });
                        }else{
                            shareview.Show();
                        }
                    }
                });

            }
        });
        // Without a url nothing loads and no listener is attached, so link handling and the
        // load-end hook stay inactive.
        if(url!=null) {
            webview.LoadURL(Default.GetDesURL(url));
            webview.setTarget(new WebBrowserListener() {
                @Override
                public void LoadStart(WebBrowser view) {
                }
                @Override
                public void LoadEnd(WebBrowser webBrowser) {
                    if(isloadover){
                        btn_close.setVisibility(View.VISIBLE);
                    }
                    isloadover=true;
                    WebBrowserLoadEnd(WebActivity.this, webBrowser);
                }

                @Override
                public boolean NewUrl(WebBrowser webBrowser,String url) {
                    return WebActivity.this.shouldStartLoadWithRequest(url);
                }
            });
        }
    }
    @Override
    public void BackActivity(){
        // Hardware and toolbar back first step through web history; the screen closes only when
        // there is none left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.BackActivity();
        }
    }

    public void WebBackActivity(){
        super.BackActivity();
    }

    /**
     * Returns false only for an address that is not the home address, not blank, not the current
     * URL, not "#" and not in the app scheme; every other address returns true. The home address
     * also broadcasts the coupons-to-home action, and app-scheme addresses are dispatched to
     * WebBrowserNewUrl.
     */
    public boolean shouldStartLoadWithRequest(String url) {
        if(url.equals("http://www.shop.example/wap/")){
            Intent it=new Intent(UserCouponsActivity.COUPONS_TO_HOME_ACTION);
            sendBroadcast(it);
            return true;
        }else if(!"about:blank".equals(url)&&!webview.GetNowUrl().equals(url)&&!"#".equals(url)){
            if(url.startsWith(Default.APPWebClient)){
                //如果是自定义地址，执行自定义函数
                WebBrowserNewUrl(this,webview,url);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Share sheet from a page action, with no thumbnail and the title reused as description.
     */
    public void ToShare(String title,String url){
        ShareSdk.registerApp(this);
        shareview.sharetitle=title;
        shareview.sharethumbimage=null;
        shareview.sharedescription=title;
        shareview.shareurl=url;
        shareview.Show();
    }

    @Override
    protected void onActivityResult(Bundle bundle) {
        if(bundle!=null&&bundle.containsKey("isrefresh")){
            webview.LoadURL(webview.GetNowUrl());
        }
    }

    /**
     * Plain http addresses open in a new WebActivity; app-scheme addresses are split into an
     * action type and parameters and dispatched by type; the other app prefix opens a new
     * WebActivity on MainURL plus the remainder. Types not listed fall through with no effect.
     */
    public static void WebBrowserNewUrl(final BaseActivity activity, final WebBrowser webBrowser, String url){
        if(url.startsWith("http://")){
            Intent it = new Intent(activity, WebActivity.class);
            it.putExtra("url", url);
            activity.AddActivity(WebActivity.class, 0, it);
        }else if(url.startsWith(Default.APPWebClient)){
            String type=WebBrowser.GetActionType(url);
            HashMap<String, String> actionpara = WebBrowser.GetActionPara(url);
            if("clipboard".equals(type)){
                String value=actionpara.get("text");
                Default.SetClipboardString(value, activity);
                MessageBox.Show("复制成功", activity);
            }else if("share".equals(type)){
                // Sharing needs a WebActivity's share sheet, so from any other screen this action
                // is ignored.
                if(activity instanceof WebActivity){
                    final WebActivity webactivity=(WebActivity)activity;
                    webactivity.ToShare(actionpara.get("title"),actionpara.get("url"));
                }
            }else if("back".equals(type)){
                webBrowser.goBack();
                if(actionpara.containsKey("isrefresh")){
                }
            }else if("nowurl".equals(type)){
                webBrowser.LoadURL(actionpara.get("url"));
            }else if("gotologin".equals(type)){
                activity.CheckUserIsLogin(true,new BaseActivity.CheckUserIsLoginBack() {
                    @Override
                    public void OnBack(boolean isok) {

                    }
                });
            }else if ("mspdpay_success".equals(type)){
                // Both payment action families return to the previous screen with pay=true and
                // state 0 for success, 1 for failure and 2 for cancel.
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 0);
                activity.BackActivity(intent);
            }else if ("mspdpay_fail".equals(type)){
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 1);
                activity.BackActivity(intent);
            }else if ("mspdpay_cancel".equals(type)){
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 2);
                activity.BackActivity(intent);
            }else if ("msxppay_success".equals(type)){
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 0);
                activity.BackActivity(intent);
            }else if ("msxppay_fail".equals(type)){
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 1);
                activity.BackActivity(intent);
            }else if ("msxppay_cancel".equals(type)){
                Intent intent = new Intent();
                intent.putExtra("pay", true);
                intent.putExtra("state", 2);
                activity.BackActivity(intent);
            }
        }else if(url.startsWith(Default.APPWebNewURL)){
            // Drops the prefix plus three more characters and surrounding whitespace, then appends
            // what remains to MainURL.
            String para=url.substring(Default.APPWebNewURL.length()+3).trim();
            Intent it = new Intent(activity, WebActivity.class);
            it.putExtra("url", Default.MainURL + para);
            activity.AddActivity(WebActivity.class, 0, it);
        }
    }

    /**
     * Reads the storecodeinfo meta value; only an "ad" action triggers a fetch by its id, whose
     * result is run in the page through RunFunciton.
     */
    public static void WebBrowserLoadEnd(final BaseActivity activity, final WebBrowser webBrowser){
        webBrowser.GetMetaContent("storecodeinfo", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.obj!=null){
                    String info=msg.obj.toString();
                    String type = WebBrowser.GetActionType(info);
                    HashMap<String, String> actionpara = WebBrowser.GetActionPara(info);
                    if("ad".equals(type)){
                        String id=actionpara.get("id");
                        WebActivity.GetWebAd(id, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                webBrowser.RunFunciton(msg.obj.toString());
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Answers the handler once per server reply: "[]" when the status check yields null, otherwise
     * the array's JSON passed through Default.URLEncoded twice.
     */
    public static void GetWebAd(String id,final Handler handler){
        Default.PostServerInfo("block_get_data", "md5value", id, new ServerInfo.ServerJsonBack() {
            @Override
            public void OnJsonObject(String strjson) {
                Object json= Default.CheckServerStatusNoMessageBox(strjson);
                Message mess=new Message();
                if(json==null){
                    mess.obj="[]";
                }else{
                    JSONArray arr=(JSONArray)json;
                    mess.obj=Default.URLEncoded(Default.URLEncoded(arr.toString()));
                }
                handler.sendMessage(mess);
            }
        });
    }
}
