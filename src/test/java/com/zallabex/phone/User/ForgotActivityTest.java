/*
 * Walks the password reset screen through its steps. The test enters the mobile number, requests
 * an SMS code, reads the code the stub server issued through smsCode, submits it, then sets a new
 * password. Success is checked by logging in with the new password through the server. The other
 * tests go back to step one during the countdown and ask again, and open the screen in
 * change-password mode to check its title and validation messages.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Test
    public void resetThePasswordWithTheSmsCode() throws Exception {
        final com.zallabex.stub.ShopServer server = start();
        ForgotActivity a = open(ForgotActivity.class, new Intent().putExtra("AnimAction", 1));
        assertEquals("忘记密码", text(a, R.id.top_title));
        ((TextView) a.findViewById(R.id.txt_mobile)).setText("13800000001");
        a.btn_get_code_click(null);
        // smsCode stays null until the server has handled the send, so the wait ends only once a
        // code exists.
        idleUntil(() -> server.smsCode("13800000001") != null);
        settle();
        ((TextView) a.findViewById(R.id.txt_code)).setText(server.smsCode("13800000001"));
        a.btn_post_click(null);
        ((TextView) a.findViewById(R.id.txt_password)).setText("newpass9");
        a.btn_reg_click(null);
        settle();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isupdate", false));
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", "13800000001");
        para.put("password", "newpass9");
        assertNotNull(Default.CheckServerStatus(post("passport_login", para)));
    }

    @Test
    public void sendingAgainFromStepOneKeepsOneCountdown() throws Exception {
        final com.zallabex.stub.ShopServer server = start();
        ForgotActivity a = open(ForgotActivity.class, new Intent().putExtra("AnimAction", 1));
        ((TextView) a.findViewById(R.id.txt_mobile)).setText("13800000001");
        a.btn_get_code_click(null);
        idleUntil(() -> server.smsCode("13800000001") != null);
        settle();
        // BackActivity returns to step one while the first countdown is still running, and the
        // code is then requested again.
        a.BackActivity();
        long sent = System.currentTimeMillis();
        a.btn_get_code_click(null);
        settle();
        Thread.sleep(3000);
        settle();
        String shown = text(a, R.id.btn_get_repcode);
        // The label minus its suffix must be at least 60 minus the whole seconds since the second
        // send. After about 3 s that bound is 60 − 3 = 57, so a shown 57 or 58 passes and a lower
        // number fails.
        assertTrue("one second a tick: " + shown, Integer.parseInt(shown.replace("秒后重新获取", "")) >= 60 - (System.currentTimeMillis() - sent) / 1000);
    }

    @Test
    public void changePasswordTitleAndItsCheckedMistakes() throws Exception {
        start();
        ForgotActivity a = open(ForgotActivity.class, new Intent().putExtra("updatepassword", true));
        assertEquals("修改密码", text(a, R.id.top_title));
        a.btn_get_code_click(null);
        assertEquals("手机号码不能为空", dialog());
        ((TextView) a.findViewById(R.id.txt_mobile)).setText("13900000009");
        a.btn_get_code_click(null);
        idleUntil(() -> "该手机号未注册".equals(dialog()));
        a.btn_post_click(null);
        assertEquals("短信验证码不能为空", dialog());
    }
}
