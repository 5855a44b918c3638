package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BindLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static BindLoginActivity open(String type) throws Exception {
        return StubServer.open(BindLoginActivity.class, new Intent().putExtra("type", type).putExtra("access_token", "t")
                .putExtra("openid", "o" + type).putExtra("unionid", "u").putExtra("refresh_token", "r"));
    }

    private static String loginInfo() throws Exception {
        Object info = Default.CheckServerStatusNoMessageBox(StubServer.post("m_user_get_login_info", new HashMap<String, String>()));
        return info == null ? null : new org.json.JSONObject(info.toString()).getString("showname");
    }

    private static void bind(BindLoginActivity a, String username, String password) throws Exception {
        ((TextView) a.findViewById(R.id.txt_username)).setText(username);
        ((TextView) a.findViewById(R.id.txt_password)).setText(password);
        a.btn_bind_click(null);
        StubServer.settle();
    }

    @Test
    public void bindingAnExistingAccountLogsItIn() throws Exception {
        BindLoginActivity a = open("wx");
        bind(a, "13800000001", "test1234");
        assertEquals("true", shadowOf(a).getResultIntent().getStringExtra("isbind"));
        assertEquals("测试会员", loginInfo());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        BindLoginActivity a = open("qq");
        bind(a, "", "test1234");
        assertEquals("用户名不能为空", StubServer.dialog());
        bind(a, "13800000001", " ");
        assertEquals("密码不能为空", StubServer.dialog());
        bind(a, "13800000001", "wrong");
        assertEquals("用户名或密码错误", StubServer.dialog());
        assertFalse(a.isFinishing());
        assertNull(loginInfo());
    }

    @Test
    public void creatingAnAccountLogsTheNewOneIn() throws Exception {
        BindLoginActivity a = open("qq");
        a.btn_create_click(null);
        StubServer.settle();
        assertNotNull(shadowOf(a).getResultIntent().getStringExtra("isbind"));
        assertEquals("QQ用户", loginInfo());
    }
}
