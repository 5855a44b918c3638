/*
 * Tests for the two dialogs MainActivity shows after a payment, run as the logged-in test member.
 * setUp opens the main screen, empties its queue of started screens, adds paid order "9" to the
 * store and makes it PaySdk's current order. The first test follows the happy path: the picture
 * view appears, closing it brings up the red-packet view and writes a forward record for the
 * order, and confirming starts the sharing screen. The second test checks that a false flag starts
 * nothing and that a different order id shows neither view and writes no forward.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallabex.phone.SDK.PaySdk;
import com.zallabex.phone.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's after-payment picture and red-packet dialogs, started as PaySdk starts them. */
@RunWith(RobolectricTestRunner.class)
public class PaySuccessTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.loggedIn();
        main = StubServer.open(MainActivity.class, new Intent());
        // Opening MainActivity may itself start screens; clearing them makes the
        // getNextStartedActivity check at the end see only what the red-packet button starts.
        shadowOf(main).clearNextStartedActivities();
        // pay_status '1' marks the order as paid; member '1' matches the fromid=1 expected in the
        // share url.
        StubServer.store().getAsJsonArray("orders").add(JsonParser.parseString("{order_id:'9', member_id:'1', pay_status:'1'}"));
        PaySdk.SetOrderId("9");
    }

    @Test
    public void aPaidOrderShowsThePictureThenARedPacketToShare() throws Exception {
        main.showPaySuccessView(true);
        StubServer.settle();
        assertEquals(View.VISIBLE, main.picturesView.getVisibility());
        // isShown also requires every ancestor to be visible, so this checks the view is really on
        // screen and not just flagged VISIBLE.
        assertTrue("laid over the window", main.picturesView.isShown());
        assertEquals("感谢您的购买，订单已支付", StubServer.text(main.picturesView, R.id.title_text));
        main.picturesView.findViewById(R.id.close_btn).performClick();
        StubServer.settle();
        assertEquals(View.GONE, main.picturesView.getVisibility());
        assertEquals(View.VISIBLE, main.redView.getVisibility());
        assertTrue(main.redView.isShown());
        assertEquals("恭喜获得5个红包", StubServer.text(main.redView, R.id.title_text));
        assertEquals("分享给好友，5个红包等你来抢", StubServer.text(main.redView, R.id.subtitle_text));
        // The red-packet step adds this row, and its list_id is chosen by the server, so the
        // expected url is built from the stored value.
        JsonObject forward = StubServer.store().getAsJsonArray("forwards").get(0).getAsJsonObject();
        assertEquals("9", forward.get("order_id").getAsString());
        assertEquals("index.php?moudle=wap&control=red&method=index&fromid=1&listid=" + forward.get("list_id").getAsString(), main.redJsonObject.optString("url"));
        main.redOkBtn.performClick();
        assertEquals(View.GONE, main.redView.getVisibility());
        assertEquals(WXEntryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPaymentOrAnUnpaidOrderShowsNothing() throws Exception {
        main.showPaySuccessView(false);
        StubServer.settle();
        // With false no request is sent, so the loading view never appears.
        assertEquals(View.GONE, main.loadingDialog.getVisibility());
        // The test never added 1009 to the orders, so this call must leave both views hidden and
        // write no forward.
        PaySdk.SetOrderId("1009");
        main.showPaySuccessView(true);
        StubServer.settle();
        assertEquals(View.GONE, main.picturesView.getVisibility());
        assertEquals(View.GONE, main.redView.getVisibility());
        // No forward was written by either call; the reseed in start begins each test with this
        // array empty.
        assertEquals(0, StubServer.store().getAsJsonArray("forwards").size());
    }
}
