package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
    }

    private static String text(CouponActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void claimingCountsOnceThenSaysAlreadyClaimed() throws Exception {
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
        CouponActivity a = StubServer.open(CouponActivity.class, new Intent().putExtra("ruleid", "2"));
        assertEquals("已领取x0 满100减15 15.00", text(a, R.id.get_count) + " " + text(a, R.id.name) + " " + text(a, R.id.money));
        a.findViewById(R.id.btn_get).performClick();
        StubServer.settle();
        assertEquals("已领取x1", text(a, R.id.get_count));
        a.findViewById(R.id.btn_get).performClick();
        StubServer.settle();
        assertEquals("您已领取优惠券,请及时使用", StubServer.dialog());
    }

    @Test
    public void givingUpTheLoginClosesTheScreen() throws Exception {
        StubServer.open(LoginActivity.class, new Intent());
        CouponActivity a = StubServer.open(CouponActivity.class, new Intent().putExtra("ruleid", "2"));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("islogin", false));
        assertTrue(a.isFinishing());
    }
}
