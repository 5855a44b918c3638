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

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserBalanceActivityTest {
    private UserBalanceActivity a;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BaseActivity.AllBaseActivity.clear();
        StubServer.open(LoginActivity.class, new Intent());
        StubServer.login();
        a = StubServer.open(UserBalanceActivity.class, new Intent().putExtra("memberid", 1));
    }

    private String row(int position) {
        View row = a.balanceListViewAdapter.getView(position, null, a.listview);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.title_text, R.id.subtitle_text, R.id.balance_text, R.id.time_text}) {
            text.append(((TextView) row.findViewById(id)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void theHistoryPagesByTen() throws Exception {
        assertEquals(10, a.balanceListViewAdapter.getCount());
        assertEquals("20240328001 余额支付 余额:88.50 2024.03.28", row(0));
        assertEquals("在线充值 余额充值 余额:94.00 2024.03.26", row(1));
        a.onLoadMore(null);
        StubServer.settle();
        assertEquals(12, a.balanceListViewAdapter.getCount());
        a.onRefresh(null);
        StubServer.settle();
        assertEquals(10, a.balanceListViewAdapter.getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        StubServer.post("m_passport_logout", new HashMap<String, String>());
        a.onLoadMore(null);
        StubServer.settle();
        assertEquals(1, a.pageIndex);
        assertEquals(10, a.balanceListViewAdapter.getCount());
        StubServer.login();
        a.onLoadMore(null);
        StubServer.settle();
        assertEquals(12, a.balanceListViewAdapter.getCount());
    }
}
