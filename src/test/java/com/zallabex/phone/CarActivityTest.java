/*
 * Drives CarActivity, the shopping cart screen, against a logged-in StubServer. Each test fills
 * the cart first by posting cart_add_item through add, then opens the screen, acts on its rows or
 * buttons, and calls StubServer.settle before asserting. Results are checked twice: on the screen,
 * and on the server through serverRows, which reads cart_get_data directly. A changed tick or
 * quantity is therefore proven to have reached the server. Dialog text comes from
 * StubServer.dialog, and press answers the latest dialog.
 */
package com.zallabex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Order.AllOrderActivity;
import com.zallabex.phone.Order.PostOrderActivity;
import com.zallabex.phone.ProductDetails.ProductDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest {
    /**
     * Set by open(), which the tests call only after add has put their goods in the cart.
     */
    private CarActivity car;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.loggedIn();
    }

    /** Puts qty of a goods' product in the logged-in cart, ticked. */
    public static void add(String goods, String product, int qty) throws Exception {
        // buynow is sent as "0" on every addition made here; the other fields name the goods, its
        // product and the quantity.
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("goods_id", goods);
        para.put("product_id", product);
        para.put("qty", String.valueOf(qty));
        para.put("buynow", "0");
        StubServer.post("cart_add_item", para);
    }

    private void open() throws Exception {
        // Opens the cart screen through StubServer with an empty intent.
        car = StubServer.open(CarActivity.class, new Intent());
    }

    private CarActivity.ListCarView row(int i) {
        // Reads a laid-out list child, so i must be below the number of rows actually shown.
        return (CarActivity.ListCarView) car.listView.getChildAt(i);
    }

    public static void press(int button) throws Exception {
        // Clicks a button on the most recent alert dialog, so it must follow the action that
        // raised that dialog; it then settles before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        StubServer.settle();
    }

    private static JSONArray serverRows() throws Exception {
        // Reads the cart straight from the server, independent of the screen. CheckServerStatus
        // returns the reply's object and its "data" array holds one entry per row.
        return ((JSONObject) Default.CheckServerStatus(StubServer.post("cart_get_data", new HashMap<String, String>()))).getJSONArray("data");
    }

    @Test
    public void theCartShowsItsRowsTotalsAndPromotions() throws Exception {
        add("1", "101", 2);
        add("2", "201", 1);
        open();
        // Two goods give two rows. Row 0 is 2 of goods 1 at ￥90.00, so 45.00 each; the total
        // ￥159.90 leaves 69.90 for goods 2. The pay button counts units, 2 + 1 = 3, and the total
        // at or above 100 shows the promotion line.
        assertEquals(2, car.adapter.getCount());
        assertEquals("东北大米", StubServer.text(row(0), R.id.lab_goods));
        assertEquals("属性:重量:5kg", StubServer.text(row(0), R.id.lab_attributes));
        assertEquals("2", StubServer.text(row(0), R.id.lab_count));
        assertEquals("￥90.00", StubServer.text(row(0), R.id.lab_money));
        // Goods 2 has no attributes, so its label is hidden instead of showing an empty attribute
        // line.
        assertEquals(View.GONE, row(1).findViewById(R.id.lab_attributes).getVisibility());
        assertEquals("￥159.90", car.lab_money.getText().toString());
        assertEquals("结算(3)", car.btn_paynow.getText().toString());
        assertEquals("满减满100减10", promotion());
        assertEquals(View.GONE, car.findViewById(R.id.b_car_empty).getVisibility());
    }

    private String promotion() {
        // Child 0 of main_view is not a promotion; child 1 is the first promotion line, whose two
        // text views are joined into one string.
        android.view.ViewGroup lines = (android.view.ViewGroup) car.carBottomView.findViewById(R.id.main_view);
        android.view.ViewGroup line = (android.view.ViewGroup) lines.getChildAt(1);
        return ((TextView) line.getChildAt(0)).getText() + ((TextView) line.getChildAt(1)).getText().toString();
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() throws Exception {
        open();
        assertEquals(View.VISIBLE, car.findViewById(R.id.b_car_empty).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.bottom_view).getVisibility());
    }

    @Test
    public void aRowTickChangesOnlyWhenTheServerAgrees() throws Exception {
        add("1", "101", 2);
        add("2", "201", 1);
        open();
        // Unticking row 0 removes its ￥90.00: 159.90 - 90.00 = 69.90, one unit is left, and below
        // 100 no promotion line remains. The server also records selected "0".
        row(0).performClick();
        StubServer.settle();
        assertEquals("￥69.90", car.lab_money.getText().toString());
        assertEquals("结算(1)", car.btn_paynow.getText().toString());
        assertEquals("0", serverRows().getJSONObject(0).getString("selected"));
        assertEquals(0, promotionCount());
        // The row is deleted on the server behind the screen's back. Tapping it then gets the
        // server's refusal, and the local row keeps selected "1" because the tick changes only
        // when the server agrees.
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("rowid", "201");
        StubServer.post("cart_delete_item", para);
        row(1).performClick();
        StubServer.settle();
        assertEquals("购物车中没有该商品", StubServer.dialog());
        assertEquals("1", car.adapter.data.get(1).getString("selected"));
    }

    private int promotionCount() {
        // Counts promotion lines by leaving out main_view's first child, which is not one.
        return ((android.view.ViewGroup) car.carBottomView.findViewById(R.id.main_view)).getChildCount() - 1;
    }

    @Test
    public void selectAllTicksEveryRowThenUnticksThem() throws Exception {
        add("1", "101", 2);
        add("2", "201", 1);
        // Starts with row 0 unticked. The first select-all tap ticks every row (3 units), and the
        // second unticks them all, taking the total to ￥0.00 and both server rows to selected "0".
        row0Untick();
        car.findViewById(R.id.all_select).performClick();
        StubServer.settle();
        assertEquals("结算(3)", car.btn_paynow.getText().toString());
        car.findViewById(R.id.all_select).performClick();
        StubServer.settle();
        assertEquals("￥0.00", car.lab_money.getText().toString());
        assertEquals("0", serverRows().getJSONObject(0).getString("selected"));
        assertEquals("0", serverRows().getJSONObject(1).getString("selected"));
        // With nothing ticked, checkout is refused with a message and no activity starts.
        car.btn_paynow.performClick();
        assertEquals("需要选择商品", StubServer.dialog());
        assertNull(shadowOf(car).getNextStartedActivity());
    }

    private void row0Untick() throws Exception {
        // Opens the screen and unticks row 0, asserting one unit is left ticked.
        open();
        row(0).performClick();
        StubServer.settle();
        assertEquals("结算(1)", car.btn_paynow.getText().toString());
    }

    @Test
    public void plusAndMinusChangeTheQuantityNeverBelowOneAndABadTypedOneThenPutsTheirsBack() throws Exception {
        add("1", "101", 1);
        open();
        // Minus at quantity 1 is ignored, so the server keeps 1. Plus then makes it 2, giving 2 x
        // 45.00 = ￥90.00 for the row and the cart total.
        row(0).findViewById(R.id.btn_sub).performClick();
        StubServer.settle();
        assertEquals("1", serverRows().getJSONObject(0).getString("qty"));
        row(0).findViewById(R.id.btn_add).performClick();
        StubServer.settle();
        assertEquals("2", StubServer.text(row(0), R.id.lab_count));
        assertEquals("￥90.00", StubServer.text(row(0), R.id.lab_money));
        assertEquals("￥90.00", car.lab_money.getText().toString());
        assertEquals("2", serverRows().getJSONObject(0).getString("qty"));
        TextView count = (TextView) row(0).findViewById(R.id.lab_count);
        // A typed "0" or an empty field, confirmed with Done, is refused with a dialog and the
        // field goes back to the server's quantity 2.
        for (String typed : new String[]{"0", ""}) {
            count.setText(typed);
            count.onEditorAction(EditorInfo.IME_ACTION_DONE);
            StubServer.settle();
            assertEquals("不能为空", StubServer.dialog());
            assertEquals("typed \"" + typed + "\"", "2", count.getText().toString());
        }
    }

    @Test
    public void aTypedQuantityIsSentOnDoneAndABadOneIsPutBack() throws Exception {
        add("1", "101", 2);
        open();
        TextView count = (TextView) row(0).findViewById(R.id.lab_count);
        count.setText("0");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StubServer.settle();
        assertEquals("不能为空", StubServer.dialog());
        assertEquals("2", count.getText().toString());
        // 30 exceeds the stock of 20 that the server reports, so the field reverts to 2. 3 is
        // accepted: 3 x 45.00 = ￥135.00. The cart total equals the row money, with no promotion
        // deducted from it.
        count.setText("30");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StubServer.settle();
        assertEquals("库存不足，当前库存:20", StubServer.dialog());
        assertEquals("2", count.getText().toString());
        count.setText("3");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StubServer.settle();
        assertEquals("￥135.00", StubServer.text(row(0), R.id.lab_money));
        assertEquals("￥135.00", car.lab_money.getText().toString());
        assertEquals("3", serverRows().getJSONObject(0).getString("qty"));
    }

    @Test
    public void deletingAsksFirstAndTheLastRowLeavesTheEmptyView() throws Exception {
        add("1", "101", 2);
        open();
        row(0).findViewById(R.id.btn_delete).performClick();
        // Delete asks first. Cancel keeps the one server row; confirm removes it, empties the
        // adapter and shows the empty view.
        assertEquals("确定删除吗？", StubServer.dialog());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, serverRows().length());
        row(0).findViewById(R.id.btn_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, serverRows().length());
        assertEquals(0, car.adapter.getCount());
        assertEquals(View.VISIBLE, car.findViewById(R.id.b_car_empty).getVisibility());
    }

    @Test
    public void aRowWithAttributesShowsThemInTheViewOfADeletedRowWithout() throws Exception {
        // Goods 2 is added first, so row 0 starts without attributes. Once it is deleted, goods 1
        // moves to position 0 and the label must be turned back on with its text.
        add("2", "201", 1);
        add("1", "101", 2);
        open();
        assertEquals(View.GONE, row(0).findViewById(R.id.lab_attributes).getVisibility());
        row(0).findViewById(R.id.btn_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("属性:重量:5kg", StubServer.text(row(0), R.id.lab_attributes));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.lab_attributes).getVisibility());
    }

    @Test
    public void checkoutOpensTheOrderScreenAndAPaidOrderTheOrderList() throws Exception {
        add("1", "101", 2);
        open();
        // Checkout starts PostOrderActivity with buynow 0; the default -1 tells a missing extra
        // apart. A RESULT_OK carrying gotoorder true then opens the order list with type "2".
        car.btn_paynow.performClick();
        Intent started = shadowOf(car).getNextStartedActivity();
        assertEquals(PostOrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("buynow", -1));
        shadowOf(car).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().putExtra("gotoorder", true));
        Intent orders = shadowOf(car).getNextStartedActivity();
        assertEquals(AllOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("2", orders.getStringExtra("type"));
    }

    @Test
    public void thePictureOpensTheProduct() throws Exception {
        add("2", "201", 1);
        open();
        ((android.view.ViewGroup) row(0).findViewById(R.id.img_main_parent)).getChildAt(0).performClick();
        Intent started = shadowOf(car).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));
    }
}
