/*
 * Robolectric tests of the address-picking screen against the stub shop server, run as the
 * logged-in test member. setUp reseeds the server, logs in through a login screen, opens the
 * picker and keeps its list view, so each test begins with the store's addresses already drawn as
 * rows. One test taps a row and reads the result intent the screen hands back. The other goes to
 * the address manager and back twice, adding an address to the live store in between, to check
 * that the list is fetched again on return.
 */
package com.zallabex.phone.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;
import com.zallabex.phone.User.AddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectAddressActivityTest {
    private SelectAddressActivity a;
    private ViewGroup list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.loggedIn();
        a = StubServer.open(SelectAddressActivity.class, new Intent());
        // The tests count this view's children, so the rows must already be laid out;
        // StubServer.open settles every reply before returning.
        list = (ViewGroup) a.findViewById(R.id.list_view);
    }

    @Test
    public void aTappedAddressGoesBackToTheCaller() throws Exception {
        // The reseeded store yields two rows; index 1 is the second row, whose extras carry id
        // "2".
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // The tap both sets the result and finishes the screen, so the caller receives the chosen
        // address without any further step.
        assertTrue(a.isFinishing());
        Intent back = shadowOf(a).getResultIntent();
        assertTrue(back.getBooleanExtra("isaddress", false));
        assertEquals("李四", back.getStringExtra("name"));
        assertEquals("2", back.getStringExtra("id"));
        assertEquals("浙江省杭州市西湖区文三路2号", back.getStringExtra("address"));
        assertEquals("13900000002", back.getStringExtra("mobile"));
    }

    @Test
    public void theListReloadsAfterManagingAddressesAndStaysWhenNothingChanged() throws Exception {
        a.btn_right_click(null);
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), manage.getComponent().getClassName());
        // The result is a cancel with no data, yet the list is still fetched again, as the count
        // of 3 later shows.
        shadowOf(a).receiveResult(manage, Activity.RESULT_CANCELED, null);
        StubServer.settle();
        assertEquals(2, list.getChildCount());
        JsonObject added = JsonParser.parseString("{addr_id:'3', contname:'王五', mobile:'13700000003', province:'江苏省', city:'南京市',"
                + " dist:'玄武区', community:'', address:'中山路3号', postalcode:'210000', isdeliver:'0'}").getAsJsonObject();
        // The store is read live on each request, so this address only appears once the screen
        // asks again after coming back from the manager.
        StubServer.store().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("addresses").add(added);
        a.btn_right_click(null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        StubServer.settle();
        assertEquals(3, list.getChildCount());
    }
}
