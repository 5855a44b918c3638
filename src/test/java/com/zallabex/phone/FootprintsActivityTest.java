package com.zallabex.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.User.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FootprintsActivityTest {

    @Test
    public void theFootprintsShowTheViewedGoodsNewestFirst() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
        FootprintsActivity a = StubServer.open(FootprintsActivity.class, new Intent());
        assertEquals(2, a.adapter.getCount());
        View row = a.adapter.getView(0, null, a.list_view);
        assertEquals("苏打饼干 压榨花生油", ((TextView) row.findViewById(R.id.lab_left_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.lab_right_name)).getText());
    }
}
