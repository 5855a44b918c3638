/*
 * Robolectric tests of the account tab in MainActivity, run against StubServer's stored data.
 * Before each test the stub server is started, the static BaseActivity.AllBaseActivity list is
 * emptied and a new MainActivity is opened. openAccountTab logs in, runs HomeViewLoadOver, taps
 * the tab cell tagged "4" and settles. The tests then check the summary labels, the balance
 * button, taps made before the login info arrives, logout, and the push switch across a reopened
 * activity.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.FileInfo;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class UserCenterViewTest {
    /**
     * The activity each test drives; the push test replaces it with a reopened one partway
     * through.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        start();
        // AllBaseActivity is static, so activities opened by earlier tests would still be listed
        // without this clear.
        BaseActivity.AllBaseActivity.clear();
        main = open(MainActivity.class, new Intent());
    }

    /** Logs in, then lets the home load's reload of the tab run and shows it. */
    static void openAccountTab(MainActivity main) throws Exception {
        // The caller's own main is used; the tab cell is a bare View whose tag "4" is the same
        // index another test passes to ChangeDownView.
        login();
        main.HomeViewLoadOver();
        View cell = new View(main);
        cell.setTag("4");
        main.tap_index_down_click(cell);
        // Callers assert as soon as this returns, so the pending replies are settled here.
        settle();
    }

    @Test
    public void theAccountTabShowsTheSummary() throws Exception {
        openAccountTab(main);
        assertTrue(main.findViewById(R.id.lab_username).isShown());
        StringBuilder shown = new StringBuilder();
        // Ten labels are read in order, each followed by a space, so the expected string ends with
        // one: name, type, 120, 300, balance with two decimals "88.50", then 5 3 1 2 1.
        for (int id : new int[]{R.id.lab_username, R.id.lab_type, R.id.lab_experience, R.id.lab_point, R.id.lab_balance,
                R.id.lab_endpoint, R.id.lab_pendingpayment, R.id.lab_tobeshipped, R.id.lab_inbound, R.id.lab_tobeevaluated}) {
            shown.append(text(main, id)).append(' ');
        }
        assertEquals("测试会员 普通会员 120 300 88.50 5 3 1 2 1 ", shown.toString());
    }

    @Test
    public void loggedOutTheTabAsksNothingAndOpensNoLogin() throws Exception {
        // HomeViewLoadOver runs while logged out; the username label must stay empty.
        main.HomeViewLoadOver();
        settle();
        assertEquals("", text(main, R.id.lab_username));
        // Drains every started intent; an explicit one, such as a login screen, has a component
        // and fails the check.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void theBalanceButtonOpensItsPage() throws Exception {
        openAccountTab(main);
        assertEquals("充值", text(main, R.id.balance_btn));
        main.findViewById(R.id.balance_btn).performClick();
        assertEquals(Default.MainURL + "public/special/app/recharge.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anEmptyBalanceBlockHidesTheBalanceButton() throws Exception {
        // With that block removed from the stored data, the balance button is expected to be GONE.
        store().getAsJsonObject("blocks").remove("1497002649");
        openAccountTab(main);
        assertEquals(View.GONE, main.findViewById(R.id.balance_btn).getVisibility());
    }

    @Test
    public void balanceAndCouponTapsBeforeTheLoginInfoArrivesAreIgnored() throws Exception {
        login();
        // Marks the user as logged in directly in the stored settings, without going through
        // openAccountTab.
        FileInfo.SetUserString("islogin", "true", main);
        main.HomeViewLoadOver();
        main.ChangeDownView(4);
        // Both taps come before settle(), so they happen before the login info reply is applied;
        // the summary must still fill in afterwards.
        main.findViewById(R.id.tap_balance).performClick();
        main.findViewById(R.id.tap_distribution).performClick();
        settle();
        assertEquals("测试会员", text(main, R.id.lab_username));
    }

    @Test
    public void logoutShowsTheHomeTab() throws Exception {
        openAccountTab(main);
        main.findViewById(R.id.tap_loginout).performClick();
        settle();
        assertFalse(main.findViewById(R.id.lab_username).isShown());
        // The home tab shows as selected when its first tab item's text takes R.color.appcolor.
        assertEquals(main.getResources().getColor(R.color.appcolor), ((TextView) main.findViewById(R.id.tabitemtext1)).getCurrentTextColor());
        assertEquals("false", FileInfo.GetUserString("islogin", main));
        // After logout, the status check on the stub's login-info reply gives null.
        assertNull(Default.CheckServerStatusNoMessageBox(post("m_user_get_login_info", new HashMap<String, String>())));
    }

    @Test
    public void thePushSwitchStopsAndResumesPushAcrossRestarts() throws Exception {
        // The switch label shows the action a tap performs, so "关闭推送" means push is running.
        assertEquals("关闭推送", text(main, R.id.tap_push_text));
        main.findViewById(R.id.tap_push).performClick();
        assertEquals("开启推送", text(main, R.id.tap_push_text));
        assertTrue(JPushInterface.isPushStopped(main));
        // Reopening MainActivity checks that the stopped state and its label outlast the activity.
        main = open(MainActivity.class, new Intent());
        assertEquals("开启推送", text(main, R.id.tap_push_text));
        main.findViewById(R.id.tap_push).performClick();
        assertEquals("关闭推送", text(main, R.id.tap_push_text));
        assertFalse(JPushInterface.isPushStopped(main));
    }
}
