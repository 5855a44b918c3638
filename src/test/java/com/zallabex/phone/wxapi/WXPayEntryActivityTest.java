/*
 * Tests how WXPayEntryActivity turns WeChat Pay result codes into effects on the paying screen.
 * PostOrderActivity is registered through PaySdk.SetPayView as that screen. result() builds the
 * entry screen from Intent extras carrying type 5 and the given errCode, then gives it window
 * focus. -5 shows "加载失败请返回", -1 shows "支付失败", and in both cases the entry screen finishes; 0 makes
 * checkout finish with a gotoorder result.
 */
package com.zallabex.phone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallabex.phone.Order.PostOrderActivity;
import com.zallabex.phone.SDK.PaySdk;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat Pay results as the WeChat stand-in hands them to the entry screen (its Intent extras), on to the paying screen. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private PostOrderActivity checkout;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        checkout = StubServer.open(PostOrderActivity.class, new Intent());
        // mainActivity is static, so it is cleared so that no screen from an earlier test remains
        // in it.
        PaySdk.mainActivity = null;
        PaySdk.SetPayView(checkout);
    }

    private static WXPayEntryActivity result(int errCode) {
        Intent intent = new Intent().putExtra("wx_standin_resp_type", 5).putExtra("wx_standin_resp_errcode", errCode);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry screen is given window focus after setup, and only then are its results
        // checked.
        entry.onWindowFocusChanged(true);
        return entry;
    }

    @Test
    public void anUnknownCodeChangesNothingAndAFailureIsShownBothClosing() throws Exception {
        assertTrue(result(-5).isFinishing());
        assertEquals("加载失败请返回", StubServer.dialog());
        assertTrue(result(-1).isFinishing());
        assertEquals("支付失败", StubServer.dialog());
    }

    @Test
    public void aPaidResultClosesCheckoutForTheOrderList() throws Exception {
        result(0);
        assertTrue(checkout.isFinishing());
        // The paying screen's result carries gotoorder true.
        assertTrue(shadowOf(checkout).getResultIntent().getBooleanExtra("gotoorder", false));
    }
}
