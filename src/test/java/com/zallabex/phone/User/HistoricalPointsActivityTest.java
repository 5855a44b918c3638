package com.zallabex.phone.User;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseActivity;
import com.zallabex.phone.R;
import com.zallabex.phone.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoricalPointsActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
    }

    @Test
    public void theHistoryShowsTheBalanceAndSignedChanges() throws Exception {
        HistoricalPointsActivity a = StubServer.open(HistoricalPointsActivity.class, new Intent());
        assertEquals("300", a.lab_now_point.getText().toString());
        assertEquals(3, a.adapter.getCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = a.adapter.getView(i, null, a.list_view);
            shown[i] = ((TextView) row.findViewById(R.id.lab_name)).getText() + " " + ((TextView) row.findViewById(R.id.lab_value)).getText();
        }
        assertEquals("签到-每日签到 +5", shown[0]);
        assertEquals("兑换-积分抵扣 -20", shown[1]);
        assertEquals("one page: the loading footer is gone, the ad stays", 1, a.list_view.getFooterViewsCount());
    }
}
