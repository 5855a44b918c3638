/*
 * Checks the order-detail screen against orders seeded for the logged-in test member, with one
 * order id per case: unpaid, completed, shipped, untracked and several payment outcomes. Each test
 * opens LookOrderActivity with an "orderid" extra and reads labels and view visibility by id.
 * Payment cases call btn_paynow_click, then settle so the stub server's answer reaches the screen,
 * and read the outcome from the latest alert dialog. Some tests first change the order on the
 * server through AllOrderActivityTest.post, as if the change were made elsewhere.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallabex.phone.LogisticsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.ShareSdk;
import com.zallabex.phone.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Order details against the test member's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class LookOrderActivityTest {
    private LookOrderActivity look;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(LogisticsActivity.class).setup();
        StubServer.login();
    }

    /**
     * Reassigns look, so a test can open a second order after the first. The earlier screen is
     * left as it is.
     */
    private void open(String orderId) throws Exception {
        look = StubServer.open(LookOrderActivity.class, new Intent().putExtra("orderid", orderId));
    }

    private String text(int id) {
        return ((TextView) look.findViewById(id)).getText().toString();
    }

    /**
     * Returns the View visibility constant, compared below against VISIBLE or GONE.
     */
    private int shown(int id) {
        return look.findViewById(id).getVisibility();
    }

    /**
     * Reads the latest dialog of the whole test, so a step that shows no dialog would return an
     * earlier message.
     */
    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anUnpaidOrderShowsItsDetailsNotShippedAndThePayBar() throws Exception {
        // Order 1009 is unpaid: its ship label shows the not-shipped text and the pay bar is
        // visible.
        open("1009");
        assertEquals("1009", text(R.id.lab_orderid));
        assertEquals("未发货", text(R.id.lab_ship));
        assertEquals("测试会员", text(R.id.lab_name));
        assertEquals("商品信息(共1件)", text(R.id.lab_info));
        assertEquals(1, ((LinearLayout) look.findViewById(R.id.list_view)).getChildCount());
        assertEquals("0", text(R.id.lab_jf));
        assertEquals("余额支付", text(R.id.lab_pay));
        assertEquals(View.VISIBLE, shown(R.id.bottom_view));
        assertEquals(View.GONE, shown(R.id.view_invoice));
        assertEquals(View.GONE, shown(R.id.logistics_view));
        assertEquals(View.GONE, shown(R.id.red_img));
    }

    @Test
    public void aCompletedOrderShowsPointsPromotionInvoiceAndNoPayBar() throws Exception {
        open("1003");
        // The completed order shows its deductions with a minus sign: 500 points and a ¥7.50
        // promotion. Its ship label shows the ship time instead.
        assertEquals("-500", text(R.id.lab_jf));
        assertEquals("-￥7.50", text(R.id.lab_pmt));
        assertEquals("￥57.50", text(R.id.lab_pmoney));
        assertEquals("2024-02-11 15:00:00", text(R.id.lab_ship));
        assertEquals(View.VISIBLE, shown(R.id.view_invoice));
        assertEquals("个人", text(R.id.lab_taxcompany));
        assertEquals(View.GONE, shown(R.id.bottom_view));
    }

    @Test
    public void aShippedOrderShowsItsLatestTrackingLineAndATapOpensTheTracking() throws Exception {
        open("1005");
        assertEquals(View.VISIBLE, shown(R.id.logistics_view));
        // The panel shows only the latest tracking line, while the tap forwards the full tracking
        // as a JSON string in "data": the company type and all 3 entries.
        assertEquals("温州鹿城区派送中，派件员 王师傅", text(R.id.lab_kdinfo));
        look.findViewById(R.id.logistics_view).performClick();
        Intent tracking = shadowOf(look).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), tracking.getComponent().getClassName());
        JSONObject data = new JSONObject(tracking.getStringExtra("data"));
        assertEquals("wzby", data.getString("companytype"));
        assertEquals(3, data.getJSONArray("data").length());
    }

    @Test
    public void aParcelWithoutTrackingHidesThePanelAndIgnoresTaps() throws Exception {
        open("1004");
        assertEquals(View.GONE, shown(R.id.logistics_view));
        // Calling the tap handler directly shows that it ignores the tap, not only that the panel
        // is hidden.
        look.tap_logistics_click(null);
        assertNull(shadowOf(look).getNextStartedActivity());
    }

    @Test
    public void payingAnOrderPaidMeanwhileHidesThePayButton() throws Exception {
        open("1009");
        // The order is paid on the server after the screen has loaded. The next pay attempt
        // reports payment complete and hides the button.
        AllOrderActivityTest.post("m_checkout_order_pay", "1009");
        look.btn_paynow_click(null);
        StubServer.settle();
        assertEquals("支付完成", dialog());
        assertEquals(View.GONE, shown(R.id.btn_paynow));
    }

    @Test
    public void payingByBalanceOffersARechargeWhenShortAndHidesThePayButtonWhenPaid() throws Exception {
        open("1007");
        // Order 1007 does not have enough balance, so the button stays visible. Order 1009 is then
        // opened in the same test and pays.
        look.btn_paynow_click(null);
        StubServer.settle();
        assertEquals("余额不足", dialog());
        assertEquals(View.VISIBLE, shown(R.id.btn_paynow));
        open("1009");
        look.btn_paynow_click(null);
        StubServer.settle();
        assertEquals("支付完成", dialog());
        assertEquals(View.GONE, shown(R.id.btn_paynow));
    }

    @Test
    public void anUnpaidChannelOrAClosedOrderKeepsThePayButton() throws Exception {
        open("1008");
        look.btn_paynow_click(null);
        StubServer.settle();
        assertEquals("支付失败", dialog());
        // Closing the order on the server turns the next attempt from a failed payment into a
        // refusal. The button stays visible both times.
        AllOrderActivityTest.post("m_user_close_order", "1008");
        look.btn_paynow_click(null);
        StubServer.settle();
        assertEquals("不允许支付", dialog());
        assertEquals(View.VISIBLE, shown(R.id.btn_paynow));
    }

    @Test
    public void aPaidOrderShowsItsRedPacketAndATapSharesIt() throws Exception {
        open("1006");
        assertEquals(View.VISIBLE, shown(R.id.red_img));
        look.findViewById(R.id.red_img).performClick();
        // Sharing is detected by ShareSdk's static activity field being set to this screen.
        assertSame(look, ReflectionHelpers.getStaticField(ShareSdk.class, "activity"));
    }
}
