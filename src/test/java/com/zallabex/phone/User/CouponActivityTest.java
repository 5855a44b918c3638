/*
 * Checks the coupon claim screen opened for rule "2". A logged-in member sees the claim count,
 * name and amount; a first claim raises the count to one, and a second shows the already-claimed
 * message. Without a login the screen starts the login screen, and a login result of false closes
 * it.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallabex.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void claimingCountsOnceThenSaysAlreadyClaimed() throws Exception {
        loggedIn();
        CouponActivity a = open(CouponActivity.class, new Intent().putExtra("ruleid", "2"));
        assertEquals("已领取x0 满100减15 15.00", text(a, R.id.get_count) + " " + text(a, R.id.name) + " " + text(a, R.id.money));
        a.findViewById(R.id.btn_get).performClick();
        settle();
        assertEquals("已领取x1", text(a, R.id.get_count));
        // The second press is answered with the already-claimed dialog instead of raising the
        // count again.
        a.findViewById(R.id.btn_get).performClick();
        settle();
        assertEquals("您已领取优惠券,请及时使用", dialog());
    }

    @Test
    public void givingUpTheLoginClosesTheScreen() throws Exception {
        CouponActivity a = open(CouponActivity.class, new Intent().putExtra("ruleid", "2"));
        // The login screen is not started within open itself, so the test idles until a started
        // activity is queued.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("islogin", false));
        assertTrue(a.isFinishing());
    }
}
