/*
 * Exercises the screen that links a third-party login to a shop account. Each test opens it with a
 * type ("wx" or "qq") and token extras, fills the user name and password fields, and presses bind
 * or create. Success is read back in two ways: from the result intent the screen sets, and from
 * the server's login-info call, whose showname names the member now logged in.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BindLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    /**
     * The openid is "o" plus the type, so the two types never share an openid.
     */
    private static BindLoginActivity open(String type) throws Exception {
        return StubServer.open(BindLoginActivity.class, new Intent().putExtra("type", type).putExtra("access_token", "t")
                .putExtra("openid", "o" + type).putExtra("unionid", "u").putExtra("refresh_token", "r"));
    }

    private static String loggedInAs() throws Exception {
        // A null status result maps to null, so a failed bind shows up as no logged-in member.
        Object info = Default.CheckServerStatusNoMessageBox(post("m_user_get_login_info", new HashMap<String, String>()));
        return info == null ? null : ((JSONObject) info).getString("showname");
    }

    private static void bind(BindLoginActivity a, String username, String password) throws Exception {
        ((TextView) a.findViewById(R.id.txt_username)).setText(username);
        ((TextView) a.findViewById(R.id.txt_password)).setText(password);
        a.btn_bind_click(null);
        settle();
    }

    @Test
    public void bindingAnExistingAccountLogsItIn() throws Exception {
        BindLoginActivity a = open("wx");
        bind(a, "13800000001", "test1234");
        assertEquals("true", shadowOf(a).getResultIntent().getStringExtra("isbind"));
        assertEquals("测试会员", loggedInAs());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        BindLoginActivity a = open("qq");
        bind(a, "", "test1234");
        assertEquals("用户名不能为空", dialog());
        // A lone space is reported as an empty password, just like an empty field.
        bind(a, "13800000001", " ");
        assertEquals("密码不能为空", dialog());
        bind(a, "13800000001", "wrong");
        // The wrong password is only known after a server round trip. The test therefore waits for
        // that message, unlike the two empty-field checks, which read the dialog at once.
        idleUntil(() -> "用户名或密码错误".equals(dialog()));
        assertFalse(a.isFinishing());
        assertNull(loggedInAs());
    }

    @Test
    public void creatingAnAccountLogsTheNewOneIn() throws Exception {
        BindLoginActivity a = open("qq");
        a.btn_create_click(null);
        idleUntil(() -> shadowOf(a).getResultIntent() != null);
        assertEquals("QQ用户", loggedInAs());
    }
}
