/*
 * Tests the login screen, which setUp opens fresh against a newly started stub server before each
 * test. A login fills both fields and calls btn_login_click, and the result intent's islogin extra
 * tells the caller whether it worked. The account-tab test feeds that result back to the main
 * screen to see the name appear. Other tests cover the validation messages, the back button, the
 * fill-in after the fifth logo tap, and the Weixin and QQ flows, where an unbound account opens
 * the bind screen and a bound one logs in.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        start();
        login = open(LoginActivity.class, new Intent().putExtra("AnimAction", 1));
    }

    private void logIn(String username, String password) throws Exception {
        ((EditText) login.findViewById(R.id.txt_username)).setText(username);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.btn_login_click(null);
        settle();
    }

    @Test
    public void loginFromTheAccountTabShowsTheAccount() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        View cell = new View(main);
        // Tag "4" picks the account tab, which for a guest starts the login screen captured next.
        cell.setTag("4");
        main.tap_index_down_click(cell);
        settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The login screen is reopened from the intent the main screen actually started, so it
        // gets the same extras.
        login = open(LoginActivity.class, started);
        logIn("13800000001", "test1234");
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra("islogin", false));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        settle();
        assertTrue(main.findViewById(R.id.lab_username).isShown());
        assertEquals("测试会员", text(main, R.id.lab_username));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        logIn(" ", "x");
        assertEquals("用户名不能为空", dialog());
        logIn("13800000001", "");
        assertEquals("密码不能为空", dialog());
        logIn("13800000001", "wrong");
        assertEquals("用户名或密码错误", dialog());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backReturnsNotLoggedIn() {
        login.findViewById(R.id.btn_back).performClick();
        // The default is true, so only an explicit false passes.
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("islogin", true));
    }

    @Test
    public void theFifthLogoTapFillsTheTestAccount() throws Exception {
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.login_logo).performClick();
        }
        // Four taps are not enough: the field stays empty even after settling.
        settle();
        assertEquals("", text(login, R.id.txt_username));
        login.findViewById(R.id.login_logo).performClick();
        idleUntil(() -> !text(login, R.id.txt_username).isEmpty());
        assertEquals("13800000001 test1234", text(login, R.id.txt_username) + " " + text(login, R.id.txt_password));
    }

    @Test
    public void weixinLoginOfAnUnboundAccountOpensTheBindScreen() throws Exception {
        login.tap_weixin_click(null);
        // The intent the Weixin button started is run as the entry activity; its outcome makes the
        // login screen start the bind screen.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        settle();
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("wx", bind.getStringExtra("type"));
        for (String key : new String[]{"access_token", "openid", "unionid", "refresh_token"}) {
            // The key is the assertion message, so a failure names the empty token.
            assertFalse(key, bind.getStringExtra(key).isEmpty());
        }
    }

    @Test
    public void qqLoginOfABoundAccountLogsIn() throws Exception {
        login.tap_qq_click(null);
        settle();
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals("qq", bind.getStringExtra("type"));
        // No result yet: the first QQ login is unbound and only opens the bind screen.
        assertNull(shadowOf(login).getResultIntent());

        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", "13800000001");
        para.put("password", "test1234");
        para.put("access_token", bind.getStringExtra("access_token"));
        para.put("openid", bind.getStringExtra("openid"));
        // Binds the QQ tokens to the account directly on the server, so the second tap finds a
        // bound account and logs in.
        assertEquals(1, Default.CheckServerStatus(post("qq_bind_account_hand", para)));
        login.tap_qq_click(null);
        settle();
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("islogin", false));
    }
}
