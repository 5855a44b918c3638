/*
 * Drives the address list screen against the stub server with a logged-in member. It checks the
 * rendered rows and the default marker, then checks that returning from the edit screen reloads
 * the list. A return with no server change keeps the very same row views, while an address
 * inserted on the server before the add screen returns gives a third row.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zallabex.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Test
    public void theRowsShowTheAddressesAndReloadOnReturn() throws Exception {
        start();
        loggedIn();
        AddressActivity a = open(AddressActivity.class, new Intent());
        // The logged-in member has two addresses, so two child views; the first is the one marked
        // as default.
        assertEquals(2, a.list_view.getChildCount());
        AddressView first = (AddressView) a.list_view.getChildAt(0);
        assertEquals("张三 13800000001 浙江省温州市鹿城区五马街1号", first.lab_name.getText() + " " + first.lab_mobile.getText() + " " + first.lab_address.getText());
        assertEquals(R.drawable.check_box_select, shadowOf(((ImageView) first.findViewById(R.id.img_default)).getDrawable()).getCreatedFromResId());

        first.performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("1", edit.getStringExtra("id"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        settle();
        // assertSame, not assertEquals: the identical view object shows the list was not rebuilt
        // when the reloaded data matched.
        assertSame("an unchanged reply keeps the rows", first, a.list_view.getChildAt(0));

        HashMap<String, String> para = new HashMap<String, String>();
        // Every field gets the same value "1,x". The insert goes straight to the server, so the
        // reload on return has a new row to find.
        for (String key : new String[]{"contname", "mobile", "province", "city", "dist", "address", "postalcode", "isdeliver"}) {
            para.put(key, "1,x");
        }
        post("m_user_insert_address", para);
        a.btn_add_click(null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(3, a.list_view.getChildCount());
    }
}
