/*
 * Tests the three-step register screen against the stub server. A mobile number gets an SMS code,
 * the code is submitted, then a password and an invitation code complete the account. setUp opens
 * the register screen on top of the login screen. getCode waits for either the issued code or the
 * already-registered dialog, so one helper serves both outcomes. The tests check which step views
 * are shown, the message for each mistake, the new member stored on the server with its inviter,
 * and that asking again from step one keeps one countdown.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ShopServer server;
    private RegisterActivity reg;

    @Before
    public void setUp() throws Exception {
        server = start();
        open(LoginActivity.class, new Intent()); // the screen it is opened from, whose session requests go on after it closes
        reg = open(RegisterActivity.class, new Intent().putExtra("AnimAction", 1));
    }

    private void set(int id, String text) {
        ((TextView) reg.findViewById(id)).setText(text);
    }

    private void getCode(String mobile) throws Exception {
        set(R.id.txt_mobile, mobile);
        reg.btn_get_code_click(null);
        idleUntil(() -> server.smsCode(mobile) != null || "该手机号已注册".equals(dialog()));
        settle();
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewAccountIn() throws Exception {
        getCode("13900000009");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.view2).getVisibility());
        assertEquals("短信验证码已发送至：13900000009", text(reg, R.id.lab_sendmessage));
        // The resend button stays disabled while the countdown runs.
        assertFalse(reg.findViewById(R.id.btn_get_repcode).isEnabled());
        set(R.id.txt_code, server.smsCode("13900000009"));
        reg.btn_post_click(null);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.view3).getVisibility());
        set(R.id.txt_password, "pass5678");
        set(R.id.txt_yqcode, "AB3");
        reg.btn_reg_click(null);
        settle();
        assertTrue(shadowOf(reg).getResultIntent().getBooleanExtra("isreg", false));
        assertNotNull(Default.CheckServerStatusNoMessageBox(post("m_user_get_login_info", new HashMap<String, String>())));
        com.google.gson.JsonObject member = server.store().find("members", "username", "13900000009");
        assertEquals("the invitation code was taken", "1", member.get("invited_by").getAsString());
        // The new member gets its own code: two capitals then a digit, in the same form as "AB3".
        assertTrue("and it has its own", member.get("invite_code").getAsString().matches("[A-Z]{2}[0-9]"));
    }

    @Test
    public void emptyOrTakenMobileEmptyOrWrongCodeShowTheirMessages() throws Exception {
        reg.btn_get_code_click(null);
        assertEquals("手机号码不能为空", dialog());
        getCode("13800000001");
        assertEquals("该手机号已注册", dialog());
        assertEquals(View.GONE, reg.findViewById(R.id.view2).getVisibility());

        getCode("13900000009");
        reg.btn_post_click(null);
        assertEquals("短信验证码不能为空", dialog());
        set(R.id.txt_code, "x");
        // A wrong code is not rejected at step two; the error appears only once register is
        // pressed and the server answers.
        reg.btn_post_click(null);
        reg.btn_reg_click(null);
        settle();
        assertEquals("短信验证码错误", dialog());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void sendingAgainFromStepOneKeepsOneCountdown() throws Exception {
        getCode("13900000009");
        reg.BackActivity();
        long sent = System.currentTimeMillis();
        getCode("13900000009");
        Thread.sleep(3000);
        settle();
        String shown = text(reg, R.id.btn_get_repcode);
        // With about 3 s gone, the label minus its suffix must read at least 60 − 3 = 57; a lower
        // number means the count fell by more than one a second.
        assertTrue("one second a tick: " + shown, Integer.parseInt(shown.replace("秒后重新获取", "")) >= 60 - (System.currentTimeMillis() - sent) / 1000);
    }
}
