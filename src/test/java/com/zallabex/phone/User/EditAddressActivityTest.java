/*
 * Tests the add and edit address screen against the stub server with a logged-in member. open
 * waits for the screen's isfirst flag to clear and then settles, so the province, city and
 * district spinners are filled before a test touches them. address reads the member's list back
 * from the server by index, and fields flattens one entry into a comparable string. Editing passes
 * update, the entry's addr_id and its JSON as extras; results are verified on the server rather
 * than in the views.
 */
package com.zallabex.phone.User;

import static com.zallabex.phone.StubServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {

    @Before
    public void setUp() throws Exception {
        start();
        loggedIn();
    }

    private static JSONObject address(int index) throws Exception {
        JSONArray all = (JSONArray) Default.CheckServerStatus(post("m_user_get_address", new HashMap<String, String>()));
        // Returns null past the end, so a null third entry means nothing was saved.
        return all.length() > index ? all.getJSONObject(index) : null;
    }

    private static String fields(JSONObject address) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"contname", "province", "city", "dist", "address", "isdeliver"}) {
            text.append(address.getString(key)).append(' ');
        }
        return text.toString().trim();
    }

    private static EditAddressActivity open(Intent intent) throws Exception {
        EditAddressActivity a = StubServer.open(EditAddressActivity.class, intent.putExtra("AnimAction", 0));
        idleUntil(() -> !a.isfirst);
        settle();
        return a;
    }

    private static String regions(EditAddressActivity a) {
        return a.spinner_province.getSelectedItem() + " " + a.spinner_city.getSelectedItem() + " " + a.spinner_dist.getSelectedItem();
    }

    private static Intent edit(int index) throws Exception {
        return new Intent().putExtra("update", true).putExtra("id", address(index).getString("addr_id")).putExtra("data", address(index).toString());
    }

    @Test
    public void addingPresetsTheRegionsAndSavesANewDefault() throws Exception {
        EditAddressActivity a = open(new Intent());
        assertEquals("添加地址", text(a, R.id.top_title));
        assertEquals("浙江省 温州市 鹿城区", regions(a));
        a.txt_peoplename.setText("王五");
        a.txt_address.setText("人民路3号");
        // Ticking the check box makes the new address the default, so afterwards the old first
        // entry's isdeliver reads 0.
        a.btn_check_box_click(a.btn_checkbox);
        a.btn_save_click(null);
        settle();
        assertTrue(a.isFinishing());
        assertEquals("王五 浙江省 温州市 鹿城区 人民路3号 1", fields(address(2)));
        assertEquals("0", address(0).getString("isdeliver"));
    }

    @Test
    public void editingPrefillsAndSavesTheAddress() throws Exception {
        EditAddressActivity a = open(edit(1));
        assertEquals("李四", a.txt_peoplename.getText().toString());
        assertEquals("浙江省 杭州市 西湖区", regions(a));
        // Choosing the first city reloads the districts, hence the settle. The saved entry then
        // carries the same city and district that a new address starts with.
        a.spinner_city.setSelection(0);
        settle();
        a.txt_peoplename.setText("李四四");
        a.btn_save_click(null);
        settle();
        assertTrue(a.isFinishing());
        assertEquals("李四四 浙江省 温州市 鹿城区 文三路2号 0", fields(address(1)));
    }

    @Test
    public void savingBeforeTheRegionsHaveComeDoesNothing() throws Exception {
        // Built with create only, skipping open's wait, so the regions have not arrived when save
        // is pressed. The screen must stay open and the server list must gain no third entry.
        EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class, new Intent().putExtra("AnimAction", 0)).create().get();
        a.txt_peoplename.setText("王五");
        a.btn_save_click(null);
        settle();
        assertFalse(a.isFinishing());
        assertNull(address(2));
    }

    @Test
    public void deletingReturnsIsdelete() throws Exception {
        EditAddressActivity a = open(edit(0));
        assertTrue(a.findViewById(R.id.btn_delete).isShown());
        a.btn_delete_click(null);
        settle();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isdelete", false));
        // Deleting the first of two entries leaves one, so index 1 no longer exists.
        assertNull(address(1));
    }
}
