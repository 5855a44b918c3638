/*
 * Checks the reply helpers in Default against the in-process StubServer: each test posts a server
 * action, then feeds the raw reply to CheckServerStatus or CheckServerStatusNoMessageBox. These
 * return null on a failure and the reply's payload on success. The login tests depend on call
 * order, because the stub keeps the session between posts. The remaining tests cover DES replies,
 * unicode escapes and the clipboard.
 */
package com.zallabex.phone.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.User.LoginActivity;
import com.zallabex.stub.ShopServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DefaultServerTest {
    /**
     * The stub's test member record; its username and password drive the logins, and its member_id
     * and showname are what the login-info reply must echo.
     */
    private JsonObject member;

    @Before
    public void setUp() throws Exception {
        // Started before each test so every post below has a server to answer it; testMember gives
        // the credentials that server accepts.
        ShopServer server = StubServer.start();
        member = server.testMember();
        // Default needs a current screen for its session id and message boxes.
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /**
     * Builds the form fields passport_login takes. Only username and password vary between
     * callers; is_remember is always "1", store_username is empty and systemname is "Android".
     */
    private static HashMap<String, String> login(String username, String password) {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", username);
        para.put("password", password);
        para.put("is_remember", "1");
        para.put("store_username", "");
        para.put("systemname", "Android");
        return para;
    }

    @Test
    public void loginInfoFailsUntilLoggedIn() throws Exception {
        // Before any login the login-info action fails, and the no-message-box check reports that
        // as null without raising a dialog.
        String reply = StubServer.post("m_user_get_login_info", new HashMap<String, String>());
        assertNull(Default.CheckServerStatusNoMessageBox(reply));

        reply = StubServer.post("passport_login", login(member.get("username").getAsString(), member.get("password").getAsString()));
        // A successful login returns a non-null payload, and the session it opens is what lets the
        // next login-info post succeed.
        assertNotNull(Default.CheckServerStatus(reply));

        reply = StubServer.post("m_user_get_login_info", new HashMap<String, String>());
        // On success the payload is the member's JSON object, so its ids can be compared with the
        // stub's record.
        JSONObject info = (JSONObject) Default.CheckServerStatusNoMessageBox(reply);
        assertNotNull(info);
        assertEquals(member.get("member_id").getAsString(), info.getString("member_id"));
        assertEquals(member.get("showname").getAsString(), info.getString("showname"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String reply = StubServer.post("passport_login", login(member.get("username").getAsString(), "wrong"));
        assertNull(Default.CheckServerStatus(reply));

        // The failing check must have raised an alert whose text is the server's own message, read
        // through the Robolectric shadow.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());

        // A refused login leaves no session, so login info still fails.
        reply = StubServer.post("m_user_get_login_info", new HashMap<String, String>());
        assertNull(Default.CheckServerStatusNoMessageBox(reply));
    }

    @Test
    public void desHelpersWithoutIvReadTheServersReplies() throws Exception {
        String reply = StubServer.post("m_user_get_login_info", new HashMap<String, String>());
        // A reply begins with its 8-character DES key and the rest is the ciphertext, so the
        // IV-less DesDecrypt must read it. The round trip asserts that text encrypted without an
        // IV decrypts with Default.DesIV.
        String deskey = reply.substring(0, 8);
        assertNotNull(Security.DesDecrypt(reply.substring(8), deskey));
        assertEquals("1", Security.DesDecrypt(Security.DesEncrypt("1", deskey), deskey, Default.DesIV));
    }

    @Test
    public void unicodeEscapesEndingInAShortOneTurnIntoText() {
        assertEquals("中文 \\u5", Default.UnicodeToString("\\u4e2d\\u6587 \\u5"));
    }

    @Test
    public void emptyClipboardReadsAsEmptyText() {
        // With nothing copied, the helper returns the empty string rather than null.
        assertEquals("", Default.GetClipboardString(RuntimeEnvironment.getApplication()));
    }
}
