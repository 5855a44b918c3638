package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.WebBrowser;
import com.zallabex.phone.SDK.ShareView;
import com.zallabex.phone.User.LoginActivity;
import com.zallabex.phone.User.UserCouponsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** WebActivity and its WebBrowser against the stub server's skip_url and pages. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * web, view and shadow are reassigned by each open() call, so they always refer to the most
     * recently opened screen.
     */
    private WebActivity web;
    private WebBrowser view;
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private void open(Intent intent) throws Exception {
        web = StubServer.open(WebActivity.class, intent.putExtra("AnimAction", 0));
        view = (WebBrowser) web.findViewById(R.id.main_view);
        shadow = shadowOf(view);
    }

    private void open(String url) throws Exception {
        open(new Intent().putExtra("url", url));
    }

    /** A link tapped in the page: true when the app handled it instead of the web view. */
    private boolean tap(String link) {
        // true means the app handled the link and the web view does not load it.
        return shadow.getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    private void pageFinished() {
        // Reports the view's current URL as finished, the way the web view would after a load.
        shadow.getWebViewClient().onPageFinished(view, view.GetNowUrl());
    }

    private ShareView share() {
        return (ShareView) web.findViewById(R.id.share_view);
    }

    @Test
    public void aPageLoadsThroughSkipUrlAndBackWalksItsHistory() throws Exception {
        open("http://x");
        String loaded = shadow.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(Default.MainURL + "index.php?moudle=interface&control=web&method=skip_url&url="));
        assertEquals("http://x", StubServer.web(loaded));
        // The close button stays hidden after the first finished page and appears once a second
        // one finishes.
        pageFinished();
        assertEquals(View.GONE, web.findViewById(R.id.btn_close).getVisibility());
        pageFinished();
        assertEquals(View.VISIBLE, web.findViewById(R.id.btn_close).getVisibility());
        // Back steps through the history while canGoBack is true, and finishes the screen once it
        // is false.
        shadow.setCanGoBack(true);
        web.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutAUrlNothingLoads() throws Exception {
        open(new Intent());
        assertNull(shadow.getLastLoadedUrl());
    }

    @Test
    public void thePrivacyAndAgreementLinksOfTheLoginScreenShowTheServersPages() throws Exception {
        LoginActivity login = StubServer.open(LoginActivity.class, new Intent().putExtra("AnimAction", 0));
        login.ysxy_click(null);
        Intent started = shadowOf(login).getNextStartedActivity();
        // The expected URL keeps the double slash between MainURL and "/public".
        assertEquals(Default.MainURL + "/public/special/app/wdm_ysxy.html", started.getStringExtra("url"));
        open(started);
        // Two web() steps from the loaded address reach the page's HTML.
        assertTrue(StubServer.web(StubServer.web(shadow.getLastLoadedUrl())).contains("<title>隐私政策</title>"));
        // The first result is delivered before the second link is tapped, so each tap starts its
        // own activity.
        shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
        login.yhxy_click(null);
        open(shadowOf(login).getNextStartedActivity());
        assertTrue(StubServer.web(StubServer.web(shadow.getLastLoadedUrl())).contains("<h1>用户协议</h1><div id=\"ad\"></div><p>注册即表示"));
    }

    @Test
    public void theShareButtonSharesWhatThePageGivesElseThePage() throws Exception {
        open("http://x");
        web.findViewById(R.id.btn_right).performClick();
        // The share button asks the page for its share content through script.
        assertEquals("javascript:getAppShareContent()", shadow.getLastEvaluatedJavascript());
        // A page answering "null" is shared with the default title "示例商城".
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("示例商城", share().sharetitle);
        assertEquals(View.VISIBLE, share().getVisibility());
        share().findViewById(R.id.share_cancel).performClick();
        web.findViewById(R.id.btn_right).performClick();
        // The answer is a quoted "image,title,description,url" string: "i.png,t,d,u" gives the
        // title t and the URL u; the image is fetched before the panel shows, hence idleUntil.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + Default.MainURL + "i.png,t,d,u\"");
        StubServer.idleUntil(() -> share().getVisibility() == View.VISIBLE);
        assertEquals("t", share().sharetitle);
        assertEquals("u", share().shareurl);
        assertNotNull(share().sharethumbimage);
    }

    @Test
    public void copyAndShareLinksActInThePage() throws Exception {
        open("http://x");
        // The text travels URL-encoded and is copied decoded, followed by a "复制成功" alert.
        assertTrue(tap("storecodeweb://clipboard?text=" + Default.URLEncoded("邀请码 AB3")));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 AB3", clip.getText().toString());
        assertEquals("复制成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The encoded url keeps its own "&b=2" instead of splitting the link's parameters.
        assertTrue(tap("storecodeweb://share?title=" + Default.URLEncoded("好物") + "&url=" + Default.URLEncoded("http://z/?a=1&b=2")));
        assertEquals(View.VISIBLE, share().getVisibility());
        assertEquals("好物", share().sharetitle);
        assertEquals("http://z/?a=1&b=2", share().shareurl);
    }

    @Test
    public void backNowurlAndNewWindowLinks() throws Exception {
        open("http://x");
        // A plain http link is left to the web view (false).
        assertFalse(tap("http://y/"));
        // nowurl loads the decoded address in the same view.
        assertTrue(tap("storecodeweb://nowurl?url=" + Default.URLEncoded("http://z/")));
        assertEquals("http://z/", shadow.getLastLoadedUrl());
        shadow.setCanGoBack(true);
        assertTrue(tap("storecodeweb://back"));
        assertEquals(1, shadow.getGoBackInvocations());
        WebActivity.WebBrowserNewUrl(web, view, "http://y/");
        Intent child = shadowOf(web).getNextStartedActivity();
        assertEquals("http://y/", child.getStringExtra("url"));
        shadow.getWebViewClient().onPageStarted(view, "http://w/", null);
        shadowOf(web).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("isrefresh", true));
        assertEquals("http://w/", shadow.getLastLoadedUrl());
        WebActivity.WebBrowserNewUrl(web, view, "storecodenewurl://index.php?moudle=wap");
        assertEquals(Default.MainURL + "index.php?moudle=wap", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void theLoginLinkOpensLoginOnlyWhenLoggedOut() throws Exception {
        open("http://x");
        assertTrue(tap("storecodeweb://gotologin"));
        StubServer.settle();
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(web).receiveResult(login, Activity.RESULT_CANCELED, null);
        StubServer.login();
        // Once logged in, the same link must start nothing; its return value is not checked here.
        tap("storecodeweb://gotologin");
        StubServer.settle();
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void thePagesAdBlockIsHandedToItsScriptEncodedTwice() throws Exception {
        open(Default.MainURL + "index.php?moudle=plugin&control=app&method=call&plugin_name=wendumaoapp&func=main_more_service");
        // The page carries its ad block key in a storecodeinfo meta tag.
        Matcher meta = Pattern.compile("name=\"storecodeinfo\" content=\"([^\"]+)\"").matcher(StubServer.web(StubServer.web(shadow.getLastLoadedUrl())));
        assertTrue(meta.find());
        pageFinished();
        // JSONObject.quote makes the value a JS string literal, the form in which
        // evaluateJavascript callbacks deliver strings.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(meta.group(1)));
        StubServer.settle();
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("AppRunFunction('"));
        // "AppRunFunction('" is 16 characters and "')" ends the call, so the substring is the
        // argument, which is URL-decoded twice into a JSON array of two ads.
        JSONArray ads = new JSONArray(URLDecoder.decode(URLDecoder.decode(js.substring(16, js.length() - 2), "UTF-8"), "UTF-8"));
        assertEquals(2, ads.length());
        assertEquals("application/data/attach/ad/service1.png", ads.getJSONObject(0).getString("image"));
    }

    @Test
    public void aFailedAdCallGivesAnEmptyList() throws Exception {
        open("http://x");
        Default.DesIV = new byte[8];
        // A one-element array lets the anonymous Handler hand its result back to the test.
        final Object[] ads = new Object[1];
        WebActivity.GetWebAd("1502236805", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ads[0] = msg.obj;
            }
        });
        StubServer.idleUntil(() -> ads[0] != null);
        // A failed call still delivers a message whose obj is "[]".
        assertEquals("[]", ads[0]);
    }

    @Test
    public void theShopsWapHomeClosesTheWebScreen() throws Exception {
        open("http://x");
        // The shop's wap home link is handled by the app: it sends COUPONS_TO_HOME_ACTION as the
        // latest broadcast and the web screen finishes.
        assertTrue(tap("http://www.shop.example/wap/"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(UserCouponsActivity.COUPONS_TO_HOME_ACTION, sent.get(sent.size() - 1).getAction());
        StubServer.settle();
        assertTrue(web.isFinishing());
    }
}
