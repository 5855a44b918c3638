package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ShopServer server;
    private RegisterActivity reg;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        reg = StubServer.open(RegisterActivity.class, new Intent().putExtra("AnimAction", 1));
    }

    private void set(int id, String text) {
        ((TextView) reg.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewAccountIn() throws Exception {
        set(R.id.txt_mobile, "13900000009");
        reg.btn_get_code_click(null);
        StubServer.idleUntil(() -> reg.findViewById(R.id.view2).getVisibility() == View.VISIBLE);
        assertEquals("短信验证码已发送至：13900000009", ((TextView) reg.findViewById(R.id.lab_sendmessage)).getText().toString());
        assertFalse(reg.findViewById(R.id.btn_get_repcode).isEnabled());
        set(R.id.txt_code, server.smsCode("13900000009"));
        reg.btn_post_click(null);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.view3).getVisibility());
        set(R.id.txt_password, "pass5678");
        reg.btn_reg_click(null);
        StubServer.settle();
        assertTrue(shadowOf(reg).getResultIntent().getBooleanExtra("isreg", false));
        assertEquals("13900000009", new org.json.JSONObject(String.valueOf(com.zallabex.phone.Base.Default.CheckServerStatus(
                StubServer.post("m_user_get_login_info", new java.util.HashMap<String, String>())))).getString("showname"));
    }

    @Test
    public void emptyOrTakenMobileEmptyOrWrongCodeShowTheirMessages() throws Exception {
        reg.btn_get_code_click(null);
        assertEquals("手机号码不能为空", StubServer.dialog());
        set(R.id.txt_mobile, "13800000001");
        reg.btn_get_code_click(null);
        StubServer.idleUntil(() -> !"手机号码不能为空".equals(StubServer.dialog()));
        assertEquals("该手机号已注册", StubServer.dialog());
        assertEquals(View.GONE, reg.findViewById(R.id.view2).getVisibility());

        set(R.id.txt_mobile, "13900000009");
        reg.btn_get_code_click(null);
        StubServer.settle();
        reg.btn_post_click(null);
        assertEquals("短信验证码不能为空", StubServer.dialog());
        set(R.id.txt_code, "x" + server.smsCode("13900000009"));
        reg.btn_post_click(null);
        set(R.id.txt_password, "pass5678");
        reg.btn_reg_click(null);
        StubServer.settle();
        assertEquals("短信验证码错误", StubServer.dialog());
        assertFalse(reg.isFinishing());
    }
}
