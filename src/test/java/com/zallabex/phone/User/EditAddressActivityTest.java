package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
    }

    private static JSONArray addresses() throws Exception {
        return (JSONArray) Default.CheckServerStatus(StubServer.post("m_user_get_address", new HashMap<String, String>()));
    }

    private static EditAddressActivity open(Intent intent) throws Exception {
        final EditAddressActivity a = StubServer.open(EditAddressActivity.class, intent.putExtra("AnimAction", 0));
        StubServer.idleUntil(() -> !a.isfirst);
        StubServer.settle();
        return a;
    }

    private static String regions(EditAddressActivity a) {
        return a.spinner_province.getSelectedItem() + " " + a.spinner_city.getSelectedItem() + " " + a.spinner_dist.getSelectedItem();
    }

    private static Intent edit(int index) throws Exception {
        return new Intent().putExtra("update", true).putExtra("id", addresses().getJSONObject(index).getString("addr_id"))
                .putExtra("data", addresses().getJSONObject(index).toString());
    }

    @Test
    public void addingPresetsTheRegionsAndSavesANewDefault() throws Exception {
        EditAddressActivity a = open(new Intent());
        assertEquals("添加地址", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        assertEquals("浙江省 温州市 鹿城区", regions(a));
        a.txt_peoplename.setText("王五");
        a.txt_address.setText("人民路3号");
        a.btn_check_box_click(a.btn_checkbox);
        a.btn_save_click(null);
        StubServer.settle();
        assertTrue(a.isFinishing());
        JSONArray saved = addresses();
        assertEquals(3, saved.length());
        assertEquals("王五 浙江省 温州市 鹿城区 人民路3号 1", saved.getJSONObject(2).getString("contname") + " " + saved.getJSONObject(2).getString("province")
                + " " + saved.getJSONObject(2).getString("city") + " " + saved.getJSONObject(2).getString("dist")
                + " " + saved.getJSONObject(2).getString("address") + " " + saved.getJSONObject(2).getString("isdeliver"));
        assertEquals("0", saved.getJSONObject(0).getString("isdeliver"));
    }

    @Test
    public void editingPrefillsAndSavesTheAddress() throws Exception {
        EditAddressActivity a = open(edit(1));
        assertEquals("李四", a.txt_peoplename.getText().toString());
        assertEquals("浙江省 杭州市 西湖区", regions(a));
        a.spinner_city.setSelection(0);
        StubServer.settle();
        assertEquals("浙江省 温州市 鹿城区", regions(a));
        a.txt_peoplename.setText("李四四");
        a.btn_save_click(null);
        StubServer.settle();
        assertTrue(a.isFinishing());
        assertEquals("李四四 温州市 0", addresses().getJSONObject(1).getString("contname") + " " + addresses().getJSONObject(1).getString("city")
                + " " + addresses().getJSONObject(1).getString("isdeliver"));
    }

    @Test
    public void deletingReturnsIsdelete() throws Exception {
        EditAddressActivity a = open(edit(0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delete).getVisibility());
        a.btn_delete_click(null);
        StubServer.settle();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isdelete", false));
        assertEquals(1, addresses().length());
    }
}
