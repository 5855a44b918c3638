/*
 * Exercises the checkout screen against the stub server. setUp logs in and puts two units of goods
 * 1, product 101 in the cart; open then starts PostOrderActivity with buynow 0 and lets its
 * slide-up panels lay out. Tests choose delivery, coupon, points, payment method, invoice and
 * message through those panels, calling settle after each step that goes to the server and slide
 * to let panel animations run. A placed order is checked in the server's JSON store (orders, the
 * member's coupons and cart), and payment outcomes through dialogs, started activities and the
 * result intent. Several tests edit the store before opening to set up edge cases.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallabex.phone.CarActivityTest;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.phone.WebActivity;
import com.zallabex.phone.wxapi.WXPayEntryActivity;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PostOrderActivityTest {
    private PostOrderActivity a;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.loggedIn();
        // Two units of one product, hence the count "共2件商品" and the ¥90.00 subtotal.
        CarActivityTest.add("1", "101", 2);
    }

    private void open() throws Exception {
        a = StubServer.open(PostOrderActivity.class, new Intent().putExtra("buynow", 0));
        // idle then runs the layout work this posts. Afterwards every panel sits just below the
        // visible area, with its top equal to the height of a.view, as the first test asserts.
        a.getWindow().getDecorView().dispatchWindowFocusChanged(true); // the panels' viewFirstLoad, as on a device
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void slide() {
        // Advances the main looper clock by 600 ms so the panel slide animations posted there have
        // run before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void theOrderShowsItsItemsTotalsAddressAndOffers() throws Exception {
        open();
        assertEquals("共2件商品", a.lab_count.getText().toString());
        assertEquals("￥90.00", a.lab_money.getText().toString());
        // Freight is 0.00 until a delivery method is chosen. The message asks for 9.00 more to
        // qualify for free shipping.
        assertEquals("运费：￥0.00", a.lab_shipment.getText().toString());
        assertEquals("￥90.00", a.lab_down_money.getText().toString());
        assertEquals("再购买9.00元免邮", a.lab_shipment_msg.getText().toString());
        assertEquals("张三", a.lab_name.getText().toString());
        assertEquals("浙江省温州市鹿城区五马街1号", a.lab_address.getText().toString());
        assertEquals("满50减55.00", a.lab_coupon.getText().toString());
        assertEquals("当前账户积分:300", StubServer.text(a.integration, R.id.lab_point));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tap_invoice).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tap_leaveamessage).getVisibility());
        assertEquals(1, a.listorder.getChildCount());
        // Every panel starts parked just below the bottom of a.view.
        for (View panel : new View[]{a.express, a.newBankView, a.coupon, a.integration, a.invoice, a.leave}) {
            assertEquals(a.view.getHeight(), panel.getTop());
        }
    }

    @Test
    public void buyNowChecksOutItsOwnBasketAndWithoutBuynowNothingLoads() throws Exception {
        // Without a buynow extra nothing loads: the screen shows the go-back dialog and hides the
        // bottom bar.
        a = StubServer.open(PostOrderActivity.class, new Intent());
        assertEquals("加载失败请返回", StubServer.dialog());
        assertEquals(View.GONE, a.down_view.getVisibility());
        java.util.HashMap<String, String> para = new java.util.HashMap<String, String>();
        para.put("goods_id", "2");
        para.put("product_id", "201");
        para.put("qty", "1");
        para.put("buynow", "1");
        StubServer.post("cart_add_item", para);
        // With buynow 1 the screen shows only the buy-now item (1 item, ¥69.90), not the two units
        // added in setUp.
        a = StubServer.open(PostOrderActivity.class, new Intent().putExtra("buynow", 1));
        assertEquals("共1件商品", a.lab_count.getText().toString());
        assertEquals("￥69.90", a.lab_money.getText().toString());
    }

    @Test
    public void aDeliveryMethodSlidesUpAndRepricesTheOrder() throws Exception {
        open();
        assertEquals(a.view.getHeight(), a.express.getTop());
        a.tap_express_click(null);
        slide();
        // Once the slide is done, bottomMargin is 0 and the panel's top is the view height minus
        // its own height, so it is fully shown at the bottom.
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) a.express.getLayoutParams()).bottomMargin);
        assertEquals(a.view.getHeight() - a.express.getHeight(), a.express.getTop());
        ViewGroup rows = (ViewGroup) a.express.findViewById(R.id.content_view);
        // Choosing the first delivery method reprices the order on the server and slides the panel
        // away: 90.00 + 8.00 freight − 5.00 coupon = 93.00.
        rows.getChildAt(0).findViewById(R.id.check_box).performClick();
        StubServer.settle();
        slide();
        assertEquals(a.view.getHeight(), a.express.getTop());
        assertEquals("快递", a.lab_express.getText().toString());
        assertEquals("运费：￥8.00", a.lab_shipment.getText().toString());
        assertEquals("￥93.00", a.lab_down_money.getText().toString());
    }

    /** Opens checkout and picks the first delivery method. */
    private void ready() throws Exception {
        open();
        ((ViewGroup) a.express.findViewById(R.id.content_view)).getChildAt(0).findViewById(R.id.check_box).performClick();
        StubServer.settle();
    }

    /**
     * Opens the coupon panel, taps the given row, then settles so the repriced totals are shown.
     */
    private void coupon(int row) throws Exception {
        a.tap_coupon_click(null);
        ((ViewGroup) a.coupon.findViewById(R.id.list_view)).getChildAt(row).performClick();
        StubServer.settle();
    }

    @Test
    public void theBestCouponIsPreselectedAndTappingItAgainDropsIt() throws Exception {
        ready();
        assertEquals("￥93.00", a.lab_down_money.getText().toString());
        // The best coupon is already applied. Tapping it again drops it (93.00 → 98.00), and a
        // third tap restores it.
        coupon(0);
        assertEquals("", a.lab_coupon.getText().toString());
        assertEquals("￥98.00", a.lab_down_money.getText().toString());
        coupon(0);
        assertEquals("满50减55.00", a.lab_coupon.getText().toString());
        assertEquals("￥93.00", a.lab_down_money.getText().toString());
    }

    @Test
    public void pointsAreCappedAtTheBalanceAndTakenOff() throws Exception {
        ready();
        a.tap_integration_click(null);
        TextView field = (TextView) a.integration.findViewById(R.id.txt_integration);
        assertEquals("300", field.getText().toString());
        field.setText(".");
        // 800 is more than the 300-point balance. Applying caps the field at "300.0", and 300
        // points take ¥3.00 off: 93.00 → 90.00.
        field.setText("800");
        a.integration.findViewById(R.id.btn_integration).performClick();
        StubServer.settle();
        assertEquals("300.0", field.getText().toString());
        assertEquals("使用300积分抵扣￥3.00", a.lab_integration.getText().toString());
        assertEquals("￥90.00", a.lab_down_money.getText().toString());
    }

    @Test
    public void aPaymentMethodIsChosenFromTheServersList() throws Exception {
        open();
        a.tap_bank_click(null);
        android.widget.ListView list = (android.widget.ListView) a.newBankView.findViewById(R.id.listview);
        // Row 4 is balance payment and shows the balance of 88.50. Its title is read from a fresh
        // adapter view.
        assertEquals("余额支付(余额:88.50元)", StubServer.text(list.getAdapter().getView(4, null, list), R.id.pay_title_text));
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("余额支付", a.lab_bank.getText().toString());
    }

    @Test
    public void anOrderFormDateMustBeChosenBeforeTheOrderIsPlaced() throws Exception {
        // Adds goods 5, product 502. The order is refused until the message panel's form has a
        // date.
        CarActivityTest.add("5", "502", 1);
        ready();
        a.tap_bank_click(null);
        android.widget.ListView list = (android.widget.ListView) a.newBankView.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(4), 4, 4);
        a.tap_leaveamessage_click(null);
        a.btn_paynow_click(null);
        assertEquals("购买该产品需完善个人资料，请点击“其他留言”", StubServer.dialog());
        ViewGroup rows = (ViewGroup) a.leave.findViewById(R.id.list_view);
        ((LeaveView.LeaveContentView) rows.getChildAt(0)).onDateSet(null, 2030, 0, 5);
        a.btn_paynow_click(null);
        StubServer.settle();
        // The order_id assertion confirms that the order just placed is at index 0.
        JsonObject order = StubServer.store().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(a.order_id, order.get("order_id").getAsString());
        assertEquals("2030-01-05", order.getAsJsonObject("form").get("3").getAsString());
    }

    private static JsonObject member() {
        return StubServer.store().getAsJsonArray("members").get(0).getAsJsonObject();
    }

    @Test
    public void withoutADefaultAddressNothingIsPricedUntilOneIsPicked() throws Exception {
        // Before opening: the default address is cleared, the member's coupons are emptied,
        // invoicing is turned off and one block is emptied.
        member().getAsJsonArray("addresses").get(0).getAsJsonObject().addProperty("isdeliver", "0");
        member().add("coupons", new JsonArray());
        StubServer.store().getAsJsonObject("checkout").addProperty("invoice", "0");
        StubServer.store().getAsJsonObject("blocks").add("1501744321", new JsonArray());
        ready();
        assertEquals("你没有设置收货地址", a.lab_mobile.getText().toString());
        // With no address the freight stays 0.00, the invoice row is hidden, and both the coupon
        // tap and pay are refused with the no-address dialog.
        assertEquals("运费：￥0.00", a.lab_shipment.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tap_invoice).getVisibility());
        a.tap_coupon_click(null);
        assertEquals("没有收货地址", StubServer.dialog());
        a.btn_paynow_click(null);
        assertEquals("没有收货地址", StubServer.dialog());
        android.widget.ListView list = (android.widget.ListView) a.newBankView.findViewById(R.id.listview);
        assertEquals("小浦支付", StubServer.text(list.getAdapter().getView(3, null, list), R.id.pay_title_text));
        a.tap_address_click(null);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
        // A picked address comes back as RESULT_OK extras. After settling, freight becomes 8.00
        // and the total 98.00, because there is no coupon to take off.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("isaddress", true).putExtra("name", "李四")
                .putExtra("id", "2").putExtra("address", "浙江省杭州市西湖区文三路2号").putExtra("mobile", "13900000002"));
        StubServer.settle();
        assertEquals("李四", a.lab_name.getText().toString());
        assertEquals("浙江省杭州市西湖区文三路2号", a.lab_address.getText().toString());
        assertEquals("运费：￥8.00", a.lab_shipment.getText().toString());
        assertEquals("￥98.00", a.lab_down_money.getText().toString());
        a.tap_coupon_click(null);
        assertEquals("您没有优惠券！", StubServer.dialog());
    }

    @Test
    public void payingNeedsAShippingAndAPaymentMethodAndACouponMustFit() throws Exception {
        // Coupon 2 is raised to 200.00 and given to the member, so opening the screen reports that
        // it exceeds the order amount.
        StubServer.store().getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("money", "200.00");
        member().getAsJsonArray("coupons").add("2");
        open();
        assertEquals("超出订单金额,不可使用", StubServer.dialog());
        a.tap_coupon_click(null);
        // Both the coupon panel and pay need a delivery method chosen first.
        assertEquals("配送方式没有选择", StubServer.dialog());
        a.btn_paynow_click(null);
        assertEquals("配送方式没有选择", StubServer.dialog());
        ((ViewGroup) a.express.findViewById(R.id.content_view)).getChildAt(1).findViewById(R.id.check_box).performClick();
        StubServer.settle();
        assertEquals("顺丰速运", a.lab_express.getText().toString());
        // The second delivery row is chosen here; the order now totals 105.00.
        assertEquals("￥105.00", a.lab_down_money.getText().toString());
        coupon(1);
        // Row 1 is the oversized coupon. Choosing it is rejected and leaves no coupon applied.
        assertEquals("超出订单金额,不可使用", StubServer.dialog());
        assertEquals("", a.lab_coupon.getText().toString());
        coupon(0);
        coupon(0); // the chosen coupon, above the last row, tapped again
        assertEquals("", a.lab_coupon.getText().toString());
        a.btn_paynow_click(null);
        // With delivery set but no payment method, pay is refused.
        assertEquals("支付方式没有选择", StubServer.dialog());
    }

    /**
     * Opens the payment panel and picks a row. The tests below use row 1 for WXPayEntryActivity,
     * row 3 for a bank web page and row 4 for balance.
     */
    private void bank(int row) {
        a.tap_bank_click(null);
        android.widget.ListView list = (android.widget.ListView) a.newBankView.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * Taps pay, settles, and returns the first stored order, which is the one this screen placed.
     */
    private JsonObject pay() throws Exception {
        a.btn_paynow_click(null);
        StubServer.settle();
        return StubServer.store().getAsJsonArray("orders").get(0).getAsJsonObject();
    }

    @Test
    public void placingTheOrderLocksItAndEveryTapPaysThatOrder() throws Exception {
        int orders = StubServer.store().getAsJsonArray("orders").size();
        ready();
        a.txt_leave.setText("请放门口");
        a.tap_invoice_click(null);
        a.invoice.findViewById(R.id.type_view3).performClick();
        a.invoice.txt_invoicehead.setText("示例公司");
        a.invoice.findViewById(R.id.btn_ok).performClick();
        assertEquals("示例公司", a.lab_invoice.getText().toString());
        bank(1);
        // Placing the order stores the message, the company invoice and the 93.00 total, and uses
        // up the member's coupon and cart.
        JsonObject order = pay();
        assertEquals(a.order_id, order.get("order_id").getAsString());
        assertEquals("请放门口", order.get("memo").getAsString());
        assertEquals("company", order.get("tax_type").getAsString());
        assertEquals("示例公司", order.get("tax_company").getAsString());
        assertEquals("93.00", order.get("final_amount").getAsString());
        assertEquals(0, member().getAsJsonArray("coupons").size());
        assertEquals(0, member().getAsJsonObject("cart").getAsJsonArray("rows").size());
        // Once the order is placed, the message field is disabled and the address tap no longer
        // opens the picker.
        assertTrue(!a.txt_leave.isEnabled());
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Running WXPayEntryActivity with the started intent brings back the cancel-payment
        // dialog.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals("取消支付", StubServer.dialog());
        a.tap_address_click(null);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A dead status makes the next pay refused. pay_status "1" then makes it report payment
        // complete and hide the pay button. All these taps add only one order.
        order.addProperty("statustext", "died");
        pay();
        assertEquals("不允许支付", StubServer.dialog());
        order.addProperty("pay_status", "1");
        pay();
        assertEquals("支付完成", StubServer.dialog());
        assertEquals(View.GONE, a.btn_paynow.getVisibility());
        assertEquals(orders + 1, StubServer.store().getAsJsonArray("orders").size());
    }

    @Test
    public void aBalancePaymentPaysFromTheBalanceOrOffersARecharge() throws Exception {
        ready();
        bank(4);
        JsonObject order = pay();
        // A short balance shows the shortfall dialog with the loading view hidden. Its positive
        // button opens the recharge page at Default.RechargeURL.
        assertEquals("余额不足", StubServer.dialog());
        assertEquals(View.GONE, a.loading.getVisibility());
        CarActivityTest.press(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(Default.RechargeURL, recharge.getStringExtra("url"));
        assertTrue(StubServer.web(recharge.getStringExtra("url")).contains("<h1>账户充值</h1>"));
        // Topping the balance up to 100.00 lets the next tap pay from it: 100.00 − 93.00 = 7.00.
        // The order is marked readyship and the screen finishes with gotoorder.
        member().addProperty("money", "100.00");
        pay();
        assertEquals("readyship", order.get("statustext").getAsString());
        assertEquals("7.00", member().get("money").getAsString());
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("gotoorder", false));
    }

    @Test
    public void aBankPagePaymentComesBackThroughThePagesLinks() throws Exception {
        ready();
        bank(3);
        JsonObject order = pay();
        Intent page = shadowOf(a).getNextStartedActivity();
        // The bank page carries a cancel link. WebActivity loads it, and its result, passed back
        // to the screen, shows the cancel dialog and leaves pay_status at "0".
        assertTrue(StubServer.web(page.getStringExtra("url")).contains("storecodeweb://mspdpay_cancel"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        web.shouldStartLoadWithRequest("storecodeweb://mspdpay_cancel");
        shadowOf(a).receiveResult(page, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals("取消支付", StubServer.dialog());
        assertEquals("0", order.get("pay_status").getAsString());
        // A successful PayBack finishes checkout with gotoorder set in the result.
        a.PayBack(true, "");
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("gotoorder", false));
    }
}
