/*
 * Runs AllOrderActivity against the stub server's seeded orders for the test member. It covers tab
 * filters, paging with the list footer, and the pay, cancel, confirm-receipt, details and review
 * actions on a row. Each test logs in through StubServer or deliberately does not, opens the
 * activity with a "type" extra naming the start, and settles server replies before asserting. Rows
 * are read by asking the adapter for a fresh view, so they reflect the list's current data, while
 * a kept row object shows what an action changed on the drawn view.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zallabex.phone.LogisticsActivity;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.User.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** The order list and the actions on its rows against the test member's seeded orders. */
@RunWith(RobolectricTestRunner.class)
public class AllOrderActivityTest {
    /**
     * Replaced by each open call, so it always refers to the most recently opened activity.
     */
    private AllOrderActivity list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(LogisticsActivity.class).setup();
    }

    /**
     * The "type" extra is put as an int or as a String depending on the argument, since the tests
     * pass both kinds: "0" for the unpaid tab and 4 for the home shortcut. Any argument that is
     * neither would fail the String cast.
     */
    private void open(Object type) throws Exception {
        Intent intent = new Intent();
        if (type instanceof Integer) {
            intent.putExtra("type", (Integer) type);
        } else {
            intent.putExtra("type", (String) type);
        }
        list = StubServer.open(AllOrderActivity.class, intent);
    }

    private ListView view() {
        return (ListView) list.findViewById(R.id.list_view);
    }

    /** Row i as the list draws it. */
    private AllOrderActivity.AllOrderView row(int i) {
        // getView is called with no view to reuse, so every call builds a new row object from the
        // adapter's current data.
        return (AllOrderActivity.AllOrderView) view().getAdapter().getView(i, null, view());
    }

    private String ids() {
        StringBuilder ids = new StringBuilder();
        // Only data rows are counted, leaving out the footer. Their order ids are joined with
        // commas, for example "1009,1008,1007".
        for (int i = 0; i < view().getCount() - view().getFooterViewsCount(); i++) {
            ids.append(ids.length() == 0 ? "" : ",").append(row(i).lab_orderid.getText());
        }
        return ids.toString();
    }

    private static String dialog() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(box).getMessage().toString();
    }

    /**
     * Sends one server method with a single order_id parameter. It is used to change an order
     * directly, for example to close 1009 behind the list's back.
     */
    static String post(String method, String orderId) throws Exception {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("order_id", orderId);
        return StubServer.post(method, para);
    }

    @Test
    public void theUnpaidTabThenAllOrdersShowStatusAndButtons() throws Exception {
        StubServer.login();
        // The unpaid tab holds 1009, 1008 and 1007. The first row offers pay-now and cancel, and
        // the third row lists two items.
        open("0");
        assertEquals("1009,1008,1007", ids());
        AllOrderActivity.AllOrderView unpaid = row(0);
        assertEquals("等待付款", unpaid.lab_status.getText().toString());
        assertEquals("￥45.00", unpaid.lab_money.getText().toString());
        assertEquals(View.VISIBLE, unpaid.btn_paynow.getVisibility());
        assertEquals("取消订单", unpaid.left_button.getText().toString());
        assertEquals(2, row(2).listcontrol.getChildCount());

        // The all-orders tab shows a first page of five with one footer, and rows 3 and 4 show the
        // awaiting-shipment and shipped states.
        list.ChangeSelect(list.findViewById(R.id.btn_list_allorder1));
        StubServer.settle();
        assertEquals("1009,1008,1007,1006,1005", ids());
        assertEquals(1, view().getFooterViewsCount());
        assertEquals("待发货", row(3).lab_orderover.getText().toString());
        assertEquals("已发货", row(4).lab_status.getText().toString());
        assertEquals(View.VISIBLE, row(4).btn_confirmreceipt.getVisibility());

        view().fling(-4000); // the list still moving when the next tab is tapped
        list.ChangeSelect(list.findViewById(R.id.btn_list_allorder2));
        // 300 ms of looper time lets the fling's scroll events run before the reply is settled.
        // The newly chosen tab must still end up with its own three orders.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        StubServer.settle();
        assertEquals("1009,1008,1007", ids());
    }

    @Test
    public void theHomeShortcutPagesThroughEveryOrderOnceThenDropsTheFooter() throws Exception {
        StubServer.login();
        // The integer type 4 opens the full list. One more GetServerData call adds the remaining
        // four orders, after which no footer is left.
        open(4);
        assertEquals("1009,1008,1007,1006,1005", ids());
        list.GetServerData();
        StubServer.settle();
        assertEquals("1009,1008,1007,1006,1005,1004,1003,1002,1001", ids());
        assertEquals(0, view().getFooterViewsCount());
        assertEquals("部分发货", row(5).lab_status.getText().toString());
        assertEquals(View.VISIBLE, row(6).btn_evaluation.getVisibility());
        assertEquals(View.GONE, row(7).btn_evaluation.getVisibility());
        assertEquals("已关闭", row(8).lab_status.getText().toString());
        // Reusing the drawn row 3 for position 8 must redraw it from order 8's data, not keep row
        // 3's labels.
        AllOrderActivity.AllOrderView reused = (AllOrderActivity.AllOrderView) view().getAdapter().getView(8, row(3), view());
        assertEquals("已完成", reused.lab_orderover.getText().toString());
    }

    @Test
    public void theFooterReachedTwiceWhileAPageLoadsAddsThatPageOnce() throws Exception {
        StubServer.login();
        open(4);
        // Reaching the end twice while the second page is still loading must add that page once,
        // giving nine ids without repeats.
        StubServer.twoScrollStatesAtTheEnd(view());
        assertEquals("1009,1008,1007,1006,1005,1004,1003,1002,1001", ids());
    }

    @Test
    public void aMemberWithoutOrdersGetsAnEmptyEndedList() throws Exception {
        // Logs in as a second member who has no orders, so tab "3" shows no rows and no footer.
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("username", "13800000002");
        para.put("password", "test5678");
        StubServer.post("passport_login", para);
        open("3");
        assertEquals("", ids());
        assertEquals(0, view().getFooterViewsCount());
    }

    @Test
    public void loggedOutOpensLoginAndGivingUpClosesTheList() throws Exception {
        // With no login, opening the list starts LoginActivity first. A result of -1 whose intent
        // carries islogin false makes the list finish.
        open("0");
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(list).receiveResult(login, -1, new Intent().putExtra("islogin", false));
        assertTrue(list.isFinishing());
    }

    @Test
    public void payingFromTheListByBalanceMarksTheRowAwaitingShipment() throws Exception {
        StubServer.login();
        open("0");
        AllOrderActivity.AllOrderView row = row(0);
        // Paying 1009 by balance shows "支付完成", moves the kept row to awaiting shipment and hides
        // pay-now. The member's balance read back afterwards must be 43.50.
        row.btn_paynow.performClick();
        StubServer.settle();
        assertEquals("支付完成", dialog());
        assertEquals("待发货", row.lab_status.getText().toString());
        assertEquals(View.GONE, row.btn_paynow.getVisibility());
        JSONObject info = new JSONObject(com.zallabex.phone.Base.Default.CheckServerStatus(StubServer.post("m_user_get_login_info", new HashMap<String, String>())).toString());
        assertEquals("43.50", info.getString("money"));
    }

    @Test
    public void shortBalanceUnpaidChannelAndClosedOrderLeaveTheRowUnpaid() throws Exception {
        StubServer.login();
        open("0");
        // Order 1007 exceeds the balance and order 1008's payment fails, so both stay unpaid. Once
        // 1009 is closed on the server, paying it is refused and its button stays shown.
        AllOrderActivity.AllOrderView row = row(2);
        row.btn_paynow.performClick();
        StubServer.settle();
        assertEquals("余额不足", dialog());
        row = row(1);
        row.btn_paynow.performClick();
        StubServer.settle();
        assertEquals("支付失败", dialog());
        assertEquals("等待付款", row.lab_status.getText().toString());
        post("m_user_close_order", "1009");
        row = row(0);
        row.btn_paynow.performClick();
        StubServer.settle();
        assertEquals("不允许支付", dialog());
        assertEquals(View.VISIBLE, row.btn_paynow.getVisibility());
    }

    @Test
    public void cancellingAsksFirstThenClosesTheOrder() throws Exception {
        StubServer.login();
        open("0");
        AllOrderActivity.AllOrderView row = row(0);
        // Cancelling asks for confirmation first. The negative button leaves the order unpaid,
        // while the positive one closes it and turns the left button into "联系客服".
        row.left_button.performClick();
        assertEquals("你确定关闭订单吗？", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServer.settle();
        assertEquals("等待付款", row.lab_status.getText().toString());
        row.left_button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.settle();
        assertEquals("已关闭", row.lab_status.getText().toString());
        assertEquals("联系客服", row.left_button.getText().toString());
        assertEquals(View.GONE, row.btn_paynow.getVisibility());
        list.ChangeSelect(list.findViewById(R.id.btn_list_allorder2));
        StubServer.settle();
        assertEquals("1008,1007", ids());
    }

    @Test
    public void confirmingReceiptCompletesTheOrderForReview() throws Exception {
        StubServer.login();
        // The shipped tab holds only 1005. Confirming receipt marks it completed, both on the kept
        // row and when redrawn, and the review tab then lists 1005 and 1003.
        open("1");
        assertEquals("1005", ids());
        AllOrderActivity.AllOrderView row = row(0);
        row.btn_confirmreceipt.performClick();
        StubServer.settle();
        assertEquals("已完成", row.lab_status.getText().toString());
        assertEquals(View.GONE, row.btn_confirmreceipt.getVisibility());
        assertEquals("已完成", row(0).lab_status.getText().toString()); // drawn again from the list's data
        list.ChangeSelect(list.findViewById(R.id.btn_list_allorder5));
        StubServer.settle();
        assertEquals("1005,1003", ids());
    }

    @Test
    public void aRowOpensItsDetailsAndAnItemPictureItsProduct() throws Exception {
        StubServer.login();
        open("1");
        AllOrderActivity.AllOrderView row = row(0);
        // A row tap opens LookOrderActivity with the row's order id. A result is handed back so
        // that the next tap can start a screen, and tapping an item picture opens its product,
        // "4".
        row.performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(LookOrderActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1005", details.getStringExtra("orderid"));
        shadowOf(list).receiveResult(details, 0, null);
        ((com.zallabex.phone.Control.ListOrderView) row.listcontrol.getChildAt(0)).img_image.performClick();
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("4", product.getStringExtra("id"));
    }

    @Test
    public void reviewingHandsTheGoodsOnAndItsResultHidesTheButton() throws Exception {
        StubServer.login();
        open("3");
        assertEquals("1003", ids());
        // The review button passes the order id and a two-entry goods map to EvaluationActivity. A
        // result of -1 with evaluation true for 1003 hides the button in the redrawn row.
        row(0).btn_evaluation.performClick();
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1003", review.getStringExtra("orderid"));
        HashMap<?, ?> goods = (HashMap<?, ?>) review.getSerializableExtra("goods");
        assertEquals("application/data/attach/goods/g1a.png", goods.get("1"));
        assertEquals(2, goods.size());
        shadowOf(list).receiveResult(review, -1, new Intent().putExtra("evaluation", true).putExtra("orderid", "1003"));
        assertEquals(View.GONE, row(0).btn_evaluation.getVisibility());
    }
}
