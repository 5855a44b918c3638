/*
 * Tests for the coupon list screen. A logged-in member claims rule "2" through the stub server,
 * then UserCouponsActivity is opened with memberid 1 and its adapter rows are built directly with
 * getView. The tests check the card texts, the geometry of the card background, a reload that
 * fails after logout, coupons with short or missing dates, and the go-shopping link, which closes
 * the screen and returns MainActivity to its home tab.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserCouponsActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void theCardsShowTheClaimedCouponsAndAFailedReloadKeepsThem() throws Exception {
        loggedIn();
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("ruleid", "2");
        // The claim happens before the screen opens, so the first load already holds the two rows
        // asserted below.
        post("member_get_coupon", para);
        UserCouponsActivity a = open(UserCouponsActivity.class, new Intent().putExtra("memberid", 1));
        assertEquals(2, a.couponsListViewAdapter.getCount());
        View row = a.couponsListViewAdapter.getView(0, null, a.listview);
        // Row 0 joined with spaces: title, price with two decimals, the app-only label, and both
        // dates as yyyy.MM.dd.
        assertEquals("满50减5 5.00 APP专用优惠券 2024.01.01 2099.12.01", text(row, R.id.title_text) + " " + text(row, R.id.price_text)
                + " " + text(row, R.id.isapp_text) + " " + text(row, R.id.start_text) + " " + text(row, R.id.end_text));
        // Row 1 has the plain "优惠券" label rather than the app-only one.
        assertEquals("优惠券", text(a.couponsListViewAdapter.getView(1, null, a.listview), R.id.isapp_text));
        CouponBGView bg = (CouponBGView) row.findViewById(R.id.bgview);
        // An exact 400 by 100 measure fixes the card's size before drawing; rectPath's bounds are
        // then x from 400·3/4 = 300 to 400, over the full height from 0 to 100.
        bg.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bg.draw(new Canvas());
        RectF band = new RectF();
        bg.rectPath.computeBounds(band, true);
        assertEquals("the card's band is its right quarter", new RectF(300, 0, 400, 100), band);

        // Logging out on the stub makes the refresh fail; the two rows already loaded must remain.
        post("m_passport_logout", para);
        a.onRefresh(null);
        settle();
        assertEquals(2, a.couponsListViewAdapter.getCount());
    }

    @Test
    public void aCouponWithShortOrMissingDatesShowsItsCard() throws Exception {
        loggedIn();
        // coupon_begin is removed and coupon_end is cut to "2099"; the brackets in the assert make
        // the empty start text visible.
        store().getAsJsonArray("coupons").get(0).getAsJsonObject().remove("coupon_begin");
        store().getAsJsonArray("coupons").get(0).getAsJsonObject().addProperty("coupon_end", "2099");
        UserCouponsActivity a = open(UserCouponsActivity.class, new Intent().putExtra("memberid", 1));
        View row = a.couponsListViewAdapter.getView(0, null, a.listview);
        assertEquals("满50减5 [] [2099]", text(row, R.id.title_text) + " [" + text(row, R.id.start_text) + "] [" + text(row, R.id.end_text) + "]");
    }

    @Test
    public void goShoppingClosesTheScreensAndShowsHome() throws Exception {
        BaseActivity.AllBaseActivity.clear();
        MainActivity main = open(MainActivity.class, new Intent());
        // Reuses the account-tab helper so that MainActivity is away from home before the
        // go-shopping tap.
        UserCenterViewTest.openAccountTab(main);
        UserCouponsActivity a = open(UserCouponsActivity.class, new Intent().putExtra("memberid", 1));
        a.couponsListViewAdapter.getView(0, null, a.listview).findViewById(R.id.go_text).performClick();
        settle();
        assertTrue(a.isFinishing());
        assertEquals(main.getResources().getColor(R.color.appcolor), ((TextView) main.findViewById(R.id.tabitemtext1)).getCurrentTextColor());
    }
}
