package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.wxapi.WXEntryActivity;
import com.zallabex.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ShopServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        login = StubServer.open(LoginActivity.class, new Intent().putExtra("AnimAction", 1));
    }

    private void logIn(String username, String password) throws Exception {
        ((EditText) login.findViewById(R.id.txt_username)).setText(username);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.btn_login_click(null);
        StubServer.settle();
    }

    @Test
    public void loginFromTheAccountTabShowsTheAccount() throws Exception {
        MainActivity main = StubServer.open(MainActivity.class, new Intent());
        View cell = new View(main);
        cell.setTag("4");
        main.tap_index_down_click(cell);
        StubServer.settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(main.findViewById(R.id.lab_username).isShown());

        login = StubServer.open(LoginActivity.class, started);
        logIn(server.testMember().get("username").getAsString(), server.testMember().get("password").getAsString());
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra("islogin", false));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        StubServer.settle();
        assertTrue(main.findViewById(R.id.lab_username).isShown());
        assertEquals("测试会员", ((TextView) main.findViewById(R.id.lab_username)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        logIn(" ", "x");
        assertEquals("用户名不能为空", StubServer.dialog());
        logIn("13800000001", "");
        assertEquals("密码不能为空", StubServer.dialog());
        logIn("13800000001", "wrong");
        assertEquals("用户名或密码错误", StubServer.dialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backReturnsNotLoggedIn() {
        login.findViewById(R.id.btn_back).performClick();
        assertTrue(login.isFinishing());
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("islogin", true));
    }

    @Test
    public void theFifthLogoTapFillsTheTestAccount() throws Exception {
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.login_logo).performClick();
        }
        StubServer.settle();
        final EditText name = (EditText) login.findViewById(R.id.txt_username);
        assertEquals("", name.getText().toString());
        login.findViewById(R.id.login_logo).performClick();
        StubServer.idleUntil(() -> name.length() > 0);
        assertEquals("13800000001", name.getText().toString());
        assertEquals("test1234", ((EditText) login.findViewById(R.id.txt_password)).getText().toString());
    }

    @Test
    public void weixinLoginOfAnUnboundAccountOpensTheBindScreen() throws Exception {
        login.tap_weixin_click(null);
        Intent reply = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        StubServer.settle();
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx", bind.getStringExtra("type"));
        for (String key : new String[]{"access_token", "openid", "unionid", "refresh_token"}) {
            assertFalse(key, bind.getStringExtra(key).isEmpty());
        }
    }

    @Test
    public void qqLoginOfABoundAccountLogsIn() throws Exception {
        login.tap_qq_click(null);
        StubServer.settle();
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals("qq", bind.getStringExtra("type"));
        assertNull(shadowOf(login).getResultIntent());

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", "13800000001");
        para.put("password", "test1234");
        para.put("access_token", bind.getStringExtra("access_token"));
        para.put("openid", bind.getStringExtra("openid"));
        assertEquals(1, Default.CheckServerStatus(StubServer.post("qq_bind_account_hand", para)));
        login = StubServer.open(LoginActivity.class, new Intent().putExtra("AnimAction", 1));
        login.tap_qq_click(null);
        StubServer.settle();
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("islogin", false));
    }
}
