package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.MainActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserCouponsActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsShowTheClaimedCouponsAndAFailedReloadKeepsThem() throws Exception {
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("ruleid", "2");
        StubServer.post("member_get_coupon", para);
        UserCouponsActivity a = StubServer.open(UserCouponsActivity.class, new Intent().putExtra("memberid", 1));
        assertEquals(2, a.couponsListViewAdapter.getCount());
        View row = a.couponsListViewAdapter.getView(0, null, a.listview);
        assertEquals("满50减5 5.00 APP专用优惠券 2024.01.01 2099.12.01", text(row, R.id.title_text) + " " + text(row, R.id.price_text)
                + " " + text(row, R.id.isapp_text) + " " + text(row, R.id.start_text) + " " + text(row, R.id.end_text));
        assertEquals("优惠券", text(a.couponsListViewAdapter.getView(1, null, a.listview), R.id.isapp_text));

        StubServer.post("m_passport_logout", new HashMap<String, String>());
        a.onRefresh(null);
        StubServer.settle();
        assertEquals(2, a.couponsListViewAdapter.getCount());
    }

    @Test
    public void goShoppingClosesTheScreensAndShowsHome() throws Exception {
        MainActivity main = StubServer.open(MainActivity.class, new Intent());
        StubServer.login();
        View cell = new View(main);
        cell.setTag("4");
        main.tap_index_down_click(cell);
        StubServer.settle();
        UserCouponsActivity a = StubServer.open(UserCouponsActivity.class, new Intent().putExtra("memberid", 1));
        a.couponsListViewAdapter.getView(0, null, a.listview).findViewById(R.id.go_text).performClick();
        StubServer.settle();
        assertTrue(a.isFinishing());
        assertEquals(main.getResources().getColor(R.color.appcolor), ((TextView) main.findViewById(R.id.tabitemtext1)).getCurrentTextColor());
    }
}
